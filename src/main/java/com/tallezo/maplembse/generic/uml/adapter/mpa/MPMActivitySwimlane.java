/*
 * Handles an activity's groups. add stores the group with doAdd and, when the group is an
 * ActivityPartition, also lists it in the activity's partitions, so that a partition appears under
 * both features. get returns the plain feature value, and remove is left to the inherited
 * implementation.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMActivitySwimlane extends MPAbstractModifier
{
    
    public MPMActivitySwimlane( MPBaseAdapter theAdapter ) throws MPException
    {
        super( theAdapter );
    }    
    
    @Override
    public EModelElement getModificationCriteria()
    {
        return M2Element.Activity$group;
    }

    @Override
    public Object get( EObject eObj, EStructuralFeature feature ) throws MPException
    {
        return eObj.eGet(feature);
    }

    @Override
    public void add( EObject eObj, EStructuralFeature feature, Object object, int index ) throws MPException
    {
        doAdd(eObj, feature, object, index);
        // Add partition references to the activity
        if(Util.isInstanceOf(object, M2Element.ActivityPartition)) {
            doAdd(eObj, M2Element.Activity$partition, object);
        }
    }
    
    @Override
    public void remove( EObject eObj, EStructuralFeature feature, Object object ) throws MPException
    {
        // No matching removal from Activity$partition is made here. Only the inherited behavior
        // runs.
        super.remove(eObj, feature, object);
    }
}
