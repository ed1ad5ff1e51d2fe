/*
 * Reads and edits object flows between activity nodes as one feature: get lists the nodes reached
 * by a node's object flows, add creates an ObjectFlow between two nodes, and remove deletes the
 * flows from one node to another. Call actions send flows from result OutputPins and invocation
 * actions take them on argument InputPins. add creates and names these pins when needed, while get
 * and remove look through them to the owning actions. Elements that are read or created are
 * registered with MPANM_ActivityEdge notification modifiers through the private monitor helpers.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMActivityObjectFlow extends MPAbstractModifier
{
    
    public MPMActivityObjectFlow( MPBaseAdapter theAdapter ) throws MPException
    {
        super( theAdapter );
    }
    
    /**
     * Returns the nodes reached by the outgoing object flows of the given node,
     * including flows leaving the result pins of a CallAction.
     * An InputPin target is reported as the action that owns it.
     */
    @Override
    public Object get( EObject eObj, EStructuralFeature feature )
            throws MPException
    {
        // incorrect container
        if (!Util.isInstanceOf(eObj, M2Element.ActivityNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + eObj);
        }

        // Flows leaving a CallAction's result pins are collected first and the node's own outgoing
        // flows after them, so result-pin flows come first in the returned list.
        List<EObject> flowsToTarget = new BasicEList<EObject>();
        // For CallActions, the result pins are the sources of the outgoing flows
        if (Util.isInstanceOf(eObj, M2Element.CallAction))
        {
            List<EObject> results = Util.getEList(eObj, M2Element.CallAction$result);
            for (EObject result : results)
            {
                // result.eContainer() is the call action itself, so the same action is registered
                // once for each of its result pins.
                monitorCallActionResultNM(result.eContainer());
                List<EObject> outgoingFlows = Util.getEList(result, M2Element.ActivityNode$outgoing);
                flowsToTarget.addAll(outgoingFlows);
            }
        }

        // the outgoing flows of the node itself
        List<EObject> eList = Util.getEList(eObj, M2Element.ActivityNode$outgoing);
        flowsToTarget.addAll(eList);

        List<EObject> flowTargets = new BasicEList<EObject>();


        // collect the targets of the object flows
        for (EObject out : flowsToTarget)
        {      
            // Edges that are not ObjectFlows, such as control flows, are skipped and add nothing
            // to the result.
            if (Util.isInstanceOf(out, M2Element.ObjectFlow))
            {
                monitorActivityEdge(out);
                EObject target = (EObject) out.eGet(M2Element.ActivityEdge$target);

                // return the action owning an InputPin instead of the pin itself
                if (Util.isInstanceOf(target, M2Element.InputPin))
                {
                    monitorInvocationActionArgumentNM(target.eContainer());
                    // If two flows enter two argument pins of the same action, that action is
                    // added twice, because no duplicate check is made.
                    flowTargets.add(target.eContainer());
                }
                else if (Util.isInstanceOf(target, M2Element.ActivityNode))
                {
                    // A target that is neither an InputPin nor an ActivityNode is silently
                    // dropped.
                    flowTargets.add(target);
                }
            }
        }

        return flowTargets;
    }

    private void monitorActivity(EObject activity)
    {
        addNotificationModifier(activity, MPANM_ActivityEdge.activityEdgeNM);
    }

    private void monitorActivityEdge(EObject eObj)
    {
        addNotificationModifier(eObj, MPANM_ActivityEdge.activityEdgeSourceNM);
        addNotificationModifier(eObj, MPANM_ActivityEdge.activityEdgeTargetNM);
    }

    private void monitorCallActionResultNM(EObject eObj)
    {
        addNotificationModifier(eObj, MPANM_ActivityEdge.callActionResultNM);
    }

    private void monitorInvocationActionArgumentNM(EObject eObj)
    {
        addNotificationModifier(eObj, MPANM_ActivityEdge.invocationActionArgumentNM);
    }

    /**
     * The direction literals are looked up by name once, when the class loads, and compared with
     * Enumerator.equals against a Parameter's direction.
     */
    private static final EEnum directionEnum = M2Element.ParameterDirectionKind;
    private static final Enumerator PARAMETER_IN = directionEnum.getEEnumLiteral("in").getInstance();
    private static final Enumerator PARAMETER_INOUT = directionEnum.getEEnumLiteral("inout").getInstance();
    private static final Enumerator PARAMETER_OUT = directionEnum.getEEnumLiteral("out").getInstance();
    private static final Enumerator PARAMETER_RETURN = directionEnum.getEEnumLiteral("return").getInstance();

    /**
     * Returns true for invocation actions, input pins, control nodes, object nodes and accept
     * event actions. ActivityParameterNodes are tested first by their parameter's direction, so
     * the general ObjectNode branch never reaches them.
     */
    private boolean canAcceptIncomingFlow(EObject target)
    {
        if (Util.isInstanceOf(target, M2Element.InvocationAction) || Util.isInstanceOf(target, M2Element.InputPin))
        {
            return true;
        }
        else if (Util.isInstanceOf(target, M2Element.ActivityParameterNode))
        {
            EObject param = (EObject) target.eGet(M2Element.ActivityParameterNode$parameter);
            Enumerator direction = (Enumerator) param.eGet(M2Element.Parameter$direction);
            if (PARAMETER_OUT.equals(direction) || PARAMETER_RETURN.equals(direction))
            {
                return true;
            }
            else if (PARAMETER_INOUT.equals(direction))
            {
                // An inout parameter node takes an incoming flow only while it has no outgoing
                // edges. With one outgoing flow this returns false.
                return Util.getEList(target, M2Element.ActivityNode$outgoing).isEmpty();
            }
        }
        else if (Util.isInstanceOf(target, M2Element.ControlNode) || Util.isInstanceOf(target, M2Element.ObjectNode)
            || Util.isInstanceOf(target, M2Element.AcceptEventAction))
        {
            return true;
        }
        // Reached by parameter nodes whose direction is in, and by any node that matches none of
        // the kinds above.
        return false;
    }

    /**
     * Each pattern matches the bare name or the name followed by digits only. Group 1 holds the
     * digit suffix, which is empty for the bare name.
     */
    private static final Pattern inputPinNameRegex = Pattern.compile("^input([0-9]*)$");
    private static final Pattern outputPinNameRegex = Pattern.compile("^output([0-9]*)$");

    @Override
    public void add( EObject owner, EStructuralFeature feature, Object object, int index ) throws MPException
    {
        // Only proceed with correct nodes & edges
        if (!(Util.isInstanceOf(owner, M2Element.InitialNode)) && !(Util.isInstanceOf(object, M2Element.InitialNode)))
        {
            // Final nodes can only end a flow, so they are rejected as the owner, which is the
            // source side.
            if (!(Util.isInstanceOf(owner, M2Element.ActivityNode)) || Util.isInstanceOf(owner, M2Element.FinalNode))
            {
                throw new MPInvalidException("Invalid feature: " + feature + " for:" + owner);
            }
            if (!(Util.isInstanceOf(object, M2Element.ActivityNode)))
            {
                throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
            }

            if (!canAcceptIncomingFlow((EObject) object))
            {
                throw new MPInvalidException( object + " cannot accept an incoming object flow");
            }

            // the activity owning the flow
            EObject activity = null;
            // The flow is only created here. It is not placed in the activity until doAdd further
            // down, after all checks have passed.
            EObject flowUML = Util.instantiateEClass(M2Element.ObjectFlow);

            EObject source = null;
            EObject target = null;

            // When the owner is an ObjectNode, the flow goes straight to the invocation action.
            // Otherwise a fresh argument pin becomes the target.
            if (Util.isInstanceOf(object, M2Element.InvocationAction) && !Util.isInstanceOf(owner, M2Element.ObjectNode))
            {// if target is an action, create a new argument InputPin and use it as the target
                target = Util.instantiateEClass(M2Element.InputPin);
                EObject invocationAction = (EObject) object;
                activity = (EObject) invocationAction.eGet(M2Element.ActivityNode$activity);
                // An index of -1 appends the new pin after any existing arguments, so the pin list
                // read below already contains it.
                adapter.add(invocationAction, M2Element.InvocationAction$argument, target, -1);

                monitorInvocationActionArgumentNM(invocationAction);

                List<EObject> pins = Util.getEList(invocationAction, M2Element.InvocationAction$argument);
                
                List<Matcher> taken = pins.stream().map(pin -> pin.eGet(M2Element.NamedElement$name).toString())
                        .map(name -> inputPinNameRegex.matcher(name)).filter(Matcher::find).collect(Collectors.toList());
                
                // Only numbered names contribute ids. A bare "input" is counted in taken but gives
                // no id.
                List<Integer> ids = taken.stream().map(m -> m.group(1))
                        .filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());

                Collections.sort(ids, Collections.reverseOrder(Integer::compare));

                // Worked example: existing pins "input" and "input2" give ids [2], and the new
                // name is "input3". Pins with only "input" give "input1". With no matching names
                // the new pin is called "input".
                String name = "input";
                if (ids.isEmpty() && !taken.isEmpty())
                {
                    name += "1";
                }

                if (!ids.isEmpty())
                {
                    name += ids.get(0) + 1;
                }

                EObject namedElement = target;

                // A call behavior action with a behavior gets the name on the pin's syncElement
                // instead of on the pin itself.
                if (Util.isInstanceOf(invocationAction, M2Element.CallBehaviorAction)
                        && invocationAction.eGet(M2Element.CallBehaviorAction$behavior) != null)
                {
                    // for a call behavior action, name the synchronized element of the pin
                    namedElement = (EObject) target.eGet(M2Element.Element$syncElement);
                }
                // the synchronized element may be missing
                namedElement = namedElement == null ? target : namedElement;
                adapter.set(namedElement, M2Element.NamedElement$name, name); // this sets input, input1, input2 etc.

            }
            else
            {
                target = (EObject) object;
                activity = (EObject) target.eGet(M2Element.ActivityNode$activity);
            }

            // When the target is an ObjectNode, the call action itself is the source. Otherwise a
            // new result pin is created and the flow leaves from that pin.
            if (Util.isInstanceOf(owner, M2Element.CallAction) && !Util.isInstanceOf(object, M2Element.ObjectNode))
            {
                source = Util.instantiateEClass(M2Element.OutputPin);
                EObject callAction = owner;

                activity = (EObject) callAction.eGet(M2Element.ActivityNode$activity);
                adapter.add(callAction, M2Element.CallAction$result, source, -1);

                monitorCallActionResultNM(callAction);

                List<EObject> pins = Util.getEList(callAction, M2Element.CallAction$result);

                List<Matcher> taken = pins.stream().map(pin -> pin.eGet(M2Element.NamedElement$name).toString())
                        .map(name -> outputPinNameRegex.matcher(name)).filter(Matcher::find).collect(Collectors.toList());
                
                List<Integer> ids = taken.stream().map(m -> m.group(1))
                        .filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());

                Collections.sort(ids, Collections.reverseOrder(Integer::compare));

                // Uses the same naming scheme as for input pins. For example, results "output" and
                // "output1" give the new pin the name "output2".
                String name = "output";
                if (ids.isEmpty() && !taken.isEmpty())
                {
                    name += "1";
                }

                if (!ids.isEmpty())
                {
                    name += ids.get(0) + 1;
                }

                EObject namedElement = source;

                if (Util.isInstanceOf(callAction, M2Element.CallBehaviorAction)
                        && callAction.eGet(M2Element.CallBehaviorAction$behavior) != null)
                {
                    // for a call behavior action, name the synchronized element of the pin
                    namedElement = (EObject) source.eGet(M2Element.Element$syncElement);
                }
                // the synchronized element may be missing
                namedElement = namedElement == null ? source : namedElement;
                adapter.set(namedElement, M2Element.NamedElement$name, name);
            }
            else
            {
                source = owner;
                // An ObjectNode's activity is taken from its containment parent instead of from
                // its ActivityNode$activity feature.
                if (Util.isInstanceOf(owner, M2Element.ObjectNode))
                {
                    activity = owner.eContainer();
                }
                else
                {
                    activity = (EObject) owner.eGet(M2Element.ActivityNode$activity);
                }
            }

            // source and target must belong to the same activity
            if (activity == null || !activity.equals(((EObject) object).eGet(M2Element.ActivityNode$activity)))
            {
                // Both source branches always set activity last, so the check compares the source
                // side's activity with the object's own activity. A null source activity also
                // fails.
                throw new MPInvalidException("MapleMBSE cannot create a objectflow between " + owner.eGet(M2Element.NamedElement$name) + " and  " + ((EObject) object).eGet(M2Element.NamedElement$name) + " because they have different owners");
            }

            // The flow joins the activity's edges before its ends are set, so the ends are set on
            // a flow that is already contained.
            doAdd(activity, M2Element.Activity$edge, flowUML);

            // make connection from activitynode to flow
            doSet(flowUML, M2Element.ActivityEdge$target, target, null);
            doSet(flowUML, M2Element.ActivityEdge$source, source, null);

            // The activity and the new flow are registered last, once the edge is complete.
            monitorActivity(activity);
            monitorActivityEdge(flowUML);
        } // correct flow
        else
        {
            // Reached only when either end is an InitialNode.
            throw new MPInvalidException("Invalid feature: " + feature);
        }
    }

    @Override
    public void remove( EObject owner, EStructuralFeature feature, Object object ) throws MPException
    {
        // fail conditions
        if (!(Util.isInstanceOf(owner, M2Element.ActivityNode)))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + owner);
        }
        if (!(Util.isInstanceOf(object, M2Element.ActivityNode)))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
        }

        // Matches are gathered first and deleted afterwards, so the lists being scanned are never
        // changed while iterating.
        List<EObject> flowsToDelete = new ArrayList<EObject>();

        // The outgoing list is copied before result-pin flows are appended to it, which leaves the
        // model's own list untouched.
        List<EObject> flows = new ArrayList<EObject>(Util.getEList(owner, M2Element.ActivityNode$outgoing));
        // For a call action, the flows leaving its result pins are examined too.
        if (Util.isInstanceOf(owner, M2Element.CallAction))
        {
            // get the CallAction outputPin - there can be more than one.
            List<EObject> results = Util.getEList(owner, M2Element.CallAction$result);
            for (EObject result : results)
            {
                flows.addAll(Util.getEList(result, M2Element.ActivityNode$outgoing));
            }
        }
        for (EObject flow : flows)
        {
            EObject target = (EObject) flow.eGet(M2Element.ActivityEdge$target);

            // A flow into an argument pin counts as a flow to the pin's owner, mirroring get. For
            // example, a flow to pin input1 of action B is deleted when object is B.
            if (Util.isInstanceOf(target, M2Element.InputPin))
            {
                EObject targetContainer = target.eContainer();
                if (targetContainer.equals(object))
                {
                    flowsToDelete.add(flow);
                }
            }
            else
            {
                if (object.equals(flow.eGet(M2Element.ActivityEdge$target)))
                {
                    flowsToDelete.add(flow);
                }
            }
        }

        EObject[] delete = new EObject[flowsToDelete.size()];
        delete = flowsToDelete.toArray(delete);
        for (int i = 0; i < delete.length; i++)
        {
            // Each matching flow is deleted through the adapter, not merely unlinked from its
            // ends.
            adapter.delete(delete[i]);
        }
        
    }

    /**
     * Unlike the other modifiers, the criterion here is an element from TwcPackage and not a UML
     * feature from M2Element.
     */
    @Override
    public EModelElement getModificationCriteria()
    {
        return TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow();
    }
}
