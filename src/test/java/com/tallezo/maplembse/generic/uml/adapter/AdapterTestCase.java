package com.tallezo.maplembse.generic.uml.adapter;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Before;
import org.openmbee.mpspi.svc.MPBaseAdapter;

import host.UML;

/**
 * Starts the adapter on the stand-in metamodel, as the host does, and builds models for the tests.
 * The M2Element handles are filled by the start, so tests read them only inside test methods.
 */
public abstract class AdapterTestCase {
	protected UMLAdapter adapter;

	@Before
	public void startAdapter() throws Exception {
		adapter = new UMLAdapter(UML.METAMODEL);
	}

	/**
	 * A new eClass instance, named when name is given, and put in owner's feature when owner is.
	 */
	@SuppressWarnings("unchecked")
	protected static EObject create(EObject owner, EStructuralFeature feature, EClass eClass, String name) {
		EObject obj = EcoreUtil.create(eClass);
		if (name != null) {
			obj.eSet(M2Element.NamedElement$name, name);
		}
		if (owner != null && feature.isMany()) {
			((List<EObject>) owner.eGet(feature)).add(obj);
		} else if (owner != null) {
			owner.eSet(feature, obj);
		}
		return obj;
	}

	protected static List<Object> names(EObject owner, EStructuralFeature feature) {
		return Util.getEList(owner, feature).stream().map(obj -> obj.eGet(M2Element.NamedElement$name))
				.collect(Collectors.toList());
	}

	protected boolean sent(EObject target, EStructuralFeature feature, Object value, boolean added) {
		return adapter.getChanges().contains(new MPBaseAdapter.Change(target, feature, value, added));
	}
}
