/*
 * Tests the TwcPackage vertex-transition reference, which lists the vertices a vertex has
 * transitions to. The helpers vertex and pseudostate place each vertex in one region, which is
 * created on first use. adapter.add stores a Transition in that region, and adapter.remove deletes
 * it again. The second test lists the pairs the adapter refuses and checks that refused adds store
 * nothing.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;

import com.tallezo.maplembse.common.models.twc.TwcPackage;

import host.UML;

public class VertexTransitionTest extends AdapterTestCase {
	private static final EReference TRANSITION = TwcPackage.eINSTANCE.getTwcClass_VertexTransition();

	/**
	 * Built lazily by vertex. JUnit 4 makes a new test instance per method, so each test gets its
	 * own region.
	 */
	private EObject region;

	private EObject vertex(EClass eClass, String name) {
		if (region == null) {
			// StateMachine and Region are looked up by name in UML.METAMODEL.
			EObject machine = create(null, null, (EClass) UML.METAMODEL.getEClassifier("StateMachine"), "machine");
			EClass stateMachine = machine.eClass();
			region = create(machine, stateMachine.getEStructuralFeature("region"), (EClass) UML.METAMODEL.getEClassifier("Region"), "region");
		}
		return create(region, region.eClass().getEStructuralFeature("subvertex"), eClass, name);
	}

	private EObject pseudostate(String kind) {
		EObject pseudostate = vertex(Pseudostate, kind);
		// The name given to the pseudostate is also the PseudostateKind literal name.
		pseudostate.eSet(Pseudostate$kind, PseudostateKind.getEEnumLiteral(kind).getInstance());
		return pseudostate;
	}

	@Test
	public void transitionsAreListedAddedAndRemoved() throws MPException {
		EObject first = vertex(State, "first");
		EObject second = vertex(State, "second");

		adapter.add(first, TRANSITION, second, -1);
		// The new Transition is held by the region, with the adding vertex as its source.
		EObject transition = Util.getEList(region, Region$transition).get(0);
		assertEquals(first, transition.eGet(Transition$source));
		assertEquals(List.of(second), adapter.get(first, TRANSITION));

		// the region is watched from its first transition on
		adapter.add(second, TRANSITION, first, -1);
		assertTrue(sent(second, TRANSITION, first, true));

		adapter.remove(first, TRANSITION, second);
		assertEquals(List.of(), adapter.get(first, TRANSITION));
		// Removing one transition leaves the other one in the region.
		assertEquals(1, Util.getEList(region, Region$transition).size());
		// The removal is reported to the host as a value that was not added.
		assertTrue(sent(first, TRANSITION, second, false));
	}

	@Test
	public void transitionIsRefusedOutOfAFinalStateIntoAnInitialAndTwiceIntoAForkOrOutOfAJoin() throws MPException {
		EObject state = vertex(State, "state");
		EObject other = vertex(State, "other");
		EObject last = vertex(FinalState, "final");
		EObject initial = pseudostate("initial");
		EObject fork = pseudostate("fork");
		EObject join = pseudostate("join");

		assertThrows(MPInvalidException.class, () -> adapter.add(last, TRANSITION, state, -1));
		// Refused: leaving a final state and entering an initial pseudostate.
		assertThrows(MPInvalidException.class, () -> adapter.add(state, TRANSITION, initial, -1));
		adapter.add(state, TRANSITION, fork, -1);
		// A fork accepts one incoming transition and a join one outgoing transition. A second one
		// is refused.
		assertThrows(MPInvalidException.class, () -> adapter.add(other, TRANSITION, fork, -1));
		adapter.add(join, TRANSITION, state, -1);
		assertThrows(MPInvalidException.class, () -> adapter.add(join, TRANSITION, other, -1));
		// A region is not a vertex and is refused as a target.
		assertThrows(MPInvalidException.class, () -> adapter.add(state, TRANSITION, region, -1));
		// Only the adds into the fork and out of the join were stored.
		assertEquals(2, Util.getEList(region, Region$transition).size());
	}
}
