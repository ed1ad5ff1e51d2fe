/*
 * Checks partitions, swimlanes and parameter sync in activities through the adapter. Adding a node
 * to a partition must also set the node's inPartition. When the node is a call of a behavior and
 * the partition represents something, an Abstraction from the behavior to the represented element
 * must also be added. Groups and partitions must stay in step on the activity. A behavior's
 * parameters must stay matched with the pins of each action that calls it and with parameter nodes
 * inside the behavior.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;

public class ActivityTest extends AdapterTestCase {

	@Test
	public void partitionMemberCallAllocatesItsBehaviorToWhatThePartitionRepresents() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject block = create(pkg, Package$packagedElement, Class, "block");
		EObject behavior = create(pkg, Package$packagedElement, Activity, "behavior");
		// the allocation goes to the package above the class that holds the activity
		EObject activity = create(block, Class$nestedClassifier, Activity, "activity");
		EObject partition = create(activity, Activity$group, ActivityPartition, "lane");
		partition.eSet(ActivityPartition$represents, block);
		EObject call = create(activity, Activity$node, CallBehaviorAction, "call");
		call.eSet(CallBehaviorAction$behavior, behavior);

		adapter.add(partition, ActivityPartition$node, call, -1);
		assertEquals(List.of(call), adapter.get(partition, ActivityPartition$node));
		assertEquals(List.of(partition), call.eGet(ActivityNode$inPartition));
		// The package already held block and behavior, and the activity sits inside block, so the
		// new abstraction comes third.
		EObject allocation = Util.getEList(pkg, Package$packagedElement).get(2);
		assertEquals(Abstraction, allocation.eClass());
		// The represented block is the supplier and the called behavior is the client.
		assertEquals(List.of(block), allocation.eGet(Dependency$supplier));
		assertEquals(List.of(behavior), allocation.eGet(Dependency$client));

		adapter.remove(partition, ActivityPartition$node, call);
		assertEquals(List.of(), call.eGet(ActivityNode$inPartition));
		// Removing the call from the partition also deletes the abstraction.
		assertEquals(List.of(block, behavior), pkg.eGet(Package$packagedElement));
	}

	@Test
	public void partitionTakesNodesOnlyAndAllocatesOnlyCallsOfABehavior() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject activity = create(pkg, Package$packagedElement, Activity, "activity");
		EObject partition = create(activity, Activity$group, ActivityPartition, "lane");
		EObject action = create(activity, Activity$node, AcceptEventAction, "action");
		EObject call = create(activity, Activity$node, CallBehaviorAction, "call");
		EObject called = create(activity, Activity$node, CallBehaviorAction, "called");
		called.eSet(CallBehaviorAction$behavior, activity);

		// Refused: a target that is not a partition, a value that is not a node, and a remove on a
		// target that is not a partition.
		assertThrows(MPInvalidException.class, () -> adapter.add(activity, ActivityPartition$node, action, -1));
		assertThrows(MPInvalidException.class, () -> adapter.add(partition, ActivityPartition$node, pkg, -1));
		assertThrows(MPInvalidException.class, () -> adapter.remove(activity, ActivityPartition$node, action));
		adapter.add(partition, ActivityPartition$node, action, -1);
		// call has no behavior, so it joins without any allocation.
		adapter.add(partition, ActivityPartition$node, call, -1);
		// a partition that represents nothing takes a call of a behavior with no allocation
		adapter.add(partition, ActivityPartition$node, called, -1);
		assertEquals(List.of(action, call, called), partition.eGet(ActivityPartition$node));
		// No abstraction was added to the package for any of the three nodes.
		assertEquals(List.of(activity), pkg.eGet(Package$packagedElement));
	}

	@Test
	public void swimlaneIsAGroupAndAPartitionOfTheActivity() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject partition = create(null, null, ActivityPartition, "lane");
		EObject group = create(null, null, ActivityGroup, "group");

		adapter.add(activity, Activity$group, partition, -1);
		// Index 0 puts the plain group before the partition.
		adapter.add(activity, Activity$group, group, 0);
		assertEquals(List.of(group, partition), adapter.get(activity, Activity$group));
		// Only the partition is mirrored into Activity$partition.
		assertEquals(List.of(partition), activity.eGet(Activity$partition));

		adapter.remove(activity, Activity$group, group);
		assertEquals(List.of(partition), activity.eGet(Activity$group));
		// Removing the partition from the groups also drops it from the partitions.
		adapter.remove(activity, Activity$group, partition);
		assertEquals(List.of(), activity.eGet(Activity$partition));
	}

	@Test
	public void behaviorParametersStayInStepWithPinsAndParameterNodes() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject call = create(activity, Activity$node, CallBehaviorAction, "call");
		EObject second = create(activity, Activity$node, CallBehaviorAction, "second");
		EObject behavior = create(null, null, Activity, "behavior");
		parameter(behavior, "in", "in");
		parameter(behavior, "both", "inout");

		// Setting the behavior makes an argument pin for each in or inout parameter and a result
		// pin for each inout or out one. It also gives the behavior parameter nodes, one for in
		// and two for inout, so in and both yield the nodes in, both, both.
		adapter.set(call, CallBehaviorAction$behavior, behavior);
		assertEquals(behavior, call.eGet(CallBehaviorAction$behavior));
		assertEquals(List.of("in", "both"), names(call, InvocationAction$argument));
		assertEquals(List.of("both"), names(call, CallAction$result));
		assertEquals(List.of("in", "both", "both"), names(behavior, Activity$node));

		// a second caller gets pins of its own, and the first keeps its pins
		adapter.set(second, CallBehaviorAction$behavior, behavior);
		assertEquals(List.of("in", "both"), names(second, InvocationAction$argument));
		assertEquals(List.of("in", "both"), names(call, InvocationAction$argument));
		// The behavior's nodes stay at three, so nodes are made once per parameter, not once per
		// caller.
		assertEquals(List.of("in", "both", "both"), names(behavior, Activity$node));

		// a new parameter gives pins to every caller
		adapter.add(behavior, Behavior$ownedParameter, parameter(null, "out", "out"), -1);
		assertEquals(List.of("both", "out"), names(second, CallAction$result));
		assertEquals(List.of("both", "out"), names(call, CallAction$result));
		assertEquals(List.of("in", "both", "both", "out"), names(behavior, Activity$node));

		adapter.add(call, InvocationAction$argument, create(null, null, InputPin, "pin"), -1);
		adapter.add(call, CallAction$result, create(null, null, OutputPin, "result"), -1);
		List<EObject> parameters = Util.getEList(behavior, Behavior$ownedParameter);
		// Each new pin added a parameter of the same name to the behavior: the input pin an in
		// parameter, the output pin an out one.
		assertEquals(List.of("in", "both", "out", "pin", "result"), names(behavior, Behavior$ownedParameter));
		assertEquals(ParameterDirectionKind.getEEnumLiteral("in").getInstance(), parameters.get(3).eGet(Parameter$direction));
		assertEquals(ParameterDirectionKind.getEEnumLiteral("out").getInstance(), parameters.get(4).eGet(Parameter$direction));
		// The fifth node, named pin, is the one made for the fourth parameter, which is also named
		// pin.
		assertEquals(parameters.get(3), Util.getEList(behavior, Activity$node).get(4).eGet(ActivityParameterNode$parameter));

		// unset, the behavior leaves no pins
		adapter.set(call, CallBehaviorAction$behavior, null);
		assertEquals(null, call.eGet(CallBehaviorAction$behavior));
		assertEquals(List.of(), call.eGet(InvocationAction$argument));
	}

	/**
	 * behavior may be null for a parameter not yet owned; direction must name a literal of
	 * ParameterDirectionKind.
	 */
	private static EObject parameter(EObject behavior, String name, String direction) {
		EObject parameter = create(behavior, Behavior$ownedParameter, Parameter, name);
		parameter.eSet(Parameter$direction, ParameterDirectionKind.getEEnumLiteral(direction).getInstance());
		return parameter;
	}
}
