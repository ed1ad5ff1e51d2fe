/*
 * Three notification modifiers keep a Twc VertexTransition link from each transition's source
 * vertex to its target. RegionTransitionNM fires when a region's transition list changes. For each
 * transition it sees, it installs the source and target modifiers on it, then sends the
 * source-to-target link. TransitionSourceNM and TransitionTargetNM fire when a transition's source
 * or target changes. Each reads the opposite end from the transition and sends the same link with
 * the add/remove flag. No link is sent unless both ends are present.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.MPNotificationReceiver;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_Transition extends MPAbstractNotificationModifier
    implements MPNotificationReceiver
{
    public static final MPNotificationModifier regionTransitionNM = new RegionTransitionNM(); ///!< Monitors changes to a regions transitions
    public static final MPNotificationModifier transitionSourceNM = new TransitionSourceNM(); ///!< Monitors changes to a transitions source
    public static final MPNotificationModifier transitionTargetNM = new TransitionTargetNM(); ///!< Monitors changes to a transitions target


    /**
     * Private, so only the nested classes here can extend it, and they in turn are only built for
     * the three shared instances.
     */
    private MPANM_Transition(EStructuralFeature actualFeature)
    {
        super(actualFeature);
    }

    public static class RegionTransitionNM extends MPANM_Transition
    {
        private RegionTransitionNM()
        {
            super(M2Element.Region$transition);
        }

        /**
         * Here o is the transition added to or removed from the region.
         */
        protected void changed(Object o, Notification msg, boolean set)
        {
            if(!Util.isInstanceOf(o, M2Element.Transition))
            {
                return;
            }

            // install other notification modifiers
            Util.addNotificationModifier(o, transitionSourceNM);
            Util.addNotificationModifier(o, transitionTargetNM);

            final EObject transition = (EObject) o;
            final EObject source = (EObject) transition.eGet(M2Element.Transition$source);
            final EObject target = (EObject) transition.eGet(M2Element.Transition$target);

            // A transition lacking either end produces no VertexTransition update.
            if((source != null) && (target != null))
            {
                send(source, TwcPackage.eINSTANCE.getTwcClass_VertexTransition(), target, set);
            }
        }
    }

    public static class TransitionSourceNM extends MPANM_Transition
    {
        private TransitionSourceNM()
        {
            super(M2Element.Transition$source);
        }

        /**
         * Here o is the vertex set as, or removed from, the transition's source; the target is
         * read from the transition itself.
         */
        protected void changed(Object o, Notification msg, boolean set)
        {
            Object notifier = msg.getNotifier();

            if(!Util.isInstanceOf(o, M2Element.Vertex))
            {
                return;
            }

            if(!Util.isInstanceOf(notifier, M2Element.Transition))
            {
                return;
            }

            final EObject source = (EObject) o;
            final EObject transition = (EObject) notifier;
            final EObject target = (EObject) transition.eGet(M2Element.Transition$target);

            if((source != null) && (target != null))
            {
                send(source, TwcPackage.eINSTANCE.getTwcClass_VertexTransition(), target, set);
            }
        }
    }

    public static class TransitionTargetNM extends MPANM_Transition
    {
        private TransitionTargetNM()
        {
            super(M2Element.Transition$target);
        }

        /**
         * Mirrors TransitionSourceNM, with o as the target vertex and the source read from the
         * transition.
         */
        protected void changed(Object o, Notification msg, boolean set)
        {
            Object notifier = msg.getNotifier();

            if(!Util.isInstanceOf(o, M2Element.Vertex))
            {
                return;
            }

            if(!Util.isInstanceOf(notifier, M2Element.Transition))
            {
                return;
            }

            final EObject target = (EObject) o;
            final EObject transition = (EObject) notifier;
            final EObject source = (EObject) transition.eGet(M2Element.Transition$source);

            if((source != null) && (target != null))
            {
                send(source, TwcPackage.eINSTANCE.getTwcClass_VertexTransition(), target, set);
            }
        }
    }
}
