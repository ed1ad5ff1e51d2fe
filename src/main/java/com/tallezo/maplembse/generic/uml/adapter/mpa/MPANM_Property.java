/*
 * Two notification modifiers keep derived Twc association links in step with edits to UML
 * properties. OwningAssociationNM reacts when a property's owningAssociation changes, and TypeNM
 * reacts when its type changes. Both walk the association's member ends other than the notifying
 * property. Where two ends mirror each other (each end's owning class is the other end's type),
 * they send associatedProperty updates. TypeNM also sends directedAssociatedProperty updates for
 * the property itself, keyed by its type.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_Property extends MPAbstractNotificationModifier
{
    public static MPNotificationModifier owningAssociationNM = new OwningAssociationNM(); ///!< Monitors changes to a properties owningAssociation
    public static MPNotificationModifier typeNM = new TypeNM(); ///!< Monitors changes to the properties type

    /**
     * Twc reference that receives updates for ends whose owning class and type mirror each other;
     * it is resolved once from TwcPackage when the class loads.
     */
    private static final EReference associatedProperty = TwcPackage.eINSTANCE.getTwcClass_AssociatedProperty();
    /**
     * Twc reference updated on the notifying property itself, keyed by its type, whenever that
     * type changes while the property sits in an association.
     */
    private static final EReference directedAssociatedProperty = TwcPackage.eINSTANCE.getTwcClass_DirectedAssociatedProperty();

    /**
     * Each subclass passes the UML feature it watches; the base modifier keeps it.
     */
    protected MPANM_Property(EStructuralFeature actualFeature)
    {
        super(actualFeature);
    }

    public static class OwningAssociationNM extends MPANM_Property
    {
        public OwningAssociationNM()
        {
            super(M2Element.Property$owningAssociation);
        }

        /**
         * Here o is the association being set or removed and the notifier is the property; any
         * other pairing of kinds is ignored.
         */
        protected void changed(Object o, Notification msg, boolean set)
        {
            if(!Util.isInstanceOf(o, M2Element.Association))
            {
                return;
            }

            Object notifier = msg.getNotifier();

            if(!Util.isInstanceOf(notifier, M2Element.Property))
            {
                return;
            }

            EObject association = (EObject) o;
            EObject property = (EObject) notifier;

            // The member ends are copied into an array, and the loop below reads that copy rather
            // than the live list.
            Collection<EObject> memberEnds = Util.getEList(association, M2Element.Association$memberEnd);
            EObject[] endArray = new EObject[memberEnds.size()];
            endArray = memberEnds.toArray(endArray);

            int endArrayCount = endArray.length;
            for(int i = 0; i < endArrayCount; ++i)
            {
                EObject otherEnd = endArray[i];

                // Only the other ends are updated; the property whose owningAssociation changed is
                // skipped.
                if(property.equals(otherEnd))
                {
                    continue;
                }

                // On set, every other end gets an associatedProperty entry for its own type, with
                // no check that the ends mirror each other.
                if(set)
                {
                    send(otherEnd, associatedProperty, otherEnd.eGet(M2Element.TypedElement$type), false);
                }
                else
                {
                    // On removal, an entry is only withdrawn for mirrored ends. For example, the
                    // property is owned by A and typed B, and the other end is owned by B and
                    // typed A; the other end then loses its entry for A.
                    EObject propertyUMLClass = (EObject) property.eGet(M2Element.Property$UMLClass);
                    EObject otherEndUMLClass = (EObject) otherEnd.eGet(M2Element.Property$UMLClass);

                    EObject propertyType = (EObject) property.eGet(M2Element.TypedElement$type);
                    EObject otherEndType = (EObject) otherEnd.eGet(M2Element.TypedElement$type);

                    // Ends missing an owning class or a type are skipped, so the equality test
                    // below never calls equals on null.
                    if(propertyUMLClass == null || otherEndUMLClass == null)
                    {
                        continue;
                    }

                    if(propertyType == null || otherEndType == null)
                    {
                        continue;
                    }

                    if(otherEnd.eGet(M2Element.Property$UMLClass).equals(property.eGet(M2Element.TypedElement$type)) &&
                       property.eGet(M2Element.Property$UMLClass).equals(otherEnd.eGet(M2Element.TypedElement$type)))
                    {
                        send(otherEnd, associatedProperty, otherEnd.eGet(M2Element.TypedElement$type), true);
                    }
                }
            }
        }
    }

    public static class TypeNM extends MPANM_Property
    {
        public TypeNM()
        {
            super(M2Element.TypedElement$type);
        }

        /**
         * Only properties that belong to an association are handled; the type is the value handed
         * in, the old type when set is false and the new one when it is true.
         */
        protected void changed(Object o, Notification msg, boolean set)
        {
            // The notifier is the property, and o is the type value being set or removed.
            Object notifier = msg.getNotifier();

            if(!Util.isInstanceOf(notifier, M2Element.Property))
            {
                return;
            }

            EObject property = (EObject)notifier;
            // Only a property that belongs to an association has ends to pair with; for any other
            // property nothing is sent.
            EObject association = (EObject)property.eGet(M2Element.Property$association);

            if(association == null)
            {
                return;
            }

            Object type = o;

            // On set, the old type comes from the notification. If it differs from the new one,
            // its directedAssociatedProperty entry is withdrawn before the new one is installed.
            // Setting the same type again skips the removal but still sends the add.
            if(set)
            {
                Object oldValue = msg.getOldValue();

                if(Util.isInstanceOf(oldValue, M2Element.Type))
                {
                    // clean up old DirectedAssociatedProperty
                    if(!oldValue.equals(type))
                    {
                        send(property, directedAssociatedProperty, oldValue, false);
                    }
                }

                // install new DirectedAssociatedProperty
                if(type != null)
                {
                    send(property, directedAssociatedProperty, type, true);
                }
            }
            else
            {
                // clean up old DirectedAssociatedProperty
                if(type != null)
                {
                    send(property, directedAssociatedProperty, type, false);
                }
            }

            // Snapshot of the ends, as in OwningAssociationNM.
            Collection<EObject> memberEnds = Util.getEList(association, M2Element.Association$memberEnd);
            EObject[] endArray = new EObject[memberEnds.size()];
            endArray = memberEnds.toArray(endArray);

            int endArrayCount = endArray.length;
            for(int i = 0; i < endArrayCount; ++i)
            {
                EObject otherEnd = endArray[i];

                if(property.equals(otherEnd))
                {
                    continue;
                }

                EObject propertyUMLClass = (EObject) property.eGet(M2Element.Property$UMLClass);
                EObject otherEndUMLClass = (EObject) otherEnd.eGet(M2Element.Property$UMLClass);

                if(otherEndUMLClass == null || propertyUMLClass == null)
                {
                    continue;
                }

                // Matching uses the type handed in, not a fresh read of the property, so on
                // removal it compares against the old type being dropped.
                EObject propertyType = (EObject) type;
                EObject otherEndType = (EObject) otherEnd.eGet(M2Element.TypedElement$type);

                if(propertyType == null || otherEndType == null)
                {
                    continue;
                }

                // Both sides of a mirrored pair are updated with the same flag. For example, a
                // property owned by A typed B and an end owned by B typed A: the other end gets A,
                // and the property gets B.
                if(otherEndUMLClass.equals(propertyType) && propertyUMLClass.equals(otherEndType))
                {
                    send(otherEnd, associatedProperty, otherEnd.eGet(M2Element.TypedElement$type), set);
                    send(property, associatedProperty, type, set);
                }
            }
        }
    }
}
