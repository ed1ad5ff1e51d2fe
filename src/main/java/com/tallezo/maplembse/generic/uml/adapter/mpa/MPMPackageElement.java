/*
 * Handles a package's packaged elements: get returns the stored feature value as it is, and add
 * inserts the value at the given index and then registers the recursive element notification
 * modifier on the package. remove only removes the value and registers nothing.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMPackageElement extends MPAbstractModifier {

	public MPMPackageElement(MPBaseAdapter adapter) throws MPException {
		super(adapter);
	}

	@Override
	public EModelElement getModificationCriteria() {
		return M2Element.Package$packagedElement;
	}

	@Override
	public Object get(EObject eobj, EStructuralFeature feature)
			throws MPException {

		return eobj.eGet(feature);
	}

	@Override
	public void add(EObject eObj, EStructuralFeature feature, Object value,
			int index) throws MPException {

		doAdd(eObj, feature, value, index);
		
		// Since only add registers this modifier, a package is watched only after an element has
		// been added to it through this modifier.
		addNotificationModifier(eObj, MPANM_GetRecursively.elementNotification);
		
	}

	@Override
	public void remove(EObject eobj, EStructuralFeature feature, Object value)
			throws MPException {

		doRemove(eobj, feature, value);

		//no NM
	}

}
