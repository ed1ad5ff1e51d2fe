/*
 * Maintains TwcClass GetRecursively links so that an element is reported to every container above
 * it, up to the root. Three singletons watch packagedElement, nested classifiers and a
 * classifier's owning class. Each climbs the eContainer chain from the starting owner and sends
 * one GetRecursively change per level. Only the packagedElement modifier checks the
 * MPMGetRecursively.isGetRecursivelyUsed flag.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;

/**
 * Forwards packagedElement changes and, when enabled, reports the element to its package and to each
 * of the package's containers as part of their recursive contents.
 */
public class MPANM_GetRecursively extends MPAbstractNotificationModifier
{

	public final static MPANM_GetRecursively elementNotification = new MPANM_GetRecursively();
	public final static NestedGetRecursively nestedElementNotification = new NestedGetRecursively();
	public final static NestedClassifierGetRecursively nestedClassifierNotification = new NestedClassifierGetRecursively();

	private static class NestedGetRecursively extends MPAbstractNotificationModifier
	{
		private NestedGetRecursively()
		{
			super(M2Element.Classifier$UMLClass);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// Here obj is the owning class just set and the notifier is the classifier, so the
			// classifier is added to that class and to each of its containers.
			Object value = msg.getNotifier();
			EObject eobj = (EObject) obj;
			while (eobj != null)
			{
				send(eobj, TwcPackage.eINSTANCE.getTwcClass_GetRecursively(), value, isAdded);
				eobj = eobj.eContainer();
			}

		}

	}

	private static class NestedClassifierGetRecursively extends MPAbstractNotificationModifier
	{
		private NestedClassifierGetRecursively()
		{
			super(M2Element.Class$nestedClassifier);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// The owning class is the notifier. A nested classifier N in class C inside package P
			// sends (C, GetRecursively, N), then (P, GetRecursively, N).
			EObject container = (EObject) msg.getNotifier();
			while (container != null)
			{
				send(container, TwcPackage.eINSTANCE.getTwcClass_GetRecursively(), obj, isAdded);
				container = container.eContainer();
			}

		}

	}

	private MPANM_GetRecursively()
	{
		super(M2Element.Package$packagedElement);
	}

	@Override
	protected void changed(Object obj, Notification msg, boolean isAdded)
	{
		send((EObject) msg.getNotifier(), M2Element.Package$packagedElement, obj, isAdded);
		// The plain packagedElement change is forwarded before this check, so it is sent even when
		// GetRecursively is not in use.
		if (!MPMGetRecursively.isGetRecursivelyUsed)
			return;
		// the package and every container up to the root see the element in their recursive contents
		EObject eobj = (EObject) msg.getNotifier();
		while (eobj != null)
		{
			send(eobj, TwcPackage.eINSTANCE.getTwcClass_GetRecursively(), obj, isAdded);
			eobj = eobj.eContainer();
		}
	}

}
