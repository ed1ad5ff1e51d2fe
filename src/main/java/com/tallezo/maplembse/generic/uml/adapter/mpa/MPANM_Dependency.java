/*
 * Derives a TwcClass element's ClientDependencies and SupplierDependencies from UML Dependency
 * elements. The packagedElement modifier handles a Dependency entering or leaving a package: it
 * attaches the client and supplier modifiers to it and reports every current client and supplier.
 * Those two modifiers then report clients or suppliers added to or removed from the dependency
 * later, taking the dependency from the notification's notifier.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_Dependency
{

	public static MPNotificationModifier packagedElementNM = new DependencyOwner();
	public static MPNotificationModifier dependencyClientNM = new DependencyClientNM();
	public static MPNotificationModifier dependencySupplierNM = new DependencySupplierNM();

	private static class DependencyOwner extends MPAbstractNotificationModifier
	{
		DependencyOwner()
		{
			super(M2Element.Package$packagedElement);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// Other packaged elements are ignored. The client and supplier modifiers are attached
			// before the lists are read, so later changes to either list are tracked.
			if (!Util.isInstanceOf(obj, M2Element.Dependency))
				return;
			Util.addNotificationModifier(obj, dependencyClientNM);
			Util.addNotificationModifier(obj, dependencySupplierNM);

			EObject eobj = (EObject) obj;

			List<EObject> clients = Util.getEList(eobj, M2Element.Dependency$client);
			// Example: a dependency D with clients C1 and C2 and supplier S sends (C1,
			// ClientDependencies, D), (C2, ClientDependencies, D) and (S, SupplierDependencies,
			// D).
			for (EObject c : clients)
				send(c, TwcPackage.eINSTANCE.getTwcClass_ClientDependencies(), eobj, isAdded);

			List<EObject> suppliers = Util.getEList(eobj, M2Element.Dependency$supplier);
			for (EObject s : suppliers)
				send(s, TwcPackage.eINSTANCE.getTwcClass_SupplierDependencies(), eobj, isAdded);

		}

	}

	private static class DependencyClientNM extends MPAbstractNotificationModifier
	{

		DependencyClientNM()
		{
			super(M2Element.Dependency$client);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isSet)
		{
			// The notifier is the dependency whose client list changed, and obj is the client
			// element linked to it.
			EObject dependency = (EObject) msg.getNotifier();
			if (dependency == null)
				return;
			send((EObject) obj, TwcPackage.eINSTANCE.getTwcClass_ClientDependencies(), dependency, isSet);
		}
	}

	private static class DependencySupplierNM extends MPAbstractNotificationModifier
	{

		DependencySupplierNM()
		{
			super(M2Element.Dependency$supplier);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isSet)
		{
			EObject dependency = (EObject) msg.getNotifier();
			if (dependency == null)
				return;
			send((EObject) obj, TwcPackage.eINSTANCE.getTwcClass_SupplierDependencies(), dependency, isSet);
		}
	}
}
