/*
 * Handles ConnectorEnd.role: reads go straight to the feature, and writes apply the value with
 * doSet. After the write, a set registers connector notification modifiers on the end, on its
 * owner, and on the end's container, so connector and classifier level listeners can see the
 * change.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMConnectorEndRole extends MPAbstractModifier {

	public MPMConnectorEndRole(MPBaseAdapter argSVC) throws MPException {
		super(argSVC);
	}

	@Override
	public EModelElement getModificationCriteria() {
		return M2Element.ConnectorEnd$role;
	}

	@Override
	public Object get(EObject eobj, EStructuralFeature feature)
			throws MPException {
		return eobj.eGet(feature);
	}

	@Override
	public void set(EObject eObj, EStructuralFeature feature, Object value,
			Object oldValue) throws MPException {
		doSet(eObj, feature, value, oldValue);
		// The end's own role notification is registered on the end itself. The two calls below use
		// the Owner variant to reach the connector end list and the classifier's connectors.
		addNotificationModifier(eObj, MPANM_Connector.connectorEndRoleNM);
		addNotificationModifierOwner(eObj, MPANM_Connector.connectorConnectorEndNM);
		// This call starts from the end's container instead of the end, which moves the classifier
		// level registration one level up the containment chain.
		addNotificationModifierOwner(eObj.eContainer(), MPANM_Connector.classifierConnectorNM);
	}

}
