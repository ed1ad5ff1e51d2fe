package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * The MPModifier class to support TwcClass_DurationConstraint.
 * 
 * This MPModifier maps a constraint's duration interval specification to and
 * from a string value.
 * 
 *  The format used is: <minValue>..<maxValue>, where
 *  <ul>
 * <li> <minValue> should not be greater than <maxValue> when both are numbers
 * </ul>
 * If the '..' is needed as part of the value then the escaping character '\' needs to be used. 
 * e.g. 00:00:00 \.. 00:05 (the first '..' is escaped)
 * 
 * If the constraint's specification does not exist then a new duration interval with
 * LiteralString values will be created, otherwise the existing values will be updated.
 */
public class MPMDurationConstraint extends MPAbstractModifier {

    public static final Logger LOGGER = Logger
	    .getLogger(MPMDurationConstraint.class);

    /**
     * Constructor
     * 
     * @param argSVCAdapter
     * @throws MPException
     */
    public MPMDurationConstraint(MPBaseAdapter argSVCAdapter)
	    throws MPException {
	super(argSVCAdapter);
    }

    /**
     * Returns the Modification Criteria used to determine if registration of a
     * component is correct or not. as this class is the 'get' and 'set' method
     * for a specific field, it will return a specific TwcClass field
     * 
     * @return EModelElement for which MPModifier is registered
     * @see org.openmbee.mpspi.modifier.MPModifier#getModificationCriteria()
     */
    @Override
    public EModelElement getModificationCriteria() {
	return TwcPackage.eINSTANCE.getTwcClass_DurationConstraint();
    }

    /**
     * Returns the duration interval of the constraint's specification as
     * "<min> .. <max>", or an empty string if there is no specification.
     */
    @Override
    public Object get(EObject eobj, EStructuralFeature feature)
	    throws MPException {

	// The result has the form "<min> .. <max>". A missing end leaves that side empty, for example
	// " .. 5", and no specification gives "". Each end is read as Duration.expr holding a
	// LiteralString.
	if (!Util.isInstanceOf(eobj, M2Element.Constraint)) {
	    throw new MPInvalidException("Invalid for " + feature + " " + eobj);
	}

	EObject durationInterval = (EObject) eobj
		.eGet(M2Element.Constraint$specification);

	if (durationInterval != null) {
	    EObject maxDuration = (EObject) durationInterval
		    .eGet(M2Element.Interval$max);
	    String maxValue = "";
	    if (maxDuration != null) {
		EObject maxVS = (EObject) maxDuration
			.eGet(M2Element.Duration$expr);
		maxValue = maxVS.eGet(M2Element.LiteralString$value)
			.toString();
	    }
	    
	    String minValue = "";
	    EObject minDuration = (EObject) durationInterval.eGet(M2Element.Interval$min);
	    if (minDuration != null) {
		EObject minVS = (EObject) minDuration.eGet(M2Element.Duration$expr);
		minValue = minVS.eGet(M2Element.LiteralString$value).toString();
	    }
	    return String.format("%s .. %s", minValue, maxValue);
	}

	return "";
    }

    /**
     * Matches the '..' separator unless it is escaped with a backslash.
     */
    private Pattern pattern = Pattern.compile("(?<!\\\\)\\.\\."); 
    @Override
    public void set(EObject eObj, EStructuralFeature feature, Object value,
	    Object oldValue) throws MPException {
	if (!Util.isInstanceOf(eObj, M2Element.Constraint)) {
	    throw new MPInvalidException("Invalid for " + feature + " " + eObj);
	}

	if (!(value instanceof String)) {
	    throw new MPInvalidException("Invalid for " + feature + " " + value);
	}

	// The value must contain at least one unescaped '..'.
	Matcher matcher = pattern.matcher(value.toString());
	if (!matcher.find()) {
	    throw new MPInvalidException("Invalid for " + feature + " " + value);
	}

	// split drops trailing empty strings, so "5.." yields one part and is rejected, while "..5"
	// yields "" and "5" and is accepted.
	String[] values = pattern.split((String) value);

	if (values.length < 2) {
	    throw new MPInvalidException(
		    "Invalid values for the DurationConstraint");
	}

	// For "1..5..3" every neighbouring pair is compared, so 5 > 3 throws. Only the first two parts
	// are stored.
	checkValues(values);

	// Failures while building or updating the interval are logged and passed on as invalid.
	try {
	    EObject durationInterval = (EObject) eObj
		    .eGet(M2Element.Constraint$specification);

	    if (durationInterval == null) {
		createValues(eObj, values);

	    } else {
		updateValue(durationInterval, values);
	    }
	} catch (Throwable th) {

	    LOGGER.error(
		    "Something went wrong while finding the LiteralString "
			    + "values specifications. They might need to be created first.",
		    th);
	    throw new MPInvalidException("Invalid for " + feature + " " + value);
	}
    }

