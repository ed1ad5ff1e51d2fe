/*
 * Builds a single Ecore package, named and prefixed twc, that holds one class with thirteen
 * features: eleven many-valued EObject references and two string attributes. The features are made
 * by field initializers, each passing through feature(), which names it and appends it to the
 * class. Only after that does the constructor name the package and add the class to it. The
 * getters hand out the same feature objects on every call, so callers such as the tests can pass
 * them as features to the adapter or use them as keys when looking up modifiers.
 */
package com.tallezo.maplembse.common.models.twc;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The "twc" package: one class, TwcClass, whose features are derived from the UML model by the
 * adapter's modifiers and notification modifiers instead of being stored.
 */
public class TwcPackage extends EPackageImpl {
	/**
	 * Created during class initialization; the private constructor makes this the only instance,
	 * so every getter result comes from it.
	 */
	public static final TwcPackage eINSTANCE = new TwcPackage();

	/**
	 * Must stay declared above the feature fields, because instance initializers run in textual
	 * order and reference() and attribute() append to this class; declared later, it would still
	 * be null when they run.
	 */
	private final EClass twcClass = EcoreFactory.eINSTANCE.createEClass();

	/**
	 * Each initializer appends its feature to TwcClass as it runs, so the class lists its features
	 * in this declaration order.
	 */
	private final EReference activityControlFlow = reference("activityControlFlow");
	private final EReference activityObjectFlow = reference("activityObjectFlow");
	private final EReference associatedProperty = reference("associatedProperty");
	private final EReference directedAssociatedProperty = reference("directedAssociatedProperty");
	private final EReference clientDependencies = reference("clientDependencies");
	private final EReference supplierDependencies = reference("supplierDependencies");
	private final EReference connectedPropertyOrPort = reference("connectedPropertyOrPort");
	private final EReference otherConnectorEnd = reference("otherConnectorEnd");
	private final EReference otherAssociationEnd = reference("otherAssociationEnd");
	private final EReference getRecursively = reference("getRecursively");
	private final EReference vertexTransition = reference("vertexTransition");
	private final EAttribute durationConstraint = attribute("durationConstraint");
	private final EAttribute multiplicityProperty = attribute("multiplicityProperty");

	private TwcPackage() {
		setName("twc");
		setNsPrefix("twc");
		setNsURI("http://www.tallezo.com/maplembse/twc");
		twcClass.setName("TwcClass");
		getEClassifiers().add(twcClass);
	}

	private EReference reference(String name) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setEType(EcorePackage.Literals.EOBJECT);
		// The unbounded upper bound makes every reference many-valued, while attributes keep the
		// Ecore default of single-valued.
		reference.setUpperBound(EStructuralFeature.UNBOUNDED_MULTIPLICITY);
		return feature(reference, name);
	}

	private EAttribute attribute(String name) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setEType(EcorePackage.Literals.ESTRING);
		return feature(attribute, name);
	}

	/**
	 * Generic in the feature type so that reference() and attribute() get back their own
	 * EReference or EAttribute without a cast.
	 */
	private <T extends EStructuralFeature> T feature(T feature, String name) {
		feature.setName(name);
		twcClass.getEStructuralFeatures().add(feature);
		return feature;
	}

	public EReference getTwcClass_ActivityControlFlow() {
		return activityControlFlow;
	}

	public EReference getTwcClass_ActivityObjectFlow() {
		return activityObjectFlow;
	}

	public EReference getTwcClass_AssociatedProperty() {
		return associatedProperty;
	}

	public EReference getTwcClass_DirectedAssociatedProperty() {
		return directedAssociatedProperty;
	}

	public EReference getTwcClass_ClientDependencies() {
		return clientDependencies;
	}

	public EReference getTwcClass_SupplierDependencies() {
		return supplierDependencies;
	}

	public EReference getTwcClass_ConnectedPropertyOrPort() {
		return connectedPropertyOrPort;
	}

	public EReference getTwcClass_OtherConnectorEnd() {
		return otherConnectorEnd;
	}

	public EReference getTwcClass_OtherAssociationEnd() {
		return otherAssociationEnd;
	}

	public EReference getTwcClass_GetRecursively() {
		return getRecursively;
	}

	public EReference getTwcClass_VertexTransition() {
		return vertexTransition;
	}

	public EAttribute getTwcClass_DurationConstraint() {
		return durationConstraint;
	}

	public EAttribute getTwcClass_MultiplicityProperty() {
		return multiplicityProperty;
	}
}
