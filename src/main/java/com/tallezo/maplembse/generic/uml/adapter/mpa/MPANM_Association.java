/*
 * Derives TwcClass association links whenever an Association is added to or removed from a
 * package's packagedElement. Each unordered pair of member ends whose two types are set links
 * those types to each other as the other association end. It then reports the end properties as
 * directed or associated properties, depending on which end is owned by the class typed by the
 * other end.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_Association extends MPAbstractNotificationModifier
{

	public static final MPNotificationModifier packageAssociationNM = new PackagedElementNM();

	public static class PackagedElementNM extends MPANM_Association
	{
		public PackagedElementNM()
		{
			super(M2Element.Package$packagedElement);
		}
	}

	public MPANM_Association(EStructuralFeature actualFeature)
	{
		super(actualFeature);
	}

	@Override
	protected void changed(Object obj, Notification msg, boolean isAdded)
	{
		if (!Util.isInstanceOf(obj, M2Element.Association))
			return;
		EObject assoc = (EObject) obj;

		// Ends are copied into an array so the pair loop can index them; with fewer than two ends
		// no pair exists and nothing is sent.
		Collection<EObject> ends = Util.getEList(assoc, M2Element.Association$memberEnd);
		int size = ends.size();
		EObject[] props = new EObject[size];
		props = ends.toArray(props);
		for (int i = 0; i < size; i++)
		{
			for (int j = i + 1; j < size; j++)
			{
				EObject prop1 = props[i];
				EObject prop2 = props[j];
				EObject type1 = (EObject) prop1.eGet(M2Element.TypedElement$type);
				EObject type2 = (EObject) prop2.eGet(M2Element.TypedElement$type);
				EObject class1 = (EObject) prop1.eGet(M2Element.Property$UMLClass);
				EObject class2 = (EObject) prop2.eGet(M2Element.Property$UMLClass);
				// A pair with an untyped end is skipped entirely, including the directed-property
				// checks below.
				if (type1 == null || type2 == null)
					continue;
				send(type1, TwcPackage.eINSTANCE.getTwcClass_OtherAssociationEnd(), type2, isAdded);
				send(type2, TwcPackage.eINSTANCE.getTwcClass_OtherAssociationEnd(), type1, isAdded);
				// Example: class A owns b: B (prop1, class1 A, type1 B), and the other end a: A
				// has no owning class. class1 equals type2, so only (prop1,
				// DirectedAssociatedProperty, B) is sent. If B also owned a, both ends would get
				// AssociatedProperty and DirectedAssociatedProperty.
				if (Util.eq(class1, type2))
				{
					send(prop1, TwcPackage.eINSTANCE.getTwcClass_DirectedAssociatedProperty(), type1,
							isAdded);
					if (Util.eq(type1, class2))
					{
						send(prop1, TwcPackage.eINSTANCE.getTwcClass_AssociatedProperty(), type1,
								isAdded);
						send(prop2, TwcPackage.eINSTANCE.getTwcClass_AssociatedProperty(), type2,
								isAdded);
						send(prop2, TwcPackage.eINSTANCE.getTwcClass_DirectedAssociatedProperty(),
								type2, isAdded);
					}
				}
				else if (Util.eq(type1, class2))
				{
					send(prop2, TwcPackage.eINSTANCE.getTwcClass_DirectedAssociatedProperty(), type2,
							isAdded);
				}
			}
		}
	}
}
