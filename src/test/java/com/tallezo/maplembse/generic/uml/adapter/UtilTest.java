/*
 * Exercises Util's static helpers on small models built with create. The first two tests check
 * which literal value element is made for a property, from its default value or from its type. The
 * third checks how a property is classed as a part, reference, value or constraint property. The
 * helper property builds a property from a type, an association and an aggregation name, and kinds
 * collects the four class tests in a fixed order.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

public class UtilTest extends AdapterTestCase {

	@Test
	public void newLiteralCopiesTheDefaultElseFollowsTheType() {
		EObject property = create(null, null, Property, "property");
		EObject defaultValue = create(property, Property$defaultValue, LiteralInteger, null);
		defaultValue.eSet(LiteralInteger$value, 7);
		// With a default value present, a new element is made with the default's class and value.
		EObject copy = Util.instantiateLiteralWithDefaultValue(property, adapter);
		assertNotSame(defaultValue, copy);
		assertEquals(LiteralInteger, copy.eClass());
		assertEquals(7, copy.eGet(LiteralInteger$value));

		EObject enumeration = create(null, null, Enumeration, "kind");
		EObject first = create(enumeration, Enumeration$ownedLiteral, EnumerationLiteral, "first");
		create(enumeration, Enumeration$ownedLiteral, EnumerationLiteral, "second");
		EObject typed = create(null, null, Property, "typed");
		typed.eSet(TypedElement$type, enumeration);
		// With no default and an enumeration type, the result is an InstanceValue that points at
		// the first owned literal.
		EObject literal = Util.instantiateLiteralWithDefaultValue(typed, adapter);
		assertEquals(InstanceValue, literal.eClass());
		assertEquals(first, literal.eGet(InstanceValue$instance));
	}

	@Test
	public void literalKindComesFromTheTypeNameItsOneGeneralOrString() {
		EObject real = create(null, null, DataType, "Real");
		EObject meters = create(null, null, DataType, "Meters");
		EObject both = create(null, null, DataType, "Both");
		Util.getEList(meters, Classifier$general).add(real);
		Util.getEList(both, Classifier$general).addAll(List.of(real, meters));
		EObject property = create(null, null, Property, "property");

		// An untyped property gets a LiteralString, and so does a Class named "Integer". Only the
		// DataType case turns a name into a literal kind.
		assertEquals(LiteralString, Util.instantiateLiteral(property).eClass());
		property.eSet(TypedElement$type, create(null, null, Class, "Integer"));
		assertEquals(LiteralString, Util.instantiateLiteral(property).eClass());
		property.eSet(TypedElement$type, create(null, null, DataType, "Boolean"));
		assertEquals(LiteralBoolean, Util.instantiateLiteral(property).eClass());
		property.eSet(TypedElement$type, meters);
		// Meters has a single general, Real, so it yields a LiteralReal.
		assertEquals(LiteralReal, Util.instantiateLiteral(property).eClass());
		property.eSet(TypedElement$type, both);
		// With two generals no kind is chosen, and the result is null.
		assertNull(Util.instantiateLiteral(property));
	}

	@Test
	public void propertyKindFollowsAssociationAggregationAndType() {
		EObject block = create(null, null, Class, "block");
		EObject association = create(null, null, Association, null);
		EObject part = property(Property, block, association, "composite");
		EObject reference = property(Property, block, association, "shared");
		EObject value = property(Property, create(null, null, DataType, "Real"), null, "none");
		EObject constraint = property(Property, block, null, "composite");
		EObject port = property(Port, block, association, "composite");

		// Block type, an association and composite aggregation make a part property. The same with
		// shared aggregation makes a reference property.
		assertEquals(List.of(true, false, false, false), kinds(part));
		assertEquals(List.of(false, true, false, false), kinds(reference));
		assertEquals(List.of(false, false, true, false), kinds(value));
		// A composite property with no association counts as both a value property and a
		// constraint property.
		assertEquals(List.of(false, false, true, true), kinds(constraint));
		// A Port is none of the four, and neither is a non-property such as the block.
		assertEquals(List.of(false, false, false, false), kinds(port));
		assertEquals(List.of(false, false, false, false), kinds(block));
	}

	private static EObject property(org.eclipse.emf.ecore.EClass eClass, EObject type, EObject association, String aggregation) {
		EObject property = create(null, null, eClass, null);
		property.eSet(TypedElement$type, type);
		property.eSet(Property$association, association);
		// The aggregation name doubles as the AggregationKind literal name, for example
		// "composite" or "none".
		property.eSet(Property$aggregation, AggregationKind.getEEnumLiteral(aggregation).getInstance());
		return property;
	}

	/**
	 * The order is part, reference, value, constraint.
	 */
	private static List<Boolean> kinds(EObject property) {
		return List.of(Util.isPartProperty(property), Util.isReferenceProperty(property),
				Util.isValueProperty(property), Util.isConstraintProperty(property));
	}
}
