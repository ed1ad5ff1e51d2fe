package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPAccessException;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Modifier for the association of a Property.
 */
public class MPMPropertyAssociation extends MPAbstractModifier {

	public MPMPropertyAssociation(MPBaseAdapter adapter) throws MPException {
		super(adapter);
	}

	@Override
	public EModelElement getModificationCriteria() {
		return M2Element.Property$association;
	}

	/**
	 * Returns the property's type, not its association, when an association exists, and null
	 * otherwise. Non-Property objects throw.
	 */
	@Override
	public Object get(EObject eobj, EStructuralFeature feature)
			throws MPException {
		
		if (!Util.isInstanceOf(eobj, M2Element.Property))
			throw new MPAccessException("message");

		EObject association = (EObject) eobj
				.eGet(M2Element.Property$association);

		if (association == null)
			return null;
		

		// Watches the association's owner so that changes to it are reported.
		addNotificationModifierOwner(association, MPANM_Association.packageAssociationNM);
		addNotificationModifier(eobj, MPANM_Property.owningAssociationNM);
		addNotificationModifier(eobj, MPANM_Property.typeNM);

		EObject type = (EObject) eobj
				.eGet(M2Element.TypedElement$type);

		return type;
	}

	@Override
	public void set(EObject eObj, EStructuralFeature feature, Object value, Object oldValue)
			throws MPException {

		// unset association
		if (value == null) {
			// A null value is passed to adapter.remove to unset the association.
			adapter.remove(eObj, feature, value);
			return;
		}
		
		// Only a Property can be given a Class.
		if ( !Util.isInstanceOf(eObj, M2Element.Property) || !Util.isInstanceOf(value, M2Element.Class) )
			throw new MPAccessException("message");
		
		EObject association = (EObject) eObj
				.eGet(M2Element.Property$association);

		// Without an association, one is made as MPMOtherAssociationEnd makes one: the property is
		// a member end beside an owned end typed by the property's owner, in the nearest package.
		if (association == null) {
			EObject pkg = eObj.eContainer();
			while (pkg != null && !Util.isInstanceOf(pkg, M2Element.Package))
				pkg = pkg.eContainer();
			if (pkg == null)
				throw new MPAccessException("Could not add an association for " + eObj);

			association = Util.instantiateEClass(M2Element.Association);
			EObject ownerEnd = Util.instantiateEClass(M2Element.Property);
			doSet(ownerEnd, M2Element.TypedElement$type, eObj.eContainer(), null);
			doAdd(association, M2Element.Association$ownedEnd, ownerEnd);
			doAdd(association, M2Element.Association$memberEnd, eObj);
			// The property is typed before the association enters its package, so the package's
			// notification modifier sees a typed end.
			doSet(eObj, M2Element.TypedElement$type, value, eObj.eGet(M2Element.TypedElement$type));
			doAdd(pkg, M2Element.Package$packagedElement, association);
		} else {
			doSet(eObj, M2Element.TypedElement$type, value, eObj.eGet(M2Element.TypedElement$type));
		}
	}
}
