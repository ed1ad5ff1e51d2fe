/*
 * Checks the connector and association features through the adapter. Role changes on connector
 * ends must send connected-property changes in both directions and other-end changes from each
 * role to the opposite end. The other-association-end reference must list, add and remove
 * associations between types. A property's association must read as a class, and setting it must
 * either retype the end or make a new association. The helper association() builds the paired ends
 * that most tests use.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPAccessException;
import org.openmbee.mpspi.exceptions.MPException;

import com.tallezo.maplembse.common.models.twc.TwcPackage;

public class StructureTest extends AdapterTestCase {
	private static final EReference CONNECTED = TwcPackage.eINSTANCE.getTwcClass_ConnectedPropertyOrPort();
	private static final EReference OTHER_CONNECTOR_END = TwcPackage.eINSTANCE.getTwcClass_OtherConnectorEnd();
	private static final EReference OTHER_ASSOCIATION_END = TwcPackage.eINSTANCE.getTwcClass_OtherAssociationEnd();
	private static final EReference ASSOCIATED = TwcPackage.eINSTANCE.getTwcClass_AssociatedProperty();
	private static final EReference DIRECTED = TwcPackage.eINSTANCE.getTwcClass_DirectedAssociatedProperty();

	@Test
	public void connectorEndRoleChangeSendsConnectedPropertiesAndOtherEnds() throws MPException {
		EObject block = create(null, null, Class, "block");
		EObject first = create(block, StructuredClassifier$ownedAttribute, Property, "first");
		EObject second = create(block, StructuredClassifier$ownedAttribute, Property, "second");
		EObject third = create(block, StructuredClassifier$ownedAttribute, Property, "third");
		EObject connector = create(block, StructuredClassifier$ownedConnector, Connector, "connector");
		EObject end1 = create(connector, Connector$end, ConnectorEnd, null);
		EObject end2 = create(connector, Connector$end, ConnectorEnd, null);

		// first and second get connected, then end1 moves from first to third, so the pair first
		// and second must be sent as removed both ways and the pair third and second as added both
		// ways.
		adapter.set(end1, ConnectorEnd$role, first);
		adapter.set(end2, ConnectorEnd$role, second);
		adapter.set(end1, ConnectorEnd$role, third);

		assertEquals(third, adapter.get(end1, ConnectorEnd$role));
		assertTrue(sent(first, CONNECTED, second, false));
		assertTrue(sent(second, CONNECTED, first, false));
		assertTrue(sent(third, CONNECTED, second, true));
		assertTrue(sent(second, CONNECTED, third, true));
		// Other connector ends are sent from a role to the end opposite it: third gets end2 and
		// second gets end1.
		assertTrue(sent(third, OTHER_CONNECTOR_END, end2, true));
		assertTrue(sent(second, OTHER_CONNECTOR_END, end1, true));
	}

	@Test
	public void connectorsAndEndsAddedBesideARoledEndAreSent() throws MPException {
		EObject block = create(null, null, Class, "block");
		EObject first = create(block, StructuredClassifier$ownedAttribute, Property, "first");
		EObject second = create(block, StructuredClassifier$ownedAttribute, Property, "second");
		EObject connector = create(block, StructuredClassifier$ownedConnector, Connector, "connector");
		// The first end joins with role first through the adapter.
		adapter.set(create(connector, Connector$end, ConnectorEnd, null), ConnectorEnd$role, first);

		EObject end = create(null, null, ConnectorEnd, null);
		// The role is set directly before the end is added, so the adapter must read it at the
		// add.
		end.eSet(ConnectorEnd$role, second);
		adapter.add(connector, Connector$end, end, -1);
		assertTrue(sent(second, CONNECTED, first, true));
		assertTrue(sent(first, OTHER_CONNECTOR_END, end, true));

		EObject other = create(null, null, Connector, "other");
		EObject secondEnd = create(other, Connector$end, ConnectorEnd, null);
		secondEnd.eSet(ConnectorEnd$role, second);
		create(other, Connector$end, ConnectorEnd, null).eSet(ConnectorEnd$role, first);
		// other is filled outside the model, so only the changes from adding the whole connector
		// are compared.
		adapter.getChanges().clear();
		adapter.add(block, StructuredClassifier$ownedConnector, other, -1);
		assertTrue(sent(second, CONNECTED, first, true));
		assertTrue(sent(first, CONNECTED, second, true));
		// other connector ends run from a role to the opposite end only
		assertTrue(sent(first, OTHER_CONNECTOR_END, secondEnd, true));
		assertFalse(sent(secondEnd, OTHER_CONNECTOR_END, first, true));
		assertFalse(sent(first, OTHER_CONNECTOR_END, second, true));
	}

	@Test
	public void otherAssociationEndsAreListedAddedAndRemoved() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject a = create(pkg, Package$packagedElement, Class, "A");
		EObject b = create(pkg, Package$packagedElement, Class, "B");
		EObject c = create(pkg, Package$packagedElement, Class, "C");
		association(pkg, a, b);
		association(pkg, a, b);

		// Each of the two associations lists B once, so B appears twice.
		assertEquals(List.of(b, b), adapter.get(a, OTHER_ASSOCIATION_END));

		adapter.add(a, OTHER_ASSOCIATION_END, c, -1);
		// The package held A, B, C and two associations, so the association added by the adapter
		// is the sixth element.
		EObject added = Util.getEList(pkg, Package$packagedElement).get(5);
		assertEquals(Association, added.eClass());
		List<EObject> ends = Util.getEList(added, Association$ownedEnd);
		// The association owns both new ends: the first typed C, the second typed A.
		assertEquals(c, ends.get(0).eGet(TypedElement$type));
		assertEquals(a, ends.get(1).eGet(TypedElement$type));
		assertEquals(List.of(b, b, c), adapter.get(a, OTHER_ASSOCIATION_END));
		// The new link is listed from C's side as well.
		assertEquals(List.of(a), adapter.get(c, OTHER_ASSOCIATION_END));
		assertTrue(sent(a, OTHER_ASSOCIATION_END, c, true));
		// a type already linked gets no second association
		adapter.add(c, OTHER_ASSOCIATION_END, a, -1);
		assertEquals(6, Util.getEList(pkg, Package$packagedElement).size());
		// the type itself is taken out as the other end of its self-association alone
		adapter.add(a, OTHER_ASSOCIATION_END, a, -1);
		assertEquals(List.of(b, b, c, a), adapter.get(a, OTHER_ASSOCIATION_END));
		adapter.remove(a, OTHER_ASSOCIATION_END, a);
		assertEquals(List.of(b, b, c), adapter.get(a, OTHER_ASSOCIATION_END));

		// both associations of A with B go
		adapter.remove(a, OTHER_ASSOCIATION_END, b);
		// Both associations between A and B are gone; the one between A and C remains until it is
		// removed from C's side below.
		assertEquals(List.of(a, b, c, added), pkg.eGet(Package$packagedElement));
		adapter.remove(c, OTHER_ASSOCIATION_END, a);
		assertEquals(List.of(a, b, c), pkg.eGet(Package$packagedElement));

		// the package is watched since the first get
		EObject ab = association(null, a, b);
		adapter.add(pkg, Package$packagedElement, ab, -1);
		assertTrue(sent(a, OTHER_ASSOCIATION_END, b, true));
		assertTrue(sent(b, OTHER_ASSOCIATION_END, a, true));
		// The first member end is the one in A typed B, so the directed change goes from it to b.
		assertTrue(sent(Util.getEList(ab, Association$memberEnd).get(0), DIRECTED, b, true));
	}

	@Test
	public void propertyAssociationIsReadSetAndUnset() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject a = create(pkg, Package$packagedElement, Class, "A");
		EObject b = create(pkg, Package$packagedElement, Class, "B");
		EObject c = create(pkg, Package$packagedElement, Class, "C");
		EObject association = association(pkg, a, b);
		EObject end = Util.getEList(association, Association$memberEnd).get(0);
		EObject otherEnd = Util.getEList(association, Association$memberEnd).get(1);

		// The end in A, typed B, reads as b.
		assertEquals(b, adapter.get(end, Property$association));

		// retyped, the end leaves its pair with the end in B
		adapter.set(end, Property$association, c);
		assertEquals(c, adapter.get(end, Property$association));
		// The end stays in the same association; only what it reads as changes.
		assertEquals(association, end.eGet(Property$association));
		assertTrue(sent(end, DIRECTED, b, false));
		assertTrue(sent(end, DIRECTED, c, true));
		assertFalse(sent(end, DIRECTED, c, false));
		assertTrue(sent(otherEnd, ASSOCIATED, a, false));

		adapter.set(end, Property$association, null);
		assertNull(adapter.get(end, Property$association));

		// without an association a new one is made in the package
		adapter.set(end, Property$association, b);
		EObject made = (EObject) end.eGet(Property$association);
		// The new association is placed in the package of the end's owner, and it owns an opposite
		// end typed A.
		assertEquals(pkg, made.eContainer());
		assertEquals(a, Util.getEList(made, Association$ownedEnd).get(0).eGet(TypedElement$type));
		assertEquals(b, adapter.get(end, Property$association));
		assertTrue(sent(a, OTHER_ASSOCIATION_END, b, true));
		assertTrue(sent(end, DIRECTED, b, true));
	}

	@Test
	public void propertyAssociationIsRefusedForAnythingButAPropertyGivenAClass() {
		EObject block = create(null, null, Class, "block");
		EObject property = create(block, StructuredClassifier$ownedAttribute, Property, "property");
		EObject type = create(null, null, DataType, "type");

		// Each call raises MPAccessException: a get on a target that is not a Property, a set on
		// one, and a value that is a DataType rather than a Class.
		assertThrows(MPAccessException.class, () -> adapter.get(block, Property$association));
		assertThrows(MPAccessException.class, () -> adapter.set(block, Property$association, block));
		assertThrows(MPAccessException.class, () -> adapter.set(property, Property$association, type));
		// a property outside any package gets no association
		assertThrows(MPAccessException.class, () -> adapter.set(property, Property$association, block));
		// The refused set left the property untyped.
		assertNull(property.eGet(TypedElement$type));
	}

	@Test
	public void owningAssociationSetBreaksThePairAndUnsetRestoresIt() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject a = create(pkg, Package$packagedElement, Class, "A");
		EObject b = create(pkg, Package$packagedElement, Class, "B");
		EObject association = association(pkg, a, b);
		List<EObject> ends = List.copyOf(Util.getEList(association, Association$memberEnd));
		// the end in A, typed B, moves into the association and back
		adapter.get(ends.get(0), Property$association);

		// Moving the end into the association's owned ends must send only the removal of A from
		// the other end's associated property.
		adapter.add(association, Association$ownedEnd, ends.get(0), -1);
		assertTrue(sent(ends.get(1), ASSOCIATED, a, false));
		assertFalse(sent(ends.get(1), ASSOCIATED, a, true));

		// Moving it back into A restores that pair with an addition.
		adapter.add(a, StructuredClassifier$ownedAttribute, ends.get(0), -1);
		assertTrue(sent(ends.get(1), ASSOCIATED, a, true));
	}

	/**
	 * An association between a and b, its ends owned by b and a, and placed in pkg when given.
	 */
	private static EObject association(EObject pkg, EObject a, EObject b) {
		EObject association = create(pkg, Package$packagedElement, Association, null);
		EObject toB = create(a, StructuredClassifier$ownedAttribute, Property, null);
		EObject toA = create(b, StructuredClassifier$ownedAttribute, Property, null);
		// memberEnd lists toB first, so index 0 is the end owned by a and typed b, which the tests
		// rely on.
		toB.eSet(TypedElement$type, b);
		toA.eSet(TypedElement$type, a);
		Util.getEList(association, Association$memberEnd).addAll(List.of(toB, toA));
		return association;
	}
}
