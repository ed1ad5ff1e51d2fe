/*
 * Checks the two derived flow references of the twc package against real activity models. Adding a
 * flow between nodes must create an edge in the owning activity, get must list the targets of
 * flows leaving a node, and removing a flow must delete its edges. Each refused endpoint must
 * raise MPInvalidException without changing the model. Recorded changes are checked with sent, and
 * one test clears the change list first so that only the changes of one step are compared.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.svc.MPBaseAdapter;

import com.tallezo.maplembse.common.models.twc.TwcPackage;

public class ActivityFlowTest extends AdapterTestCase {
	/**
	 * These can be static constants because the twc package is built on its own, unlike the
	 * M2Element handles, which are filled only when each test's adapter starts.
	 */
	private static final EReference CONTROL_FLOW = TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
	private static final EReference OBJECT_FLOW = TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow();

	@Test
	public void controlFlowIsListedAddedAndRemoved() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject first = create(activity, Activity$node, AcceptEventAction, "first");
		EObject second = create(activity, Activity$node, AcceptEventAction, "second");

		adapter.add(first, CONTROL_FLOW, second, -1);
		// The activity had no edges, so the new flow is its first one.
		EObject edge = Util.getEList(activity, Activity$edge).get(0);
		assertEquals(ControlFlow, edge.eClass());
		assertEquals(first, edge.eGet(ActivityEdge$source));
		assertEquals(List.of(second), adapter.get(first, CONTROL_FLOW));

		// the activity is watched from its first flow on
		adapter.add(second, CONTROL_FLOW, first, -1);
		assertTrue(sent(second, CONTROL_FLOW, first, true));

		adapter.remove(first, CONTROL_FLOW, second);
		assertEquals(List.of(), adapter.get(first, CONTROL_FLOW));
		// Only the flow from first to second goes; the one from second to first, added above,
		// remains.
		assertEquals(1, Util.getEList(activity, Activity$edge).size());
		assertTrue(sent(first, CONTROL_FLOW, second, false));
	}

	@Test
	public void controlFlowIsRefusedFromAFinalNodeToAnInitialNodeAndAcrossActivities() {
		EObject activity = create(null, null, Activity, "activity");
		EObject action = create(activity, Activity$node, AcceptEventAction, "action");
		EObject initial = create(activity, Activity$node, InitialNode, "initial");
		EObject last = create(activity, Activity$node, FinalNode, "final");
		EObject elsewhere = create(create(null, null, Activity, "other"), Activity$node, AcceptEventAction, "elsewhere");

		// Refused in turn: a final node as source, an initial node as target, a target in another
		// activity, and below, a source owned by no activity.
		assertThrows(MPInvalidException.class, () -> adapter.add(last, CONTROL_FLOW, action, -1));
		assertThrows(MPInvalidException.class, () -> adapter.add(action, CONTROL_FLOW, initial, -1));
		assertThrows(MPInvalidException.class, () -> adapter.add(action, CONTROL_FLOW, elsewhere, -1));
		EObject loose = create(null, null, AcceptEventAction, "loose");
		assertThrows(MPInvalidException.class, () -> adapter.add(loose, CONTROL_FLOW, action, -1));
		// None of the refused adds may leave an edge behind.
		assertTrue(Util.getEList(activity, Activity$edge).isEmpty());
	}

	@Test
	public void objectFlowGetsNewPinsAndIsListedAndRemovedByActions() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject producer = create(activity, Activity$node, CallBehaviorAction, "producer");
		EObject consumer = create(activity, Activity$node, CallBehaviorAction, "consumer");

		adapter.add(producer, OBJECT_FLOW, consumer, -1);
		// Adding the same pair twice gives two separate flows, each through new pins whose names
		// take a numeric suffix on repeat: input then input1, output then output1.
		adapter.add(producer, OBJECT_FLOW, consumer, -1);

		assertEquals(List.of("input", "input1"), names(consumer, InvocationAction$argument));
		assertEquals(List.of("output", "output1"), names(producer, CallAction$result));
		assertEquals(2, Util.getEList(activity, Activity$edge).size());
		// Both flows are listed, so get keeps duplicates.
		assertEquals(List.of(consumer, consumer), adapter.get(producer, OBJECT_FLOW));
		assertTrue(sent(producer, OBJECT_FLOW, consumer, true));

		// One remove of the pair takes out both flows and their edges, as the empty lists below
		// show.
		adapter.remove(producer, OBJECT_FLOW, consumer);
		assertEquals(List.of(), adapter.get(producer, OBJECT_FLOW));
		assertTrue(Util.getEList(activity, Activity$edge).isEmpty());
		assertTrue(sent(producer, OBJECT_FLOW, consumer, false));
	}

	@Test
	public void objectFlowFromACallActionToANodeThatIsNotAPinIsRemoved() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject heat = create(activity, Activity$node, CallBehaviorAction, "heat");
		EObject cup = parameterNode(activity, "out");
		EObject wait = create(activity, Activity$node, AcceptEventAction, "wait");
		adapter.add(heat, OBJECT_FLOW, cup, -1);
		adapter.add(heat, OBJECT_FLOW, wait, -1);
		assertEquals(List.of(wait, cup), adapter.get(heat, OBJECT_FLOW));

		// straight from the action, and from its result pin
		adapter.remove(heat, OBJECT_FLOW, cup);
		adapter.remove(heat, OBJECT_FLOW, wait);
		assertTrue(Util.getEList(activity, Activity$edge).isEmpty());
		assertTrue(sent(heat, OBJECT_FLOW, cup, false));
		assertTrue(sent(heat, OBJECT_FLOW, wait, false));
	}

	@Test
	public void pinRemovedFromAnActionRetractsItsFlowsFromAndToThatAction() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject producer = create(activity, Activity$node, CallBehaviorAction, "producer");
		EObject consumer = create(activity, Activity$node, CallBehaviorAction, "consumer");
		adapter.add(producer, OBJECT_FLOW, consumer, -1);
		adapter.add(producer, OBJECT_FLOW, consumer, -1);
		// The get comes before the change list is cleared, so anything it records is dropped and
		// only changes from the pin removals below are compared.
		adapter.get(producer, OBJECT_FLOW);
		adapter.getChanges().clear();

		// Removing the consumer's first argument pin retracts exactly one of the two flows, giving
		// a single removal change from producer to consumer.
		adapter.remove(consumer, InvocationAction$argument, Util.getEList(consumer, InvocationAction$argument).get(0));
		assertEquals(List.of(new MPBaseAdapter.Change(producer, OBJECT_FLOW, consumer, false)), adapter.getChanges());
		adapter.getChanges().clear();
		// The second result pin, output1 by the naming seen above, is removed next and again
		// yields one removal change.
		adapter.remove(producer, CallAction$result, Util.getEList(producer, CallAction$result).get(1));
		assertEquals(List.of(new MPBaseAdapter.Change(producer, OBJECT_FLOW, consumer, false)), adapter.getChanges());
	}

	@Test
	public void objectFlowIsRefusedWhereANodeCannotTakeIt() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject action = create(activity, Activity$node, AcceptEventAction, "action");
		EObject initial = create(activity, Activity$node, InitialNode, "initial");
		EObject last = create(activity, Activity$node, FinalNode, "final");
		EObject in = parameterNode(activity, "in");
		EObject out = parameterNode(activity, "out");
		EObject inout = parameterNode(activity, "inout");

		assertThrows(MPInvalidException.class, () -> adapter.add(initial, OBJECT_FLOW, action, -1));
		assertThrows(MPInvalidException.class, () -> adapter.add(last, OBJECT_FLOW, action, -1));
		// An in parameter node cannot be the target of a flow.
		assertThrows(MPInvalidException.class, () -> adapter.add(action, OBJECT_FLOW, in, -1));
		EObject loose = create(null, null, AcceptEventAction, "loose");
		assertThrows(MPInvalidException.class, () -> adapter.add(loose, OBJECT_FLOW, action, -1));

		// an inout parameter node takes a flow only while none leaves it
		adapter.add(inout, OBJECT_FLOW, out, -1);
		assertThrows(MPInvalidException.class, () -> adapter.add(action, OBJECT_FLOW, inout, -1));
		// The refused add left the node's outgoing list as it was.
		assertEquals(List.of(out), adapter.get(inout, OBJECT_FLOW));
	}

	/**
	 * The direction also serves as the name of both the parameter and the node, and it must be a
	 * literal name of ParameterDirectionKind. Both are owned by the activity, and the node points
	 * at the parameter.
	 */
	private static EObject parameterNode(EObject activity, String direction) {
		EObject parameter = create(activity, Behavior$ownedParameter, Parameter, direction);
		parameter.eSet(Parameter$direction, ParameterDirectionKind.getEEnumLiteral(direction).getInstance());
		EObject node = create(activity, Activity$node, ActivityParameterNode, direction);
		node.eSet(ActivityParameterNode$parameter, parameter);
		return node;
	}
}
