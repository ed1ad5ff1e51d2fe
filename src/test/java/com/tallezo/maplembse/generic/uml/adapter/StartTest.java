/*
 * Checks that starting the adapter fills the M2Element handles from the metamodel and registers
 * the expected modifiers. A class, a feature, an enumeration and two absent names are compared
 * with the metamodel. Then each of eighteen twc or UML features is looked up and must resolve to
 * exactly its own modifier class.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.junit.Test;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.mpa.*;

import host.UML;

public class StartTest extends AdapterTestCase {

	@Test
	public void startFillsTheHandlesAndRegistersEveryModifier() {
		// Read directly from the metamodel so the handles can be compared with what the package
		// itself returns.
		EClass activity = (EClass) UML.METAMODEL.getEClassifier("Activity");
		assertEquals(UML.METAMODEL, M2Element.ePACKAGE);
		assertEquals(activity, M2Element.Activity);
		assertEquals(activity.getEStructuralFeature("edge"), M2Element.Activity$edge);
		assertEquals(UML.METAMODEL.getEClassifier("PseudostateKind"), M2Element.PseudostateKind);
		// names the stand-in metamodel lacks
		assertNull(M2Element.Model);
		assertNull(M2Element.Comment$body);

		TwcPackage twc = TwcPackage.eINSTANCE;
		// Map.ofEntries throws on a null or duplicate key, so each handle used here must be filled
		// and must name its own modifier.
		Map<EModelElement, Class<?>> modifiers = Map.ofEntries(
				Map.entry(twc.getTwcClass_ActivityControlFlow(), MPMActivityControlFlow.class),
				Map.entry(twc.getTwcClass_ActivityObjectFlow(), MPMActivityObjectFlow.class),
				Map.entry(M2Element.ActivityPartition$node, MPMActivityPartitionAllocation.class),
				Map.entry(M2Element.Activity$group, MPMActivitySwimlane.class),
				Map.entry(M2Element.CallBehaviorAction$behavior, MPMAcvtivityParameterSync.CallBehaviorActionBehavior.class),
				Map.entry(M2Element.Behavior$ownedParameter, MPMAcvtivityParameterSync.BehaviorOwnedParameter.class),
				Map.entry(M2Element.InvocationAction$argument, MPMAcvtivityParameterSync.InvocationActionArgument.class),
				Map.entry(M2Element.CallAction$result, MPMAcvtivityParameterSync.CallActionResult.class),
				Map.entry(M2Element.ConnectorEnd$role, MPMConnectorEndRole.class),
				Map.entry(twc.getTwcClass_ClientDependencies(), MPMDependencies.Client.class),
				Map.entry(twc.getTwcClass_SupplierDependencies(), MPMDependencies.Supplier.class),
				Map.entry(twc.getTwcClass_DurationConstraint(), MPMDurationConstraint.class),
				Map.entry(twc.getTwcClass_GetRecursively(), MPMGetRecursively.class),
				Map.entry(twc.getTwcClass_MultiplicityProperty(), MPMMultiplicity.class),
				Map.entry(twc.getTwcClass_OtherAssociationEnd(), MPMOtherAssociationEnd.class),
				Map.entry(M2Element.Package$packagedElement, MPMPackageElement.class),
				Map.entry(M2Element.Property$association, MPMPropertyAssociation.class),
				Map.entry(twc.getTwcClass_VertexTransition(), MPMVertexTransition.class));
		// Exact class equality, so a subclass registered in place of the expected one also fails.
		modifiers.forEach((criteria, modifier) -> assertEquals(modifier, adapter.getModifier(criteria).getClass()));
	}
}
