// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.modifier;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Answers the host's get / set / add / remove for the feature it is registered under; by default
 * each call is applied to the model.
 */
public abstract class MPAbstractModifier {
	protected final MPBaseAdapter adapter;

	protected MPAbstractModifier(MPBaseAdapter adapter) throws MPException {
		this.adapter = adapter;
	}

	public abstract EModelElement getModificationCriteria();

	public Object get(EObject obj, EStructuralFeature feature) throws MPException {
		return obj.eGet(feature);
	}

	public void set(EObject obj, EStructuralFeature feature, Object value, Object oldValue) throws MPException {
		doSet(obj, feature, value, oldValue);
	}

	public void add(EObject obj, EStructuralFeature feature, Object value, int index) throws MPException {
		doAdd(obj, feature, value, index);
	}

	public void remove(EObject obj, EStructuralFeature feature, Object value) throws MPException {
		doRemove(obj, feature, value);
	}

	protected void doSet(EObject obj, EStructuralFeature feature, Object value, Object oldValue) {
		adapter.doSet(obj, feature, value, oldValue);
	}

	protected void doAdd(EObject obj, EStructuralFeature feature, Object value) {
		adapter.doAdd(obj, feature, value, -1);
	}

	protected void doAdd(EObject obj, EStructuralFeature feature, Object value, int index) {
		adapter.doAdd(obj, feature, value, index);
	}

	protected void doRemove(EObject obj, EStructuralFeature feature, Object value) {
		adapter.doRemove(obj, feature, value);
	}

	protected void doUnset(EObject obj, EStructuralFeature feature, Object oldValue) {
		obj.eUnset(feature);
	}

	protected static void addNotificationModifier(EObject obj, MPNotificationModifier modifier) {
		if (obj != null && !obj.eAdapters().contains(modifier)) {
			obj.eAdapters().add(modifier);
		}
	}

	/**
	 * Hangs the modifier on the object's container; false when there is none.
	 */
	protected static boolean addNotificationModifierOwner(EObject obj, MPNotificationModifier modifier) {
		EObject owner = obj == null ? null : obj.eContainer();
		addNotificationModifier(owner, modifier);
		return owner != null;
	}
}