    /**
     * As soon as one part is not a number, the remaining pairs go unchecked. For example, "2..1"
     * throws, but "PT2S..PT1S" is stored as given.
     */
    private void checkValues(String[] values) throws MPException {
	try {
	    for (int i = 1; i < values.length; i++) {
		float min = Float.valueOf(values[i - 1]);
		float max = Float.valueOf(values[i]);

		if (min > max) {
		    throw new MPInvalidException(
			    "min value should not be greater then max value");
		}
	    }
	} catch (NumberFormatException e) {
	    // the following values cannot be converted: 00:00:00 or PT1S
	    // simply ignore it
	}

    }

    /**
     * The constraint's container receives the new time events and observations and becomes the
     * constrained element, so it needs the Behavior event and observation features.
     */
    private void createValues(EObject eObj, String[] values) {
	EObject durationInterval = Util.instantiateEClass(M2Element.DurationInterval);
	EObject activity = eObj.eContainer();

	createDuration(activity, durationInterval, values[0].trim(),
		M2Element.Interval$min);
	createDuration(activity, durationInterval, values[1].trim(),
		M2Element.Interval$max);

	doSet(eObj, M2Element.Constraint$specification, durationInterval, null);

	doAdd(eObj, M2Element.Constraint$constrainedElement, activity);
    }

    /**
     * Builds TimeEvent.when -> TimeExpression.expr -> Duration.expr -> LiteralString.value. It
     * adds a DurationObservation to the owner and to the Duration, then sets the Duration as the
     * given interval end. It is used for both min and max.
     */
    private void createDuration(EObject owner, EObject durationInterval,
	    String value, EStructuralFeature feature) {
	EObject timeEvent = Util.instantiateEClass(M2Element.TimeEvent);
	doAdd(owner, M2Element.Behavior$event, timeEvent, -1);

	EObject timeExpression = Util.instantiateEClass(M2Element.TimeExpression);
	doSet(timeEvent, M2Element.TimeEvent$when, timeExpression, null);

	EObject duration = Util.instantiateEClass(M2Element.Duration);
	doSet(timeExpression, M2Element.TimeExpression$expr, duration,
		null);

	EObject expr = Util.instantiateEClass(M2Element.LiteralString);
	doSet(duration, M2Element.Duration$expr, expr, null);
	doSet(expr, M2Element.LiteralString$value, value, null);

	EObject durationObservation = Util.instantiateEClass(M2Element.DurationObservation);
	doAdd(owner, M2Element.Behavior$observation, durationObservation, -1);

	doAdd(duration, M2Element.Duration$observation,
		durationObservation, -1);

	doSet(durationInterval, feature, duration, null);
    }

    /**
     * updates the existing literal string values of the durationConstraint "specification" value
     * @param durationInterval the duration interval that holds the min/max values
     * @param values the new values to be set to a specific min/max values
     */
    private void updateValue(EObject durationInterval, String[] values) {
	// Both ends must already exist and hold an expr; only the two string values are replaced,
	// after trimming.
	EObject maxDuration = (EObject) durationInterval
		.eGet(M2Element.Interval$max);
	EObject minDuration = (EObject) durationInterval
		.eGet(M2Element.Interval$min);

	EObject maxVS = (EObject) maxDuration.eGet(M2Element.Duration$expr);
	EObject minVS = (EObject) minDuration.eGet(M2Element.Duration$expr);

	doSet(minVS, M2Element.LiteralString$value, values[0].trim(),
		minVS.eGet(M2Element.LiteralString$value));

	doSet(maxVS, M2Element.LiteralString$value, values[1].trim(),
		maxVS.eGet(M2Element.LiteralString$value));
    }

}
