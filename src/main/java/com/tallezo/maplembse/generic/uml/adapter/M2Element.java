/*
 * Holds, in public static fields, the handles to the UML metamodel that the adapter code reads:
 * the metamodel package, its classes, their structural features and three enumerations. The class
 * has no methods and assigns none of its fields, so each field holds whatever value it was given
 * before it is read. Util reads ePACKAGE to get the factory, reads the literal classes and their
 * value features to fill its lookup maps, and reads the Property, TypedElement and Classifier
 * features to pick literal kinds and classify properties. Util copies some of these values into
 * its maps when Util is first loaded, so those fields must already hold their values at that
 * moment.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class M2Element {
	/**
	 * UML MOF2 metamodel
	 */
	public static EPackage ePACKAGE;

	/**
	 * Metamodel classes. Util's isInstanceOf passes them to isSuperTypeOf, so a test against a
	 * class also matches its subclasses; for example, a Port object passes the Property test,
	 * which is why Util.isProperty excludes Port explicitly.
	 */
	public static EClass Abstraction ;
	public static EClass AcceptEventAction ;
	public static EClass ActivityGroup ;
	public static EClass ActivityPartition ;
	public static EClass Activity ;
	public static EClass ActivityParameterNode ;
	public static EClass ActivityNode ;
	public static EClass ActivityEdge ;
	public static EClass Association ;
	public static EClass Behavior ;
	public static EClass CallAction ;
	public static EClass CallBehaviorAction ;
	/**
	 * Inside this class, a simple name such as Class, Package or Type used in an expression
	 * resolves to the field, which hides java.lang.Class and similar types, so code added here has
	 * to spell such types out in full.
	 */
	public static EClass Class ;
	public static EClass Classifier ;
	public static EClass Comment ;
	public static EClass ConnectableElement ;
	public static EClass Connector ;
	public static EClass ConnectorEnd ;
	public static EClass Constraint ;
	public static EClass ControlFlow ;
	public static EClass ControlNode ;
	/**
	 * Util's literal choice first checks that a property's type is an instance of DataType; any
	 * other type, including a missing one, falls back to LiteralString.
	 */
	public static EClass DataType ;
	public static EClass Dependency ;
	public static EClass Duration ;
	public static EClass DurationConstraint ;
	public static EClass DurationObservation;
	public static EClass DurationInterval ;
	public static EClass Element ;
	public static EClass Enumeration ;
	public static EClass EnumerationLiteral ;
	public static EClass Expression ;
	public static EClass FinalNode ;
	public static EClass FinalState ;
	public static EClass ForkNode ;
	public static EClass Generalization ;
	public static EClass InitialNode ;
	public static EClass InputPin ;
	public static EClass Interval ;
	public static EClass InvocationAction ;
	public static EClass InstanceValue ;
	/**
	 * These five literal classes, together with InstanceValue, are the keys of Util's
	 * eClassAndFeatureMap, and each one is paired there with its own value feature below.
	 */
	public static EClass LiteralBoolean ;
	public static EClass LiteralInteger ;
	public static EClass LiteralNull ;
	public static EClass LiteralReal ;
	public static EClass LiteralString ;
	public static EClass LiteralUnlimitedNatural ;
	public static EClass Model ;
	public static EClass MultiplicityElement ;
	public static EClass NamedElement ;
	public static EClass ObjectFlow ;
	public static EClass ObjectNode ;
	public static EClass OpaqueExpression ;
	public static EClass OutputPin ;
	public static EClass Package ;
	public static EClass PackageableElement ;
	public static EClass Parameter ;
	public static EClass Pin ;
	public static EClass Port ;
	/**
	 * Util treats an object as a property only if it is an instance of this class and not of Port.
	 */
	public static EClass Property ;
	public static EClass Pseudostate ;
	public static EClass State ;
	public static EClass StateMachine ;
	public static EClass StructuredClassifier ;
	public static EClass StructuralFeature ;
	public static EClass TimeEvent ;
	public static EClass TimeExpression ;
	public static EClass Transition ;
	public static EClass Type ;
	public static EClass TypedElement ;
	public static EClass Vertex ;

	public static EStructuralFeature Activity$edge     ;
	public static EStructuralFeature Activity$group    ;
	public static EStructuralFeature Activity$node     ;
	public static EStructuralFeature Activity$partition;

	public static EStructuralFeature ActivityNode$incoming       ;
	public static EStructuralFeature ActivityNode$outgoing       ;
	public static EStructuralFeature ActivityEdge$source         ;
	public static EStructuralFeature ActivityEdge$target         ;
	public static EStructuralFeature ActivityNode$activity       ;
	public static EStructuralFeature ActivityNode$inPartition    ;
	public static EStructuralFeature ActivityParameterNode$parameter;
	public static EStructuralFeature ActivityPartition$node;
	public static EStructuralFeature ActivityPartition$represents;
	public static EStructuralFeature Association$endType        ;
	public static EStructuralFeature Association$memberEnd      ;
	public static EStructuralFeature Association$navigableOwnedEnd;
	public static EStructuralFeature Association$ownedEnd       ;
	public static EStructuralFeature Behavior$event                   ;
	public static EStructuralFeature Behavior$observation             ;
	public static EStructuralFeature Behavior$ownedParameter          ;
	public static EStructuralFeature CallAction$result;
	public static EStructuralFeature CallBehaviorAction$behavior;
	public static EStructuralFeature Class$nestedClassifier ;
	public static EStructuralFeature Class$superClass       ;
	/**
	 * Util follows this feature when a data type's name matches none of its known primitive names.
	 * It needs exactly one general: with none it falls back to LiteralString, and with several it
	 * throws.
	 */
	public static EStructuralFeature Classifier$general       ;
	public static EStructuralFeature Classifier$generalization;
	public static EStructuralFeature Classifier$member        ;
	public static EStructuralFeature Comment$annotatedElement;
	public static EStructuralFeature Comment$body            ;
	public static EStructuralFeature Connector$end;
	public static EStructuralFeature ConnectableElement$end ;
	public static EStructuralFeature ConnectorEnd$partWithPort;
	public static EStructuralFeature ConnectorEnd$role       ;
	public static EStructuralFeature Constraint$constrainedElement  ;
	public static EStructuralFeature Constraint$specification       ;
	public static EStructuralFeature Dependency$client                          ;
	public static EStructuralFeature Dependency$supplier                        ;
	public static EStructuralFeature Duration$observation                       ;
	public static EStructuralFeature Duration$expr;
	public static EStructuralFeature Element$ownedComment    ;
	public static EStructuralFeature Element$ownedElement    ;
	public static EStructuralFeature Element$syncElement;
	public static EStructuralFeature Enumeration$ownedLiteral          ;
	public static EStructuralFeature EnumerationLiteral$enumeration    ;
	public static EStructuralFeature Generalization$general;
	public static EStructuralFeature Generalization$specific;
	public static EStructuralFeature InvocationAction$argument;
	/**
	 * For enumeration-typed properties, Util creates an InstanceValue and sets the enumeration's
	 * first owned literal through this feature.
	 */
	public static EStructuralFeature InstanceValue$instance;
	public static EStructuralFeature Interval$min           ;
	public static EStructuralFeature Interval$max           ;
	/**
	 * In Util, each of these value features is the one feature copied from a property's default
	 * value into a new literal of the same class.
	 */
	public static EStructuralFeature LiteralBoolean$value          ;
	public static EStructuralFeature LiteralInteger$value          ;
	public static EStructuralFeature LiteralReal$value             ;
	public static EStructuralFeature LiteralString$value           ;
	public static EStructuralFeature LiteralUnlimitedNatural$value ;
	public static EStructuralFeature MultiplicityElement$lower;
	public static EStructuralFeature MultiplicityElement$lowerValue  ;
	public static EStructuralFeature MultiplicityElement$upper;
	public static EStructuralFeature MultiplicityElement$upperValue  ;
	public static EStructuralFeature NamedElement$clientDependency   ;
	/**
	 * Util matches a data type's name against Boolean, Integer, Real, String and UnlimitedNatural
	 * to pick the literal class.
	 */
	public static EStructuralFeature NamedElement$name               ;
	public static EStructuralFeature NamedElement$qualifiedName      ;
	public static EStructuralFeature NamedElement$supplierDependency ;
	public static EStructuralFeature Namespace$ownedRule;
	public static EStructuralFeature Observation$_durationOfObservation;
	public static EStructuralFeature OpaqueExpression$body;
	public static EStructuralFeature Package$packagedElement          ;
	public static EStructuralFeature PackageableElement$owningPackage;
	public static EStructuralFeature Parameter$direction                ;
	/**
	 * Util compares this value with the AggregationKind literal named composite; that comparison
	 * separates part and constraint properties from reference properties.
	 */
	public static EStructuralFeature Property$aggregation;
	/**
	 * A non-null value here makes a property a part or reference property, and a null value makes
	 * it a value or constraint property.
	 */
	public static EStructuralFeature Property$association;
	/**
	 * When this feature is non-null, Util creates the new literal from its class rather than from
	 * the property's type.
	 */
	public static EStructuralFeature Property$defaultValue;
	public static EStructuralFeature Property$owningAssociation;
	public static EStructuralFeature Pseudostate$kind;
	public static EStructuralFeature RedefinableElement$redefinedElement;
	public static EStructuralFeature Region$transition;
	public static EStructuralFeature StructuredClassifier$ownedAttribute ;
	public static EStructuralFeature StructuredClassifier$ownedConnector ;
	public static EStructuralFeature TimeExpression$expr;
	public static EStructuralFeature TimeEvent$when          ;
	public static EStructuralFeature Transition$source;
	public static EStructuralFeature Transition$target;
	public static EStructuralFeature Type$package;
	public static EStructuralFeature TypedElement$type;
	public static EStructuralFeature ValueSpecification$expression;
	public static EStructuralFeature ValueSpecification$owningConstraint;
	public static EStructuralFeature Vertex$incoming;
	public static EStructuralFeature Vertex$outgoing;

	/**
	 * Util looks literals up in this enumeration by name and compares their instance values with
	 * Property$aggregation.
	 */
	public static EEnum AggregationKind;
	public static EEnum ParameterDirectionKind;
	public static EEnum PseudostateKind;
	
	public static EStructuralFeature Behavior$_callBehaviorActionOfBehavior;
	public static EStructuralFeature Class$_classOfSuperClass              ;
	public static EStructuralFeature Classifier$_classifierOfGeneral       ;
	public static EStructuralFeature Classifier$UMLClass				   ;
	public static EStructuralFeature Element$_elementOfSyncElement		   ;
	public static EStructuralFeature Element$_relationshipOfRelatedElement ;
	public static EStructuralFeature Parameter$_activityParameterNodeOfParameter;
	public static EStructuralFeature Parameter$_behaviorOfOwnedParameter;
	public static EStructuralFeature Property$UMLClass                     ;
	public static EStructuralFeature Type$_associationOfEndType             ;
	public static EStructuralFeature Type$_typedElementOfType              ;
}
