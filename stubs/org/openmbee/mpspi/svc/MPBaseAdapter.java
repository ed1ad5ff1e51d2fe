// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.svc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;

/**
 * The host's side of an adapter: a call for a feature goes to the modifier registered under it,
 * else straight to the model. The derived changes that notification modifiers send are kept in
 * order, so the host can show them. As UML does, doAdd and doRemove keep a subset feature and its
 * superset in step, where the metamodel names the superset in a "subsets" annotation.
 */
public class MPBaseAdapter {
	/**
	 * A derived change: value entered (added) or left target's feature.
	 */
	public record Change(EObject target, EStructuralFeature feature, Object value, boolean added) {
	}

	/**
	 * Notification modifiers are shared, so what they send goes to the adapter the host made last.
	 */
	private static MPBaseAdapter current;

	private final Map<EModelElement, MPAbstractModifier> modifiers = new HashMap<>();
	private final List<Change> changes = new ArrayList<>();

	public MPBaseAdapter() {
		current = this;
	}

	public static void received(EObject target, EStructuralFeature feature, Object value, boolean added) {
		current.changes.add(new Change(target, feature, value, added));
	}

	public List<Change> getChanges() {
		return changes;
	}

	public void register(MPAbstractModifier modifier) {
		modifiers.put(modifier.getModificationCriteria(), modifier);
	}

	public MPAbstractModifier getModifier(EModelElement criteria) {
		return modifiers.get(criteria);
	}

	public Object get(EObject obj, EStructuralFeature feature) throws MPException {
		MPAbstractModifier modifier = getModifier(feature);
		return modifier == null ? obj.eGet(feature) : modifier.get(obj, feature);
	}

	public void set(EObject obj, EStructuralFeature feature, Object value) throws MPException {
		MPAbstractModifier modifier = getModifier(feature);
		Object oldValue = feature.getEContainingClass().isSuperTypeOf(obj.eClass()) ? obj.eGet(feature) : null;
		if (modifier == null) {
			doSet(obj, feature, value, oldValue);
		} else {
			modifier.set(obj, feature, value, oldValue);
		}
	}

	public void add(EObject obj, EStructuralFeature feature, Object value, int index) throws MPException {
		MPAbstractModifier modifier = getModifier(feature);
		if (modifier == null) {
			doAdd(obj, feature, value, index);
		} else {
			modifier.add(obj, feature, value, index);
		}
	}

	public void remove(EObject obj, EStructuralFeature feature, Object value) throws MPException {
		MPAbstractModifier modifier = getModifier(feature);
		if (modifier == null) {
			doRemove(obj, feature, value);
		} else {
			modifier.remove(obj, feature, value);
		}
	}

	public void doSet(EObject obj, EStructuralFeature feature, Object value, Object oldValue) {
		obj.eSet(feature, value);
	}

	/**
	 * Index -1 appends. The value also joins each superset of the feature that lacks it.
	 */
	@SuppressWarnings("unchecked")
	public void doAdd(EObject obj, EStructuralFeature feature, Object value, int index) {
		List<Object> list = (List<Object>) obj.eGet(feature);
		if (index < 0) {
			list.add(value);
		} else {
			list.add(index, value);
		}
		for (EObject superset : supersets(feature)) {
			List<Object> superList = (List<Object>) obj.eGet((EStructuralFeature) superset);
			if (!superList.contains(value)) {
				superList.add(value);
			}
		}
	}

	/**
	 * A single-valued feature is unset. The value also leaves each subset of the feature.
	 */
	public void doRemove(EObject obj, EStructuralFeature feature, Object value) {
		if (feature.isMany()) {
			((List<?>) obj.eGet(feature)).remove(value);
		} else {
			obj.eUnset(feature);
		}
		for (EStructuralFeature subset : obj.eClass().getEAllStructuralFeatures()) {
			if (supersets(subset).contains(feature)) {
				((List<?>) obj.eGet(subset)).remove(value);
			}
		}
	}

	private static List<EObject> supersets(EStructuralFeature feature) {
		EAnnotation subsets = feature.getEAnnotation("subsets");
		return subsets == null ? List.of() : subsets.getReferences();
	}

	/**
	 * Removes the element from its container and every reference to it.
	 */
	public void delete(EObject obj) {
		EcoreUtil.delete(obj);
	}

	public EObject instantiate(EClass eClass, Map<EStructuralFeature, Object> values) {
		EObject obj = EcoreUtil.create(eClass);
		values.forEach(obj::eSet);
		return obj;
	}
}
