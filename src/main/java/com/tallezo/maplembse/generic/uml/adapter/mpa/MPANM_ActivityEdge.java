/*
 * Turns UML activity edge changes into derived flow links on TwcClass features. Each edge yields a
 * link from its source node to its target node, using ActivityControlFlow by default and
 * ActivityObjectFlow for object flows, where a pin end is replaced by the action that contains it.
 * Five singleton modifiers each watch one UML feature: an activity's edges, an edge's source or
 * target, an invocation action's arguments and a call action's results. The activity-edge modifier
 * also attaches the source and target modifiers to each edge it sees, so later re-pointing of an
 * end is reported too. Every link goes to send with the add-or-remove flag of the change.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_ActivityEdge extends MPAbstractNotificationModifier
{

	/**
	 * Shared instances of the five modifiers; the activity-edge modifier attaches
	 * activityEdgeSourceNM and activityEdgeTargetNM to edges at run time, so all of them are
	 * reached through these fields.
	 */
	public static final MPNotificationModifier activityEdgeNM = new Activity_ActivityEdgeNM();
	public static final MPNotificationModifier activityEdgeSourceNM = new ActivityEdgeSourceNM();
	public static final MPNotificationModifier activityEdgeTargetNM = new ActivityEdgeTargetNM();
	public static final MPNotificationModifier invocationActionArgumentNM = new InvocationActionArgumentNM();
	public static final MPNotificationModifier callActionResultNM = new CallActionResultNM();

	public static class Activity_ActivityEdgeNM extends MPANM_ActivityEdge
	{
		private Activity_ActivityEdgeNM()
		{
			super(M2Element.Activity$edge);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			EObject edge = (EObject) obj;
			Object notifier = msg.getNotifier();
			// Non-edge values are ignored. The source and target modifiers are attached before the
			// Activity check, so an edge is tracked even when the notifier is not an Activity.
			if (!Util.isInstanceOf(obj, M2Element.ActivityEdge))
				return;
			Util.addNotificationModifier(obj, activityEdgeSourceNM);
			Util.addNotificationModifier(obj, activityEdgeTargetNM);
			if (!Util.isInstanceOf(notifier, M2Element.Activity))
				return;
			EObject source = (EObject) edge.eGet(M2Element.ActivityEdge$source);
			EObject target = (EObject) edge.eGet(M2Element.ActivityEdge$target);
			// Example: a control flow from action A to action B sends (A, ActivityControlFlow, B);
			// an object flow from output pin P owned by A to input pin Q owned by B sends (A,
			// ActivityObjectFlow, B).
			EReference feature = TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
			if (Util.isInstanceOf(edge, M2Element.ObjectFlow))
			{
				// object flows attached to pins are attributed to the actions owning the pins
				feature = TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow();
				if (Util.isInstanceOf(source, M2Element.OutputPin))
					source = source.eContainer();
				if (Util.isInstanceOf(target, M2Element.InputPin))
					target = target.eContainer();
			}
			// A missing end, or a pin with no container, leaves no link to report.
			if (edge == null || source == null || target == null)
				return;
			send(source, feature, target, isAdded);
		}
	}

	public static class ActivityEdgeSourceNM extends MPANM_ActivityEdge
	{
		private ActivityEdgeSourceNM()
		{
			super(M2Element.ActivityEdge$source);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// Here obj is the node just set as the edge's source and the notifier is the edge, so
			// the target is read from the edge's current state.
			Object notifier = msg.getNotifier();
			if (!Util.isInstanceOf(obj, M2Element.ActivityNode))
				return;
			if (!Util.isInstanceOf(notifier, M2Element.ActivityEdge))
				return;
			EObject edge = (EObject) notifier;
			EObject source = (EObject) obj;
			EObject target = (EObject) edge.eGet(M2Element.ActivityEdge$target);
			EReference metaFeature = TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
			if (Util.isInstanceOf(edge, M2Element.ObjectFlow))
			{
				metaFeature = TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow();
				if (Util.isInstanceOf(source, M2Element.OutputPin))
					source = source.eContainer();
				if (Util.isInstanceOf(target, M2Element.InputPin))
					target = target.eContainer();
			}
			// An edge whose other end is still unset yields nothing; once both ends are set, the
			// modifier for the end set last finds both and sends the link.
			if (source == null || target == null)
				return;
			send(source, metaFeature, target, isAdded);
		}
	}

	public static class ActivityEdgeTargetNM extends MPANM_ActivityEdge
	{
		private ActivityEdgeTargetNM()
		{
			super(M2Element.ActivityEdge$target);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// Mirror of the source modifier: obj is the new target, and the source is read from
			// the edge.
			Object notifier = msg.getNotifier();
			if (!Util.isInstanceOf(obj, M2Element.ActivityNode))
				return;
			if (!Util.isInstanceOf(notifier, M2Element.ActivityEdge))
				return;
			EObject edge = (EObject) notifier;
			EObject target = (EObject) obj;
			EObject source = (EObject) edge.eGet(M2Element.ActivityEdge$source);
			EReference metaFeature = TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
			if (Util.isInstanceOf(edge, M2Element.ObjectFlow))
			{
				metaFeature = TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow();
				if (Util.isInstanceOf(source, M2Element.OutputPin))
					source = source.eContainer();
				if (Util.isInstanceOf(target, M2Element.InputPin))
					target = target.eContainer();
			}
			if (source == null || target == null)
				return;
			send(source, metaFeature, target, isAdded);
		}
	}

	public static class InvocationActionArgumentNM extends MPANM_ActivityEdge
	{
		protected InvocationActionArgumentNM()
		{
			super(M2Element.InvocationAction$argument);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// The notifier is the invocation action gaining or losing the pin, and it becomes the
			// link target because argument pins stand for their owning action.
			if (!Util.isInstanceOf(obj, M2Element.InputPin))
				return;
			EObject pin = (EObject) obj;
			EObject target = (EObject) msg.getNotifier();
			BasicEList<EObject> sources = new BasicEList<EObject>();
			List<EObject> incomingEdges = Util.getEList(pin, M2Element.ActivityNode$incoming);
			// Only object flows count, and each output-pin source is replaced by its action. So an
			// object flow from a pin of action A into this argument sends (A, ActivityObjectFlow,
			// invoking action).
			for (EObject edge : incomingEdges)
			{
				if (!Util.isInstanceOf(edge, M2Element.ObjectFlow))
					continue;
				EObject source = (EObject) edge.eGet(M2Element.ActivityEdge$source);
				if (Util.isInstanceOf(source, M2Element.OutputPin))
					source = source.eContainer();
				if (source != null)
					sources.add(source);
			}
			for (EObject source : sources)
				send(source, TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow(), target, isAdded);
		}
	}

	public static class CallActionResultNM extends MPANM_ActivityEdge
	{
		protected CallActionResultNM()
		{
			super(M2Element.CallAction$result);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// The notifier is the call action gaining or losing the result pin, and it is the
			// source of every link sent here.
			if (!Util.isInstanceOf(obj, M2Element.OutputPin))
				return;
			EObject outputPin = (EObject) obj;
			EObject source = (EObject) msg.getNotifier();
			BasicEList<EObject> targets = new BasicEList<EObject>();
			List<EObject> outgoingEdges = Util.getEList(outputPin, M2Element.ActivityNode$outgoing);
			// Every outgoing edge of the pin is used, with input-pin targets replaced by their
			// owning action; null targets are dropped.
			for (EObject edge : outgoingEdges)
			{
				EObject target = (EObject) edge.eGet(M2Element.ActivityEdge$target);
				if (Util.isInstanceOf(target, M2Element.InputPin))
					target = target.eContainer();
				if (target != null)
					targets.add(target);
			}
			for (EObject target : targets)
				send(source, TwcPackage.eINSTANCE.getTwcClass_ActivityObjectFlow(), target, isAdded);
		}
	}

	/**
	 * Each subclass passes the UML feature it watches.
	 */
	protected MPANM_ActivityEdge(EStructuralFeature actualFeature)
	{
		super(actualFeature);
	}

}
