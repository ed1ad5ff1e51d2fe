/*
 * Helpers over EMF objects typed by the metamodel handles in M2Element: type tests, null-tolerant
 * list reads, object creation through the package factory, attaching and detaching adapters,
 * choosing and filling default literals for properties, and classifying properties. Literal
 * creation runs from instantiateLiteralWithDefaultValue to instantiateLiteral, then
 * getPropertyType, then findValueSpecificationByDataType; the last picks a literal EClass and its
 * value feature and passes both back through Out holders. Two static maps, filled once when the
 * class loads, pair type names with literal classes and pair literal classes with their value
 * features.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.exceptions.MPIllegalStateException;
import org.openmbee.mpspi.modifier.MPNotificationModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

public class Util {
	public static Logger LOGGER = Logger.getLogger(Util.class); 
	
	/**
	 * Null and any non-EObject give false. Subclasses match, because the test is isSuperTypeOf on
	 * the object's EClass.
	 */
	public static boolean isInstanceOf(Object o, EClass clazz) {
		if (!(o instanceof EObject)) {
			return false;
		}
		
		EObject eobj = (EObject) o;
		return clazz.isSuperTypeOf(eobj.eClass());
	}
	
	/**
	 * Null-tolerant equality: two nulls give true, a null first argument with a non-null second
	 * gives false, and otherwise o1.equals(o2) decides.
	 */
	public static boolean eq(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		} else if (o1 == null) {
			return false;
		} else {
			return o1.equals(o2);
		}
	}

	/**
	 * Returns an empty list for a null object, for a feature value that is not a List, or for a
	 * list whose first element is not an EObject; only that first element is checked. Otherwise
	 * the list that eGet returned is handed back as is.
	 */
	@SuppressWarnings("unchecked")
	public static List<EObject> getEList(EObject obj, EStructuralFeature feature) {
		if (obj == null) {
			return Collections.emptyList();
		}
		
		Object r = obj.eGet(feature);
		if (!(r instanceof List<?>)) {
			return Collections.emptyList();
		}
		
		List<?> list = (List<?>) r;
		if (list.isEmpty()) {
			return (List<EObject>) list;
		} else {
			if (!(list.iterator().next() instanceof EObject)) {
				return Collections.emptyList();
			} else {
				return (List<EObject>) list;
			}
		}
	}
	
	@Deprecated
	public static EObject instantiateEClass(String eClassString) {

		EPackage ePackage = M2Element.ePACKAGE;

		EFactory eFactory = ePackage.getEFactoryInstance();
		EClassifier eClassifier = ePackage.getEClassifier(eClassString);
		if(!(eClassifier instanceof EClass)) {
			return null;
		}
		return eFactory.create((EClass) eClassifier);

	}
	
	public static EObject instantiateEClass(EClass eClass) {

		EPackage ePackage = M2Element.ePACKAGE;

		EFactory eFactory = ePackage.getEFactoryInstance();
		EObject ret = eFactory.create(eClass);
		assert(Objects.nonNull(ret));
		return ret;
		
	}
	
	
	/**
	 * The contains check means repeated calls leave the adapter attached only once; anything that
	 * is not an EObject is ignored.
	 */
	public static void addNotificationModifier(Object o, MPNotificationModifier adapter) {
		if (!(o instanceof EObject)) {
			return;
		}
		
		EList<Adapter> as = ((EObject) o).eAdapters();
		
		if (!as.contains(adapter)) {
			as.add(adapter);
		}
	}
	
	public static void removeNotificationModifier(Object o, MPNotificationModifier adapter) {
		if (!(o instanceof EObject)) {
			return;
		}
		
		EList<Adapter> as = ((EObject) o).eAdapters();
		
		if (as.contains(adapter)) {
			as.remove(adapter);
		}
	}
	
	/**
	 * Returns null when the type's generalization chain reaches a data type with more than one
	 * general, because findValueSpecificationByDataType throws in that case.
	 */
	public static EObject instantiateLiteral(EObject valueProperty) {
		Out<EClass> eClass = new Out<>();
		Out<EStructuralFeature> feature = new Out<>();
		
		try {
			getPropertyType(valueProperty, eClass, feature);
		} catch (MPIllegalStateException e) {
			return null;
		}
		return instantiateEClass(eClass.get());
	}
	
	/**
	 * Both maps are filled by the static block and then only read.
	 */
	private static Map<EClass, EStructuralFeature> eClassAndFeatureMap = new HashMap<>();
	private static Map<String, EClass> stringToEClassMap = new HashMap<>();
	
	static {
		stringToEClassMap.put("Boolean", M2Element.LiteralBoolean);
		stringToEClassMap.put("Integer", M2Element.LiteralInteger);
		stringToEClassMap.put("Real", M2Element.LiteralReal);
		stringToEClassMap.put("String", M2Element.LiteralString);
		stringToEClassMap.put("UnlimitedNatural", M2Element.LiteralUnlimitedNatural);
		
		eClassAndFeatureMap.put(M2Element.LiteralBoolean, M2Element.LiteralBoolean$value);
		eClassAndFeatureMap.put(M2Element.LiteralInteger, M2Element.LiteralInteger$value);
		eClassAndFeatureMap.put(M2Element.LiteralReal, M2Element.LiteralReal$value);
		eClassAndFeatureMap.put(M2Element.LiteralString, M2Element.LiteralString$value);
		eClassAndFeatureMap.put(M2Element.LiteralUnlimitedNatural, M2Element.LiteralUnlimitedNatural$value);
		eClassAndFeatureMap.put(M2Element.InstanceValue, M2Element.InstanceValue$instance);
	}
	
	/**
	 * With a default value, a new literal of the same class is made and its single value feature
	 * is copied over. Without one, a literal is made from the property's type, and enumerations
	 * get their first literal. The default's class must be a key of eClassAndFeatureMap. Returns
	 * null where instantiateLiteral does.
	 */
	public static EObject instantiateLiteralWithDefaultValue(EObject valueProperty, MPBaseAdapter adapter) {
		
		assert(adapter != null && valueProperty != null);
		
		EObject defaultValue = (EObject) valueProperty.eGet(M2Element.Property$defaultValue);
		EObject literal = null;
		
		if (defaultValue != null) {
			EClass eClass = defaultValue.eClass();
			assert(eClass != null);
			literal = instantiateEClass(eClass);
			
			EStructuralFeature feature = eClassAndFeatureMap.get(eClass);
			assert(feature != null);
			
			// Copies the default's single value. For example, a LiteralInteger default holding 5
			// yields a new LiteralInteger whose value is set to 5 through the adapter.
			adapter.doSet(literal, feature, defaultValue.eGet(feature), null);
			
		} else {
			literal = instantiateLiteral(valueProperty);
			if (literal == null) {
				return null;
			}
			EClass eClass = literal.eClass();
			
			EStructuralFeature feature = eClassAndFeatureMap.get(eClass);
			assert(feature != null);
			
			// If the type is an enumeration, and there are some elements in the enumeration set the first one as default value.
			EObject datatype = (EObject) valueProperty.eGet(M2Element.TypedElement$type);
			// An enumeration type produces an InstanceValue, so the feature here is
			// InstanceValue$instance. With no owned literals, the InstanceValue is returned with
			// that feature unset.
			if (isInstanceOf(datatype, M2Element.Enumeration)) {
				List<EObject> values = getEList(datatype, M2Element.Enumeration$ownedLiteral); 
				if (!values.isEmpty()) {
					adapter.doSet(literal, feature, values.get(0), null);
				}
			}
		}
		
		return literal;
	}
	
	/**
	 * Mutable holder that findValueSpecificationByDataType uses to return both a class and a
	 * feature.
	 */
	public static class Out<T> {
		private T _value = null;
		
		public T get() { return _value; }
		public void set(T value) { _value = value; }
	}
	
	private static void getPropertyType(EObject property, 
			Out<EClass> type,
			Out<EStructuralFeature> feature) throws MPIllegalStateException
	{
		EObject dataType = (EObject) property.eGet(M2Element.TypedElement$type);
		findValueSpecificationByDataType(dataType, type, feature);
	}
	
	/**
	 * The cases are checked in this order. A null or non-DataType type gives LiteralString. A type
	 * named Integer gives LiteralInteger, and this name match comes before the enumeration check.
	 * Any other enumeration gives InstanceValue. Otherwise the type's generals are examined: none
	 * gives LiteralString, exactly one is followed recursively (a type whose only general is Real
	 * gives LiteralReal), and more than one throws.
	 */
	private static void findValueSpecificationByDataType(EObject dataType, 
			Out<EClass> eClass,
			Out<EStructuralFeature> feature) throws MPIllegalStateException 
	{
		if (!isInstanceOf(dataType, M2Element.DataType)) {
			eClass.set(M2Element.LiteralString);
			feature.set(M2Element.LiteralString$value);
			return;
		}
		
		String name = (String) dataType.eGet(M2Element.NamedElement$name);
		EClass eclass = stringToEClassMap.get(name);
		if (eclass != null) {
			eClass.set(eclass);
			feature.set(eClassAndFeatureMap.get(eclass));
		} else if (isInstanceOf(dataType, M2Element.Enumeration)) {
			eClass.set(M2Element.InstanceValue);
			feature.set(M2Element.InstanceValue$instance);
		} else {
			List<EObject> generals = getEList(dataType, M2Element.Classifier$general);
			
			if (generals.isEmpty()) {
				eClass.set(M2Element.LiteralString);
				feature.set(M2Element.LiteralString$value);
				return;
			}
			
			if (generals.size() != 1) {
				throw new MPIllegalStateException("Wrong number of basic types were found, MapleMBSE cannot initialize such element automatically.");
			}
			
			findValueSpecificationByDataType(generals.get(0), eClass, feature);
		}
	}
	
	private static boolean isProperty(EObject property) {
		if (!isInstanceOf(property, M2Element.Property)) {
			return false;
		}
		if (isInstanceOf(property, M2Element.Port)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Looks the enumeration literal up by name and compares its instance value with the property's
	 * aggregation value.
	 */
	private static boolean isRightAggregation(EObject property, String kind) {
		return M2Element.AggregationKind.getEEnumLiteral(kind).getInstance().equals(property.eGet(M2Element.Property$aggregation));
	}
	
	/**
	 * Part property: has an association, has composite aggregation, and is typed by a Class or any
	 * subclass of it.
	 */
	public static boolean isPartProperty(EObject property) {
		if (!isProperty(property)) {
			return false;
		}
		if (property.eGet(M2Element.Property$association) == null) {
			return false;
		}
		if (!isRightAggregation(property, "composite")) {
			return false;
		}
		if (!isInstanceOf(property.eGet(M2Element.TypedElement$type), M2Element.Class)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same as a part property except that the aggregation must not be composite.
	 */
	public static boolean isReferenceProperty(EObject property) {
		if (!isProperty(property)) {
			return false;
		}
		if (property.eGet(M2Element.Property$association) == null) {
			return false;
		}
		if (isRightAggregation(property, "composite")) {
			return false;
		}
		if (!isInstanceOf(property.eGet(M2Element.TypedElement$type), M2Element.Class)) {
			return false;
		}
		return true;
	}
	
	// Indicates that this property is not belonged
	// to an association, so it probably is a built-in type
	// e.g. String, Int, etc.
	public static boolean isValueProperty(EObject property) {
		// Neither type nor aggregation is checked, so every non-Port property without an
		// association passes, including every constraint property.
		if (!isProperty(property)) {
			return false;
		}
		if (property.eGet(M2Element.Property$association) != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Constraint property: has no association, has composite aggregation, and is typed by a Class
	 * or any subclass of it.
	 */
	public static boolean isConstraintProperty(EObject property) {
		if (!isProperty(property)) {
			return false;
		}
		if (property.eGet(M2Element.Property$association) != null) {
			return false;
		}
		if (!isRightAggregation(property, "composite")) {
			return false;
		}
		if (!isInstanceOf(property.eGet(M2Element.TypedElement$type), M2Element.Class)) {
			return false;
		}
		return true;
	}
}
