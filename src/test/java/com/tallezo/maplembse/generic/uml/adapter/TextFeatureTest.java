/*
 * Checks that the adapter reads and writes a constraint's duration interval and a property's
 * multiplicity as text, through two TwcPackage features and adapter.get and adapter.set. Each test
 * builds a small model with the inherited create helper. Writes are checked both on the UML
 * structure they leave behind and on the text read back, which comes back normalised. Refused text
 * must raise MPInvalidException and leave the last accepted value in place.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;

import com.tallezo.maplembse.common.models.twc.TwcPackage;

public class TextFeatureTest extends AdapterTestCase {
	private static final EAttribute DURATION = TwcPackage.eINSTANCE.getTwcClass_DurationConstraint();
	private static final EAttribute MULTIPLICITY = TwcPackage.eINSTANCE.getTwcClass_MultiplicityProperty();

	@Test
	public void durationConstraintIsReadCreatedAndUpdated() throws MPException {
		EObject activity = create(null, null, Activity, "activity");
		EObject constraint = create(activity, Namespace$ownedRule, Constraint, "constraint");
		// An unset duration reads as an empty string, while an unset multiplicity reads as null.
		assertEquals("", adapter.get(constraint, DURATION));

		adapter.set(constraint, DURATION, "1..5");
		// The text "1..5" comes back as "1 .. 5", with a space on each side of the separator.
		assertEquals("1 .. 5", adapter.get(constraint, DURATION));
		assertEquals(DurationInterval, ((EObject) constraint.eGet(Constraint$specification)).eClass());
		assertEquals(List.of(activity), constraint.eGet(Constraint$constrainedElement));
		// Setting the duration gives the owning activity two events and two observations.
		assertEquals(2, Util.getEList(activity, Behavior$event).size());
		assertEquals(2, Util.getEList(activity, Behavior$observation).size());

		// A second set keeps the event count at two. Outer spaces are trimmed and the escaped
		// separator stays inside the first bound, so the bounds are "00:01 \.." and "PT2S".
		adapter.set(constraint, DURATION, " 00:01 \\.. ..PT2S");
		assertEquals("00:01 \\.. .. PT2S", adapter.get(constraint, DURATION));
		assertEquals(2, Util.getEList(activity, Behavior$event).size());
	}

	@Test
	public void durationConstraintIsRefusedForAReversedIntervalOrNoSeparator() throws MPException {
		EObject constraint = create(create(null, null, Activity, "activity"), Namespace$ownedRule, Constraint, "c");
		adapter.set(constraint, DURATION, "2..3");

		// Refused: a reversed interval, two separators, no separator, an empty upper bound, and an
		// escaped separator only.
		for (String text : List.of("5..1", "1..3..2", "5", "5..", "1\\..5")) {
			assertThrows(text, MPInvalidException.class, () -> adapter.set(constraint, DURATION, text));
		}
		// A Class is refused, and so is a constraint whose owner is a package.
		assertThrows(MPInvalidException.class, () -> adapter.set(create(null, null, Class, "c"), DURATION, "1..2"));
		// a constraint whose owner holds no events
		EObject owned = create(create(null, null, Package, "p"), Namespace$ownedRule, Constraint, "c");
		assertThrows(MPInvalidException.class, () -> adapter.set(owned, DURATION, "1..2"));
		// None of the refused sets changed the stored value.
		assertEquals("2 .. 3", adapter.get(constraint, DURATION));
	}

	@Test
	public void multiplicityIsReadAndWrittenAsText() throws MPException {
		EObject property = create(null, null, Property, "property");
		assertNull(adapter.get(property, MULTIPLICITY));

		adapter.set(property, MULTIPLICITY, "0..*");
		assertEquals("0..*", adapter.get(property, MULTIPLICITY));
		// "*" as the upper bound is stored as a LiteralUnlimitedNatural with value -1.
		EObject upper = (EObject) property.eGet(MultiplicityElement$upperValue);
		assertEquals(LiteralUnlimitedNatural, upper.eClass());
		assertEquals(-1, upper.eGet(LiteralUnlimitedNatural$value));

		adapter.set(property, MULTIPLICITY, "2..5");
		assertEquals("2..5", adapter.get(property, MULTIPLICITY));
		// The set must also be reported to the host as an added value.
		assertTrue(sent(property, MULTIPLICITY, "2..5", true));

		// Equal bounds read back as a single number.
		adapter.set(property, MULTIPLICITY, "1");
		assertEquals("1", adapter.get(property, MULTIPLICITY));
	}

	@Test
	public void multiplicityTextFollowsThePattern() throws MPException {
		EObject property = create(null, null, Property, "property");
		// Each pair is (input, text read back). For example, "*" becomes "0..*", spaces drop out,
		// "4.0" becomes "4", and an upper bound of -1 becomes "*".
		List<List<String>> accepted = List.of(List.of("*", "0..*"), List.of("3 .. 4.0", "3..4"),
				List.of("1..-1", "1..*"), List.of("3.0", "3"));
		for (List<String> text : accepted) {
			adapter.set(property, MULTIPLICITY, text.get(0));
			assertEquals(text.get(1), adapter.get(property, MULTIPLICITY));
		}
		// Refused: a reversed range, a lone -1, a leading zero, a non-number, and 99999999999,
		// which is larger than Integer.MAX_VALUE.
		for (String text : List.of("5..2", "-1", "01", "1..x", "99999999999")) {
			assertThrows(text, MPInvalidException.class, () -> adapter.set(property, MULTIPLICITY, text));
		}
		// Only text is accepted: the Integer 3 is refused.
		assertThrows(MPInvalidException.class, () -> adapter.set(property, MULTIPLICITY, 3));
		assertThrows(MPInvalidException.class, () -> adapter.get(create(null, null, Class, "c"), MULTIPLICITY));
		assertEquals("3", adapter.get(property, MULTIPLICITY));
	}
}
