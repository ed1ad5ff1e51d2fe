/*
 * Keeps a behavior's parameters, the pins of the actions that call it, and an activity's parameter
 * nodes in step with each other. Each entry point first applies the requested change with doSet or
 * doAdd and then syncs the other side. Setting CallBehaviorAction.behavior rebuilds that action's
 * argument and result pins from the new behavior's owned parameters. Adding an owned parameter
 * adds pins to the calling actions and, for an Activity, parameter nodes. Adding an argument or
 * result pin to a call behavior action adds a matching parameter to its behavior. The four nested
 * subclasses differ only in the feature they register for.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPAccessException;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Modifiers that keep behavior parameters, call action input/output pins and
 * activity parameter nodes in sync with each other.
 * 
 * Handled features:<br>
 * 1. CallBehaviorAction.behavior<br>
 * 2. Behavior.ownedParameter<br>
 * 3. CallAction.result<br>
 * 4. InvocationAction.argument<br>
 */
abstract public class MPMAcvtivityParameterSync extends MPAbstractModifier {
	/**
	 * Registered for CallBehaviorAction.behavior, the only feature that set() handles.
	 */
	public static class CallBehaviorActionBehavior extends
			MPMAcvtivityParameterSync {

		public CallBehaviorActionBehavior(MPBaseAdapter argSVC)
				throws MPException {
			super(argSVC);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return M2Element.CallBehaviorAction$behavior;
		}

	}

	/**
	 * Registered for Behavior.ownedParameter, which add() passes to syncParameter with no caller.
	 */
	public static class BehaviorOwnedParameter extends
			MPMAcvtivityParameterSync {

		public BehaviorOwnedParameter(MPBaseAdapter argSVC) throws MPException {
			super(argSVC);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return M2Element.Behavior$ownedParameter;
		}

	}

	/**
	 * Registered for InvocationAction.argument, which add() passes to syncArgument.
	 */
	public static class InvocationActionArgument extends
			MPMAcvtivityParameterSync {

		public InvocationActionArgument(MPBaseAdapter argSVC)
				throws MPException {
			super(argSVC);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return M2Element.InvocationAction$argument;
		}

	}

	/**
	 * Registered for CallAction.result, which add() also routes to syncArgument.
	 */
	public static class CallActionResult extends MPMAcvtivityParameterSync {

		public CallActionResult(MPBaseAdapter argSVC) throws MPException {
			super(argSVC);
		}

		@Override
		public EModelElement getModificationCriteria() {
			return M2Element.CallAction$result;
		}

	}

	public MPMAcvtivityParameterSync(MPBaseAdapter argSVC) throws MPException {
		super(argSVC);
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
		// The feature check comes after doSet, so an unsupported feature is already written when
		// the exception is thrown.
		if (feature.equals(M2Element.CallBehaviorAction$behavior)) {
			syncBehavior(eObj, value);
		} else {
			throw new UnsupportedOperationException("feature "
					+ feature.getName() + " is not supported yet");
		}
	}

	private void syncBehavior(EObject obj, Object value)
			throws MPAccessException, MPInvalidException {
		// The action must be a CallBehaviorAction and the new value a Behavior or null; anything
		// else is rejected after doSet has run.
		if (!(Util.isInstanceOf(obj, M2Element.CallBehaviorAction) && (value == null || Util.isInstanceOf(
				value, M2Element.Behavior)))) {
			throw new MPInvalidException("Invalid for CALL_BEHAVIOR_ACTION__BEHAVIOR "
					+ value);
		}
		// Old pins are cleared directly on the EObject so that only pins for the new behavior's
		// parameters remain once the loop below has run.
		obj.eUnset(M2Element.InvocationAction$argument);
		obj.eUnset(M2Element.CallAction$result);
		obj.eSet(M2Element.CallBehaviorAction$behavior, value);

		List<EObject> params = Util.getEList((EObject) value,
				M2Element.Behavior$ownedParameter);
		// Each owned parameter is run through syncParameter, which adds pins to this action
		// alone.
		for (EObject parameter : params) {
			// Passing the action as caller restricts pin creation to this one action instead of
			// every action that calls the behavior.
			syncParameter((EObject) value, parameter, obj);
		}
	}

