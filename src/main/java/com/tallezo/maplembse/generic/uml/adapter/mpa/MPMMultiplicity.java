/*
 * Converts a multiplicity element's lower and upper literal values to and from one text such as
 * "1", "0..*" or "2..5", which is served as the TWC multiplicity property. Reading goes through
 * getMultiplicityString, which yields null when a bound is missing, negative or out of order.
 * Writing parses the text and stores a new LiteralInteger lower value and a new
 * LiteralUnlimitedNatural upper value. It then registers the shared UpperValueNM, so later
 * upper-value changes are resent through the same string builder.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class MPMMultiplicity extends MPAbstractModifier {

	public final static Logger LOGGER = Logger
			.getLogger(MPMMultiplicity.class);

	public MPMMultiplicity(MPBaseAdapter adapter) throws MPException {
		super(adapter);
	}

	@Override
	public Object get(EObject eobj, EStructuralFeature feature) throws MPException {
		if (!Util.isInstanceOf(eobj, M2Element.MultiplicityElement))
			throw new MPInvalidException("Invalid for " + feature + " "
					+ eobj);
		return getMultiplicityString(eobj);
	}

	/**
	 * Either bound may be a LiteralInteger or a LiteralUnlimitedNatural and is read as an Integer;
	 * any other literal throws. For example, 1 and 1 give "1", 0 and -1 give "0..*", 2 and 5 give
	 * "2..5", and 3 and 2 give null.
	 */
	static private String getMultiplicityString(EObject eobj) throws MPInvalidException {

		int lower = 0;
		EObject lowerValue = (EObject) eobj
				.eGet(M2Element.MultiplicityElement$lowerValue);
		if (lowerValue == null)
			return null;
		if (Util.isInstanceOf(lowerValue, M2Element.LiteralInteger)) {
			lower = (Integer) lowerValue
					.eGet(M2Element.LiteralInteger$value);
		} else if (Util.isInstanceOf(lowerValue, M2Element.LiteralUnlimitedNatural)) {
			lower = (Integer) lowerValue
					.eGet(M2Element.LiteralUnlimitedNatural$value);
		} else {
			throw new MPInvalidException("Wrong access to non-integer literal");
		}

		// If the lower value is negative, return no value.
		if (lower < 0)
			return null;

		int upper = -1;
		EObject upperValue = (EObject) eobj
				.eGet(M2Element.MultiplicityElement$upperValue);
		if (upperValue == null)
			return null;
		if (Util.isInstanceOf(upperValue, M2Element.LiteralInteger)) {
			upper = (Integer) upperValue
					.eGet(M2Element.LiteralInteger$value);
		} else if (Util.isInstanceOf(upperValue, M2Element.LiteralUnlimitedNatural)) {
			upper = (Integer) upperValue
					.eGet(M2Element.LiteralUnlimitedNatural$value);
		} else {
			throw new MPInvalidException("Wrong access to non-integer literal");
		}

		// upper = -1 stands for * (unlimited); otherwise lower must not exceed upper
		if (lower > upper && upper != -1)
			return null;

		String multiplicity = "" + lower;
		if (lower != upper) {
			multiplicity += upper == -1 ? "..*" : ".." + upper;
		}

		return multiplicity;
	}

	static final private String integerRegex = "0|[1-9][0-9]*";
	static final private String prefixRegex = "(?<=\\.|\\s)";
	/**
	 * Accepts an optional "lower .." prefix, with spaces allowed around the dots, followed by "*",
	 * an integer with an optional ".0", or "-1". The lookbehind admits "-1" only after a '.' or a
	 * space, so "1..-1" passes but "-1" alone fails. Leading zeros such as "01" also fail.
	 */
	static final private String multiplicityRegex = String.format(
			"((%s)\\s*\\.\\.\\s*)?(%s\\-1|\\*|(%1$s)(\\.0)?)", integerRegex,
			prefixRegex);
	static final private Pattern multiplicityPattern = Pattern
			.compile(multiplicityRegex);

	@Override
	public void set(EObject obj, EStructuralFeature feature, Object value, Object oldValue)
			throws MPException {
		
		// Unlike get, this quietly ignores an owner that is not a multiplicity element.
		if (!Util.isInstanceOf(obj, M2Element.MultiplicityElement))
			return;
		
		//If there is no value, default to 1
		if (value == null)
			value = "1";

		if (!(value instanceof String))
			throw new MPInvalidException(
					"Invalid input, a string was expected");

		// -1 is viewed as *
		int lower = 0;
		int upper = -1;

		String text = (String) value;

		//If the value (text) is empty, leave the multiplicity unchanged
		if (text.length() == 0) {
			return;
		}

		Matcher matcher = multiplicityPattern.matcher(text);

		if (text.equals("*")) {
			lower = 0;
			upper = -1;// unlimited
		} else {
			if (!matcher.matches()) 
				throw new MPInvalidException(
						"Make sure you are using a text input and the accepted pattern.");

			// splitter: ".."
			String[] splits = text.replaceAll("\\s", "").split("\\.\\.");

			assert (splits.length == 1 || splits.length == 2) : splits;

			try {
				// Parsing drops anything after a single '.', so "1.0" gives 1 for both bounds and
				// "1 .. 5.0" gives 1 and 5. "1..-1" gives an upper of -1, which means unlimited.
				lower = upper = Integer.parseInt(splits[0].split("\\.")[0]);

				int upperIndex = splits.length - 1;
				if (upperIndex != 0)
					upper = splits[upperIndex].equals("*") ? -1
							: Integer.parseInt(splits[upperIndex].split("\\.")[0]);

			} catch (NumberFormatException e) {
				// Reached by digit strings that match the pattern but overflow int, such as
				// "99999999999".
				throw new MPInvalidException( "Invalid number, error while casting."
					);
			}
		}

		// check validity
		if (lower > upper && upper != -1) {
			// For example, "3..2" is rejected, while "3..*" passes because its upper is -1.
			throw new MPInvalidException( "Invalid input");
		}

		// Both bounds are written as new literals, the lower as a LiteralInteger and the upper as
		// a LiteralUnlimitedNatural, whatever kinds were read before.
		EObject lowerValue = adapter.instantiate(M2Element.LiteralInteger,
				Collections.singletonMap(
						M2Element.LiteralInteger$value, lower));
		EObject upperValue = adapter
				.instantiate(
						M2Element.LiteralUnlimitedNatural,
						Collections
								.singletonMap(
										M2Element.LiteralUnlimitedNatural$value,
										upper));

		doSet(obj, M2Element.MultiplicityElement$lowerValue, lowerValue,
				obj
						.eGet(M2Element.MultiplicityElement$lowerValue));
		doSet(obj, M2Element.MultiplicityElement$upperValue, upperValue,
				obj
						.eGet(M2Element.MultiplicityElement$upperValue));

		// report later changes of the upper value as a new multiplicity string
		addNotificationModifier(obj, UpperValueNM.INSTANCE);

	}

	/**
	 * Shared notification modifier on the upper-value feature. On a change it rebuilds the string
	 * from the notifying element and sends it as the multiplicity property; that string is null
	 * when a bound is missing or out of order. An invalid literal is logged rather than
	 * propagated.
	 */
	private static class UpperValueNM extends MPAbstractNotificationModifier {

		private static UpperValueNM INSTANCE = new UpperValueNM();

		protected UpperValueNM() {
			super(M2Element.MultiplicityElement$upperValue);
		}

		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded) {
			try {
				EObject eobj = (EObject) msg.getNotifier();
				String str = getMultiplicityString(eobj);
				send(eobj, TwcPackage.eINSTANCE.getTwcClass_MultiplicityProperty(),
						str, isAdded);
			} catch (MPInvalidException e) {
				LOGGER.error(e);
			}
		}
	}

	@Override
	public EModelElement getModificationCriteria() {
		return TwcPackage.eINSTANCE.getTwcClass_MultiplicityProperty();
	}

}
