/*
 * Exposes a NamedElement's client and supplier dependencies as TwcClass features. get returns the
 * element's clientDependency or supplierDependency list, or an empty list for other elements. It
 * also registers a packaged-element notification, either through a dependency's owner or through
 * the nearest enclosing Package. add validates the input, sets the element as the dependency's
 * client or supplier, and then stores the dependency as a packaged element of the nearest Package
 * above the element.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.Collection;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public abstract class MPMDependencies extends MPAbstractModifier {

	public static class Client extends MPMDependencies {

		public Client(MPBaseAdapter argSVC) throws MPException {
			super(argSVC);
		}

		@Override
		public Object get(EObject obj, EStructuralFeature feature)
				throws MPException {
			if (Util.isInstanceOf(obj, M2Element.NamedElement)) {
				Collection<EObject> deps = Util.getEList(obj,
						M2Element.NamedElement$clientDependency);
				return getDependencies(obj, deps);
			}
			return ECollections.emptyEList();
		}

		@Override
		public void add(EObject owner, EStructuralFeature feature, Object value,
				int index) throws MPException {
			// check runs before the cast below, so a value that is not a Dependency is reported as
			// MPInvalidException.
			check(owner, feature, value);
			EObject client = owner;
			EObject dep = (EObject) value;
			doAdd(dep, M2Element.Dependency$client, client);
			// Placing the dependency in a package can throw after the client link has already been
			// written.
			super.addDependency(client, dep);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return TwcPackage.eINSTANCE.getTwcClass_ClientDependencies();
		}
	}

	public static class Supplier extends MPMDependencies {

		public Supplier(MPBaseAdapter argSVC) throws MPException {
			super(argSVC);
		}

		@Override
		public Object get(EObject obj, EStructuralFeature feature)
				throws MPException {
			if (Util.isInstanceOf(obj, M2Element.NamedElement)) {
				Collection<EObject> deps = Util.getEList(obj,
						M2Element.NamedElement$supplierDependency);
				return getDependencies(obj, deps);
			}
			return ECollections.emptyEList();
		}

		@Override
		public void add(EObject owner, EStructuralFeature feature, Object value,
				int index) throws MPException {
			check(owner, feature, value);
			EObject supplier = owner;
			EObject dep = (EObject) value;
			doAdd(dep, M2Element.Dependency$supplier, supplier);
			super.addDependency(supplier, dep);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return TwcPackage.eINSTANCE.getTwcClass_SupplierDependencies();
		}
	}

	/**
	 * Walks from e itself up through its containers and registers on the first Package found. If
	 * no Package is found, nothing is registered.
	 */
	private static void monitorDependencyOwner(EObject e) {
		while (e != null) {
			if (Util.isInstanceOf(e, M2Element.Package)) {
				addNotificationModifier(e,
						MPANM_Dependency.packagedElementNM);
				break;
			}
			e = e.eContainer();
		}
	}

	protected MPMDependencies(MPBaseAdapter argSVC) throws MPException {
		super(argSVC);
	}

	private static Collection<EObject> getDependencies(EObject e,
			Collection<EObject> deps) {
		boolean nmAdded = false;
		// After the first successful registration, the remaining dependencies are iterated without
		// further calls.
		for (EObject dep : deps) {
			if (!nmAdded) {
				nmAdded = addNotificationModifierOwner(dep,
						MPANM_Dependency.packagedElementNM);
			}
		}
		// This fallback also covers an empty list, so an element with no dependencies is still
		// watched through its package.
		if (!nmAdded) {
			monitorDependencyOwner(e);
		}
		return deps;
	}

	private void addDependency(EObject owner, EObject dep) throws MPException {
		// The search starts at the owner's container, not the owner. Unlike
		// monitorDependencyOwner, an owner that is itself a Package is not used as the target.
		EObject e = owner.eContainer();
		while (e != null) {
			if (Util.isInstanceOf(e, M2Element.Package)) {
				doAdd(e, M2Element.Package$packagedElement, dep);
				addNotificationModifier(e,
						MPANM_Dependency.packagedElementNM);
				return;
			}
			e = e.eContainer();
		}
		throw new MPInvalidException("Could not add " + dep + " to " + owner);
	}

	private static void check(EObject owner, EStructuralFeature feature,
			Object value) throws MPException {
		// The value is checked before the owner, so a bad value is reported even when the owner is
		// also invalid.
		if (!Util.isInstanceOf(value, M2Element.Dependency)) {
			throw new MPInvalidException("Invalid for " + feature + " " + value);
		}
		if (!Util.isInstanceOf(owner, M2Element.NamedElement)) {
			throw new MPInvalidException("Invalid feature " + feature + " of "
					+ owner);
		}
	}
}