	/**
	 * Adds the parameter's pins to the calling action given, or to every action listed in the
	 * behavior's _callBehaviorActionOfBehavior when it is null.
	 */
	private void syncParameter(EObject obj, Object value, EObject caller)
			throws MPAccessException, MPInvalidException {
		if (!(Util.isInstanceOf(obj, M2Element.Behavior) && Util.isInstanceOf(value,
				M2Element.Parameter))) {
			throw new MPInvalidException("Invalid for BEHAVIOR__OWNED_PARAMETER "
					+ value);
		}

		EObject parameter = (EObject) value;
		Enumerator direction = (Enumerator) parameter
				.eGet(M2Element.Parameter$direction);
		// Example: "inout" sets both addIn and addOut, so each action gets one InputPin and one
		// OutputPin. "return" sets only addOut. A direction that matches none of the four literals
		// adds no pins.
		boolean addIn = direction == M2Element.ParameterDirectionKind
				.getEEnumLiteral("in").getInstance()
				|| direction == M2Element.ParameterDirectionKind
						.getEEnumLiteral("inout").getInstance();
		boolean addOut = direction == M2Element.ParameterDirectionKind
				.getEEnumLiteral("out").getInstance()
				|| direction == M2Element.ParameterDirectionKind
						.getEEnumLiteral("inout").getInstance()
				|| direction == M2Element.ParameterDirectionKind
						.getEEnumLiteral("return").getInstance();
		String name = (String) parameter.eGet(M2Element.NamedElement$name);

		List<EObject> actions = caller != null ? List.of(caller) : Util.getEList(obj,
				M2Element.Behavior$_callBehaviorActionOfBehavior);
		// Each pin is new and takes the parameter's name. No existing pins are checked, so syncing
		// the same parameter twice adds its pins twice.
		for (EObject action : actions) {
			if (addIn) {
				EObject pin = Util.instantiateEClass(M2Element.InputPin);
				pin.eSet(M2Element.NamedElement$name, name);
				doAdd(action, M2Element.InvocationAction$argument, pin, -1);
			}
			if (addOut) {
				EObject pin = Util.instantiateEClass(M2Element.OutputPin);
				pin.eSet(M2Element.NamedElement$name, name);
				doAdd(action, M2Element.CallAction$result, pin, -1);
			}
		}

		// Parameter nodes exist only for activities, so any other Behavior stops once its pins are
		// added.
		if (!Util.isInstanceOf(obj, M2Element.Activity)) {
			return;
		}
		List<EObject> apns = Util.getEList(parameter,
				M2Element.Parameter$_activityParameterNodeOfParameter);

		// Nodes are created only when the parameter has none yet. This keeps a repeated sync from
		// adding more nodes.
		if (apns.isEmpty()) {
			EObject node = Util.instantiateEClass(M2Element.ActivityParameterNode);
			node.eSet(M2Element.NamedElement$name, name);
			node.eSet(M2Element.ActivityParameterNode$parameter, parameter);
			doAdd(obj, M2Element.Activity$node, node);

			// An inout parameter gets a second node, with the same name and bound to the same
			// parameter.
			if (direction == M2Element.ParameterDirectionKind.getEEnumLiteral(
					"inout").getInstance()) {
				node = Util.instantiateEClass(M2Element.ActivityParameterNode);
				node.eSet(M2Element.NamedElement$name, name);
				node.eSet(M2Element.ActivityParameterNode$parameter, parameter);
				doAdd(obj, M2Element.Activity$node, node);
			}
		}
	}

	@Override
	public void add(EObject eObj, EStructuralFeature feature, Object value,
			int index) throws MPException {
		doAdd(eObj, feature, value, index);
		// Argument and result pins take the same path. syncArgument decides the new parameter's
		// direction from the pin's type, not from the feature.
		if (feature.equals(M2Element.InvocationAction$argument)) {
			syncArgument(eObj, value);
		} else if (feature.equals(M2Element.CallAction$result)) {
			syncArgument(eObj, value);
		} else if (feature.equals(M2Element.Behavior$ownedParameter)) {
			syncParameter(eObj, value, null);
		} else {
			throw new UnsupportedOperationException("feature "
					+ feature.getName() + " is not supported yet");
		}
	}

	private void syncArgument(EObject obj, Object value)
			throws MPAccessException, MPInvalidException {
		if (!(Util.isInstanceOf(obj, M2Element.InvocationAction) && Util.isInstanceOf(
				value, M2Element.Pin))) {
			throw new MPInvalidException("Invalid for INVOCATION_ACTION__ARGUMENT "
					+ value);
		}

		// Other invocation actions are only validated, since they have no behavior to update.
		if (!Util.isInstanceOf(obj, M2Element.CallBehaviorAction)) {
			return;
		}
		EObject behavior = (EObject) obj
				.eGet(M2Element.CallBehaviorAction$behavior);
		EObject pin = (EObject) value;
		if (behavior == null) {
			return;
		}
		String name = (String) pin.eGet(M2Element.NamedElement$name);
		EObject parameter = Util.instantiateEClass(M2Element.Parameter);
		parameter.eSet(M2Element.NamedElement$name, name);
		// Only an InputPin gives direction "in". Any other Pin, such as an OutputPin, gives "out",
		// so an inout parameter is never created here.
		if (Util.isInstanceOf(value, M2Element.InputPin)) {
			parameter.eSet(M2Element.Parameter$direction,
					M2Element.ParameterDirectionKind.getEEnumLiteral("in")
							.getInstance());
		} else {
			parameter.eSet(M2Element.Parameter$direction,
					M2Element.ParameterDirectionKind.getEEnumLiteral("out")
							.getInstance());
		}
		// The parameter is added with doAdd rather than this class's add, so this method does not
		// itself run syncParameter and create more pins.
		doAdd(behavior, M2Element.Behavior$ownedParameter, parameter);

		if (!Util.isInstanceOf(behavior, M2Element.Activity)) {
			return;
		}
		// The new parameter has no nodes yet, so exactly one node is added to the activity and
		// then bound to the parameter.
		EObject node = Util.instantiateEClass(M2Element.ActivityParameterNode);
		node.eSet(M2Element.NamedElement$name, name);
		doAdd(behavior, M2Element.Activity$node, node);
		doSet(node, M2Element.ActivityParameterNode$parameter, parameter, null);
	}
}
