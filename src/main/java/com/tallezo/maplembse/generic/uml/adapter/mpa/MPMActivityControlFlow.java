/*
 * Serves the Twc ActivityControlFlow feature of activity nodes: the nodes reached through the
 * node's outgoing ControlFlow edges. get reads that list, add creates a new ControlFlow edge
 * inside the activity both nodes share, and remove deletes the first matching edge through the
 * adapter. Each edge read or created is passed to monitorEdge, so later edits to the edge's ends
 * are tracked by the ActivityEdge modifiers.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMActivityControlFlow extends MPAbstractModifier
{
    public MPMActivityControlFlow(MPBaseAdapter adapter) throws MPException
    {
        super(adapter);
    }

    /**
     * Builds a new list on each call. Outgoing edges that are not ControlFlows, or that have no
     * target, are skipped. A target reached by two control flows appears twice.
     */
    public Object get(EObject object, EStructuralFeature feature) throws MPException
    {
        if(!Util.isInstanceOf(object, M2Element.ActivityNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
        }

        EList<EObject> results = new BasicEList<EObject>();

        List<EObject> edges = Util.getEList(object, M2Element.ActivityNode$outgoing);

        for(EObject edge : edges)
        {
            if(!Util.isInstanceOf(edge, M2Element.ControlFlow))
            {
                continue;
            }

            EObject target = (EObject) edge.eGet(M2Element.ActivityEdge$target);

            if(target == null)
            {
                continue;
            }

            results.add(target);
            // Monitoring is attached during every read, so each edge this method reports is
            // tracked.
            monitorEdge(edge);
        }

        return results;
    }

    @Override
    public void add(EObject object, EStructuralFeature feature, Object childObject, int index)
            throws MPException
    {
        // A final node cannot be a source, and an initial node cannot be a target; both cases
        // raise MPInvalidException.
        if(!Util.isInstanceOf(object, M2Element.ActivityNode) ||
                Util.isInstanceOf(object, M2Element.FinalNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
        }

        if(!Util.isInstanceOf(childObject, M2Element.ActivityNode) ||
                Util.isInstanceOf(childObject, M2Element.InitialNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + childObject);
        }

        EObject source = object;
        EObject target = (EObject) childObject;

        EObject sourceParent = (EObject) source.eGet(M2Element.ActivityNode$activity);
        EObject targetParent = (EObject) target.eGet(M2Element.ActivityNode$activity);

        // Both nodes must share one activity, because the new edge is stored in that activity's
        // edge list; a source outside any activity is refused too.
        if(sourceParent == null || !sourceParent.equals(targetParent))
        {
            throw new MPInvalidException("MapleMBSE cannot create a controlfow between " + source.eGet(M2Element.NamedElement$name) +
                    " and " + target.eGet(M2Element.NamedElement$name) + " because they have different owners");
        }

        // The edge's source and target are set before the edge is added to the activity's edge
        // list.
        EObject edge = Util.instantiateEClass(M2Element.ControlFlow);

        doSet(edge, M2Element.ActivityEdge$source, source, null);
        doSet(edge, M2Element.ActivityEdge$target, target, null);

        doAdd(sourceParent, M2Element.Activity$edge, edge);

        // The edge already sits in the activity here, so monitorEdge also installs the owner
        // modifier.
        monitorEdge(edge);
    }

    @Override
    public void remove(EObject object, EStructuralFeature feature, Object childObject) throws MPException
    {
        if(!Util.isInstanceOf(object, M2Element.ActivityNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
        }

        if(!Util.isInstanceOf(childObject, M2Element.ActivityNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + childObject);
        }

        final EObject source = object;
        final EObject target = (EObject) childObject;

        EObject edge = null;

        List<EObject> edges = Util.getEList(source, M2Element.ActivityNode$outgoing);

        for(EObject sourceEdge : edges)
        {
            if(!Util.isInstanceOf(sourceEdge, M2Element.ControlFlow))
            {
                continue;
            }

            EObject edgeTarget = (EObject) sourceEdge.eGet(M2Element.ActivityEdge$target);

            if(target.equals(edgeTarget))
            {
                edge = sourceEdge;
                break;
            }
        }

        if(edge == null)
        {
            return;
        }

        // Deletion goes through the adapter rather than a plain list removal.
        adapter.delete(edge);
    }

    /**
     * Install the following NotificationModifiers:
     * -ActivityEdge
     * -ActivityEdge$source
     * -ActivityEdge$target
     *
     * @param edge control flow object used for the criteria of the NotificationModifiers.
     */
    private void monitorEdge(final EObject edge)
    {
        // monitor edge
        if(edge.eContainer() != null)
        {
            addNotificationModifierOwner(edge, MPANM_ActivityEdge.activityEdgeNM);
        }

        addNotificationModifier(edge, MPANM_ActivityEdge.activityEdgeSourceNM);
        addNotificationModifier(edge, MPANM_ActivityEdge.activityEdgeTargetNM);
    }

    @Override
    public EModelElement getModificationCriteria()
    {
        // Names the Twc feature this modifier serves.
        return TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
    }
}
