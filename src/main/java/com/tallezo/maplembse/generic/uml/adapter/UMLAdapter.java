/*
 * Points the static handles of M2Element at one UML EPackage, then registers eighteen modifiers,
 * each constructed with this adapter. Handles are matched by reflection: each public field name is
 * split on the dollar sign into a classifier name and an optional feature name. Both parts are
 * resolved against the given package, and a field is set only when the result fits its declared
 * type.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import java.lang.reflect.Field;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.svc.MPBaseAdapter;

import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMActivityControlFlow;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMActivityObjectFlow;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMActivityPartitionAllocation;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMActivitySwimlane;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMAcvtivityParameterSync;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMConnectorEndRole;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMDependencies;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMDurationConstraint;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMGetRecursively;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMMultiplicity;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMOtherAssociationEnd;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMPackageElement;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMPropertyAssociation;
import com.tallezo.maplembse.generic.uml.adapter.mpa.MPMVertexTransition;

/**
 * The adapter the host creates for a UML metamodel. It fills the M2Element handles from the
 * metamodel before any modifier class loads, since their static fields read the handles, and then
 * registers every modifier.
 */
public class UMLAdapter extends MPBaseAdapter {

	public UMLAdapter(EPackage uml) throws MPException, ReflectiveOperationException {
		M2Element.ePACKAGE = uml;
		// "Activity" names a class or enumeration, "Activity$edge" the feature edge of Activity.
		for (Field field : M2Element.class.getFields()) {
			// The dollar sign is escaped because split takes a regular expression, where a bare $
			// anchors the end; "Activity$edge" gives Activity and edge, while "Activity" gives
			// Activity alone.
			String[] name = field.getName().split("\\$");
			// getEClassifier yields null for a name the package lacks, and that null flows on as
			// the candidate handle.
			EClassifier classifier = uml.getEClassifier(name[0]);
			// The second part is looked up as a feature only when the first part names an EClass;
			// otherwise the classifier itself, or null, is the candidate.
			Object handle = classifier instanceof EClass && name.length > 1
					? ((EClass) classifier).getEStructuralFeature(name[1]) : classifier;
			// isInstance rejects null and any handle of the wrong kind, so a field whose name the
			// package lacks keeps the value it already held instead of failing the start.
			if (field.getType().isInstance(handle)) {
				// The null receiver works because the handles are static fields.
				field.set(null, handle);
			}
		}

		register(new MPMActivityControlFlow(this));
		register(new MPMActivityObjectFlow(this));
		register(new MPMActivityPartitionAllocation(this));
		register(new MPMActivitySwimlane(this));
		register(new MPMAcvtivityParameterSync.CallBehaviorActionBehavior(this));
		register(new MPMAcvtivityParameterSync.BehaviorOwnedParameter(this));
		register(new MPMAcvtivityParameterSync.InvocationActionArgument(this));
		register(new MPMAcvtivityParameterSync.CallActionResult(this));
		register(new MPMConnectorEndRole(this));
		register(new MPMDependencies.Client(this));
		register(new MPMDependencies.Supplier(this));
		register(new MPMDurationConstraint(this));
		register(new MPMGetRecursively(this));
		register(new MPMMultiplicity(this));
		register(new MPMOtherAssociationEnd(this));
		register(new MPMPackageElement(this));
		register(new MPMPropertyAssociation(this));
		register(new MPMVertexTransition(this));
	}
}
