/*
 * Keeps activity nodes in activity partitions and, for call behavior actions, a matching
 * allocation. add puts the node into the partition, then setAllocation creates an Abstraction from
 * the action's behavior (client) to the partition's represented element (supplier), stored in the
 * nearest package above the partition. remove takes the node out of the partition, then
 * removeAllocation deletes one such Abstraction, found through the represented element's supplier
 * dependencies. get returns the raw feature value without checks.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.Collection;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMActivityPartitionAllocation extends MPAbstractModifier
{
    
    public MPMActivityPartitionAllocation( MPBaseAdapter theAdapter ) throws MPException
    {
        super( theAdapter );
    }
    
    @Override
    public Object get( EObject eObj, EStructuralFeature feature ) throws MPException
    {
        return eObj.eGet( feature );
    }
    
    @Override
    public void add( EObject owner, EStructuralFeature feature, Object object, int index ) throws MPException
    {
        // The owner must be an ActivityGroup and the object an ActivityNode. Any other pair is
        // rejected before anything is changed.
        if(!Util.isInstanceOf(owner, M2Element.ActivityGroup))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + owner);
        }
        if(!Util.isInstanceOf(object, M2Element.ActivityNode))
        {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + object);
        }
        
        EObject allocatedPartition = null;
        EObject allocatedTo = null;
        
        
        // The node-owned branch is tested first. Given the checks above, it applies only if the
        // owner is also an ActivityNode and the object is also an ActivityGroup.
        if (Util.isInstanceOf(owner, M2Element.ActivityNode) && Util.isInstanceOf(object, M2Element.ActivityGroup)) {
            allocatedTo = owner;
            allocatedPartition = (EObject) object;
            doAdd(allocatedTo, M2Element.ActivityNode$inPartition, allocatedPartition);
        }
        else if (Util.isInstanceOf(object, M2Element.ActivityNode) && Util.isInstanceOf(owner, M2Element.ActivityGroup)) {
            allocatedTo = (EObject) object;
            allocatedPartition = owner;
            // The node is added through the partition's node list.
            doAdd(allocatedPartition, M2Element.ActivityPartition$node, allocatedTo);
        }
        
        // Both stay null when neither branch matched. In that case no membership and no allocation
        // is made.
        if(allocatedTo != null && allocatedPartition != null) {
            setAllocation(allocatedTo, allocatedPartition);
        }

    }
    
    
    /**
     * Only a call behavior action with a non-null behavior, in a partition that represents an
     * element, gets an allocation; other nodes are left alone.
     */
    private void setAllocation(EObject allocatedTo , EObject allocatedPartition) throws MPInvalidException
    {
        if (Util.isInstanceOf(allocatedTo, M2Element.CallBehaviorAction))
        {
            // for a call behavior action, allocate its behavior to the element the partition represents
            if(allocatedTo.eGet(M2Element.CallBehaviorAction$behavior) != null
                    && allocatedPartition.eGet( M2Element.ActivityPartition$represents ) != null) {
                
                // add Abstraction with supplier : represented element and Client: CallBehaviorActionBehavior
                EObject allocationAbstraction = Util.instantiateEClass(M2Element.Abstraction);
                // Supplier and client are both read straight from the model, so an Abstraction
                // made twice for the same pair is not detected.
                doAdd(allocationAbstraction, M2Element.Dependency$supplier, allocatedPartition.eGet( M2Element.ActivityPartition$represents ));
                doAdd(allocationAbstraction, M2Element.Dependency$client, allocatedTo.eGet(M2Element.CallBehaviorAction$behavior));
                
                // Add to the nearest package above the partition
                EObject parent = allocatedPartition.eContainer();
                // Walks up the containment chain. For example, for a partition inside an activity
                // inside package P, the loop stops at P.
                while (parent != null && !Util.isInstanceOf(parent, M2Element.Package))
                    parent = parent.eContainer();
                // The Abstraction already has its supplier and client at this point, but it is not
                // stored in any package when this exception is thrown.
                if (parent == null)
                    throw new MPInvalidException("Could not add " + allocationAbstraction + " for " + allocatedPartition);
                doAdd(parent, M2Element.Package$packagedElement, allocationAbstraction);
            }
        }   
    }
    
    /**
     * Searches the represented element's supplier dependencies for an Abstraction whose client is
     * the action's behavior. It deletes the first match and returns, so at most one Abstraction is
     * removed per call.
     */
    private void removeAllocation(EObject allocatedTo, EObject allocatedPartition) throws MPException
    {
        if (Util.isInstanceOf(allocatedTo, M2Element.CallBehaviorAction))
        {
            if(allocatedTo.eGet(M2Element.CallBehaviorAction$behavior) != null) {
                EObject represented = (EObject) allocatedPartition.eGet( M2Element.ActivityPartition$represents );
                
                Collection<EObject> dependencies = Util.getEList(represented, M2Element.NamedElement$supplierDependency);
                
                for(EObject dependency : dependencies) {
                    
                    Collection<EObject> clients = Util.getEList(dependency, M2Element.Dependency$client);
                    for(EObject client : clients) {
                        if(client.equals(allocatedTo.eGet(M2Element.CallBehaviorAction$behavior))
                                && Util.isInstanceOf(dependency, M2Element.Abstraction)) {
                            adapter.delete(dependency);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    
    @Override
    public void remove( EObject owner, EStructuralFeature feature, Object object ) throws MPException
    {
                 
        // Valid pairs are the same as in add. Anything else throws without changing the model.
        if(Util.isInstanceOf(owner, M2Element.ActivityGroup) && Util.isInstanceOf(object, M2Element.ActivityNode)) {
            
            EObject allocatedPartition = null;
            EObject allocatedTo = null;
            
            
            if (Util.isInstanceOf(owner, M2Element.ActivityNode) && Util.isInstanceOf(object, M2Element.ActivityGroup)) {
                allocatedTo = owner;
                allocatedPartition = (EObject) object;
                doRemove(allocatedTo, M2Element.ActivityNode$inPartition, allocatedPartition);
            }
            else if (Util.isInstanceOf(object, M2Element.ActivityNode) && Util.isInstanceOf(owner, M2Element.ActivityGroup)) {
                allocatedTo = (EObject) object;
                allocatedPartition = owner;
                // The membership is removed, and with it one Abstraction that add made for it.
                doRemove(allocatedPartition, M2Element.ActivityPartition$node, allocatedTo);
            }
            // Runs after the membership change. It does nothing for nodes that are not call
            // behavior actions, or whose behavior is null.
            removeAllocation(allocatedTo, allocatedPartition);

        } else {
            throw new MPInvalidException("Invalid feature: " + feature + " for:" + owner );            
        }
        
        
    }
    

    @Override
    public EModelElement getModificationCriteria()
    {
        // Ties this modifier to the partition's node feature.
        return M2Element.ActivityPartition$node;
    }
}
