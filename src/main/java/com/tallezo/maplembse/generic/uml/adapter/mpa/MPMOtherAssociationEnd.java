package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPAccessException;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Gets, adds and removes the other association ends of a Type.
 */
public class MPMOtherAssociationEnd extends MPAbstractModifier {

	public MPMOtherAssociationEnd(MPBaseAdapter adapter) throws MPException {
		super(adapter);
	}

	@Override
	public EModelElement getModificationCriteria() {
		return TwcPackage.eINSTANCE.getTwcClass_OtherAssociationEnd();
	}

	/**
	 * Registers the association listener on the nearest enclosing Package, starting with e itself.
	 * Does nothing if no Package encloses e.
	 */
	private void monitorAssociationOwner(EObject e) {

		// monitor the Package
		while (e != null) {
			if (Util.isInstanceOf(e, M2Element.Package)) {
				addNotificationModifier(e,
						MPANM_Association.packageAssociationNM);
				break;
			}
			e = e.eContainer();

		}
	}

	/**
	 * Collects the end types of the associations of the given type.
	 * 
	 * @param type
	 * @return the other association ends
	 */
	private EList<EObject> getOtherAssociationEnd(EObject type) {

		// The listener is registered once, on the owner of the first association for which
		// registration succeeds.
		Collection<EObject> assocs = Util.getEList(type,
				M2Element.Type$_associationOfEndType);
		EList<EObject> list = new BasicEList<EObject>();
		boolean nmAdded = false;
		for (EObject assoc : assocs) {
			if (!nmAdded) {
				nmAdded = addNotificationModifierOwner(assoc,
						MPANM_Association.packageAssociationNM);
			}
			Collection<EObject> others = Util.getEList(assoc,
					M2Element.Association$endType);

			// With several end types, only those differing from the given type are listed. A
			// single end type is listed as is, so a type can appear as its own other end.
			if (others.size() > 1) {
				// only show the diff end
				for (EObject other : others) {
					if (!type.equals(other))
						list.add(other);
				}
			} else {
				// a single end type is added as it is
				for (EObject other : others)
					list.add(other);
			    
			}
		}
		// With no associations, or none registered, the enclosing Package is watched so that
		// associations added later are seen.
		if (!nmAdded) {
			monitorAssociationOwner(type);
		}
		return list;
	}

	@Override
	public Object get(EObject obj, EStructuralFeature feature)
			throws MPAccessException {
		if (Util.isInstanceOf(obj, M2Element.Type)) {
			return getOtherAssociationEnd(obj);
		}

		// Non-Type objects have no other ends.
		return ECollections.EMPTY_ELIST;
	}

	/**
	 * Places the association in the nearest Package above the owner, starting from its container.
	 * Throws if there is none.
	 */
	private void addAssociation(EObject owner, EObject assoc)
			throws MPAccessException {
		EObject e = owner.eContainer();
		while (e != null) {
			if (Util.isInstanceOf(e, M2Element.Package)) {
				doAdd(e, M2Element.Package$packagedElement, assoc);
				return;
			}
			e = e.eContainer();
		}
		throw new MPAccessException("Could not add " + assoc + " to " + owner);

	}

	/**
	 * Creates an Association with one end typed by the owner and one by the value, both owned by
	 * and navigable from it. Values that are not Types are ignored.
	 */
	private void addOtherAssociationEnd(Object owner, Object value)
			throws MPException {

		if (!Util.isInstanceOf(value, M2Element.Type)) {
			return;
		}
		EObject other = (EObject) value;

		EObject assoc = Util.instantiateEClass(M2Element.Association);

		EObject thisEndProp = Util.instantiateEClass(M2Element.Property);
		if (Util.isInstanceOf(owner, M2Element.Type)) {
			EObject type = (EObject) owner;
			EList<EObject> others = getOtherAssociationEnd(type);
			// A type that is already linked gets no second association.
			if (others.contains(other))
				return;

			doSet(thisEndProp, M2Element.TypedElement$type, type, thisEndProp
					.eGet(M2Element.TypedElement$type));

			EObject typeEndProp = Util
					.instantiateEClass(M2Element.Property);

			doSet(typeEndProp, M2Element.TypedElement$type, other, typeEndProp
					.eGet(M2Element.TypedElement$type));
			doAdd(assoc, M2Element.Association$ownedEnd, typeEndProp);
			doAdd(assoc, M2Element.Association$navigableOwnedEnd,
					typeEndProp);

			doAdd(assoc, M2Element.Association$navigableOwnedEnd,
					thisEndProp);

			doAdd(assoc, M2Element.Association$ownedEnd, thisEndProp);

			// The association is added to a Package only after both ends are in place.
			addAssociation(type, assoc);
		} else
			throw new MPAccessException(
					"Only Type or Property can have otherAssocicationEnd: "
							+ owner);
	}

	@Override
	public void add(EObject owner, EStructuralFeature feature,
			Object value, int index) throws MPException {

		addOtherAssociationEnd(owner, value);
	}

	@Override
	public void remove(EObject owner, EStructuralFeature feature,
			Object value) throws MPException {
		// Unlike add, a non-Type value is an error here.
		if (!Util.isInstanceOf(value, M2Element.Type)) {
			throw new MPAccessException("Invalid for " + feature + " " + value);
		}

		EObject other = (EObject) value;

		if (Util.isInstanceOf(owner, M2Element.Type)) {
			EObject type = owner;
			// A copy is walked, because deleting an association takes it out of the type's list.
			Collection<EObject> assocs = new ArrayList<EObject>(Util.getEList(type,
					M2Element.Type$_associationOfEndType));

			// Deletes every association of the type that get lists the value for, not only the
			// first; the type itself is listed only for a self-association.
			for (EObject assoc : assocs) {
				Collection<EObject> others = Util.getEList(assoc,
						M2Element.Association$endType);
				if (others.contains(other) && (others.size() == 1 || !type.equals(other))) {
					adapter.delete(assoc);
				}
			}
		} else if (Util.isInstanceOf(owner, M2Element.Property)) {
			// For a Property, its association is deleted and its type unset.
			EObject prop = owner;
			EObject assoc = (EObject) prop.eGet(M2Element.Property$association);
			adapter.delete(assoc);
			doUnset(prop, M2Element.TypedElement$type, prop
					.eGet(M2Element.TypedElement$type));
		}
	}

}
