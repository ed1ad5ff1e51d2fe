/*
 * Presents a vertex's outgoing transitions as a list of their target vertices, so adding a target
 * creates a Transition and removing one deletes it. get and add both pass each transition through
 * monitorTransition, which registers the source, target and region notification modifiers. Before
 * creating anything, add enforces state-machine rules: a final state is never a source, a join may
 * have at most one outgoing transition, an initial pseudostate is never a target, and a fork may
 * have at most one incoming transition.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMVertexTransition extends MPAbstractModifier {

	public MPMVertexTransition(MPBaseAdapter adapter) throws MPException {
		super(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object get(EObject eobj, EStructuralFeature feature)
			throws MPException {

		if (!Util.isInstanceOf(eobj, M2Element.Vertex)) {
			throw new MPInvalidException("Invalid feature: " + feature
					+ " for:" + eobj);
		}

		EObject vertex = eobj;

		List<EObject> list = new BasicEList<EObject>();

		List<EObject> outgoing = Util.getEList(vertex,
				M2Element.Vertex$outgoing);

		// Each outgoing transition contributes its target in order, so two transitions to the same
		// vertex list it twice; monitoring is registered again on every read.
		for (EObject transition : outgoing) {
			monitorTransition(transition);
			EObject target = (EObject) transition
					.eGet(M2Element.Transition$target);
			list.add(target);

		}

		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void add(EObject eobj, EStructuralFeature feature, Object value, int index)
			throws MPException {

		if (!Util.isInstanceOf(eobj, M2Element.Vertex)
				|| !Util.isInstanceOf(value, M2Element.Vertex)) {
			throw new MPInvalidException("Invalid feature: " + feature
					+ " for:" + eobj);
		}
		
		if ( Util.isInstanceOf(eobj, M2Element.FinalState) ){
			throw new MPInvalidException("A final state cannot be the source of a vertex.");
		}

		EObject vertex = eobj;
		EObject vertex2 = (EObject) value;

		// The three kinds are looked up by literal name in PseudostateKind and compared by
		// equality with a pseudostate's kind.
		Enumerator fork = M2Element.PseudostateKind.getEEnumLiteral("fork")
				.getInstance();
		Enumerator initial = M2Element.PseudostateKind.getEEnumLiteral("initial")
				.getInstance();
		Enumerator join = M2Element.PseudostateKind.getEEnumLiteral("join")
				.getInstance();

		if (Util.isInstanceOf(vertex, M2Element.Pseudostate)) {
			if (join.equals(vertex.eGet(M2Element.Pseudostate$kind))) {
				List<EObject> outgoing = Util.getEList(vertex,
						M2Element.Vertex$outgoing);
				if (!outgoing.isEmpty()) {
					throw new MPInvalidException(
							"A join state cannot have multiple outcoming vertexes.");
				}
			}
		}

		if (Util.isInstanceOf(vertex2, M2Element.Pseudostate)) {
			if (initial
					.equals(vertex2.eGet(M2Element.Pseudostate$kind))) {
				throw new MPInvalidException(
						"A intial state cannot be the target of a vertex.");
			} else if (fork.equals(vertex2
					.eGet(M2Element.Pseudostate$kind))) {
				List<EObject> incoming = Util.getEList(vertex2,
						M2Element.Vertex$incoming);
				if (!incoming.isEmpty()) {
					throw new MPInvalidException(
							"A fork state cannot have multiple incoming vertexes.");
				}
			}
		}

		// The transition is added to the source vertex's container under the region transition
		// feature at index -1, so that container is expected to be a region. The transition is
		// monitored only after it is attached.
		EObject transition = Util.instantiateEClass(M2Element.Transition);
		doSet(transition, M2Element.Transition$source, vertex, null);
		doSet(transition, M2Element.Transition$target, vertex2, null);

		doAdd(vertex.eContainer(), M2Element.Region$transition, transition, -1);

		monitorTransition(transition);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void remove(EObject eobj, EStructuralFeature feature, Object value)
			throws MPException {
		if (!Util.isInstanceOf(eobj, M2Element.Vertex)
				|| !Util.isInstanceOf(value, M2Element.Vertex)) {
			throw new MPInvalidException("Invalid feature: " + feature
					+ " for:" + eobj);
		}

		EObject vertex = eobj;
		EObject vertex2 = (EObject) value;

		List<EObject> outgoing = Util.getEList(vertex,
				M2Element.Vertex$outgoing);

		for (EObject transition : outgoing) {
			EObject target = (EObject) transition
					.eGet(M2Element.Transition$target);
			// Only the first transition to the value is deleted; with parallel transitions to the
			// same target, each remove call deletes one.
			if (vertex2.equals(target)) {
				adapter.delete(transition);
				break;
			}
		}

	}

	/**
	 * Called from both get and add. The first two modifiers watch the transition's ends, and the
	 * third is registered through addNotificationModifierOwner.
	 */
	private void monitorTransition(EObject transition) {

		addNotificationModifier(transition,
				MPANM_Transition.transitionSourceNM);

		addNotificationModifier(transition,
				MPANM_Transition.transitionTargetNM);

		addNotificationModifierOwner(transition,
				MPANM_Transition.regionTransitionNM);
	}

	@Override
	public EModelElement getModificationCriteria() {
		return TwcPackage.eINSTANCE.getTwcClass_VertexTransition();
	}
}
