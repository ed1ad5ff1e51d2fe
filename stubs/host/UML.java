// Stand-in for the modelling host, which is not to be had: it loads the stand-in UML metamodel and
// derives the features that UML derives.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.BasicSettingDelegate;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * The UML metamodel of stubs/uml.ecore, loaded once per JVM: the adapter keeps static handles to
 * it, which a second copy would break.
 */
public final class UML {
	/**
	 * The setting delegate that uml.ecore names on the features UML derives.
	 */
	private static final String DERIVED = "urn:stubs:uml:derived";

	public static final EPackage METAMODEL = load();

	private UML() {
	}

	private static EPackage load() {
		EStructuralFeature.Internal.SettingDelegate.Factory.Registry.INSTANCE.put(DERIVED,
				(EStructuralFeature.Internal.SettingDelegate.Factory) Derived::new);
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
		Resource resource = resourceSet.getResource(URI.createURI(UML.class.getResource("/uml.ecore").toString()), true);
		return (EPackage) resource.getContents().get(0);
	}

	/**
	 * Computes a derived feature from the model on every read, as UML derives it: Type.package,
	 * Association.endType and Type._associationOfEndType.
	 */
	private static final class Derived extends BasicSettingDelegate.Stateless {
		Derived(EStructuralFeature feature) {
			super(feature);
		}

		@Override
		protected Object get(InternalEObject owner, boolean resolve, boolean coreType) {
			switch (eStructuralFeature.getName()) {
			case "package":
				// the package that holds the type among its packaged elements
				return owner.eContainingFeature() == feature("Package", "packagedElement") ? owner.eContainer() : null;
			case "endType":
				// the types of the member ends, in order, without repeats
				Collection<Object> types = new LinkedHashSet<>();
				for (Object end : (List<?>) owner.eGet(feature("Association", "memberEnd"))) {
					Object type = ((EObject) end).eGet(feature("TypedElement", "type"));
					if (type != null) {
						types.add(type);
					}
				}
				return list(owner, types);
			default:
				// _associationOfEndType: the associations of the type's model whose end types hold it
				EClass association = (EClass) eStructuralFeature.getEType();
				Collection<Object> associations = new ArrayList<>();
				Iterator<EObject> it = EcoreUtil.getAllContents(Collections.singleton(EcoreUtil.getRootContainer(owner)));
				while (it.hasNext()) {
					EObject obj = it.next();
					if (association.isInstance(obj) && ((List<?>) obj.eGet(feature("Association", "endType"))).contains(owner)) {
						associations.add(obj);
					}
				}
				return list(owner, associations);
			}
		}

		@Override
		protected boolean isSet(InternalEObject owner) {
			Object value = get(owner, false, false);
			return value instanceof List<?> ? !((List<?>) value).isEmpty() : value != null;
		}

		private EStructuralFeature feature(String eClass, String name) {
			EPackage uml = eStructuralFeature.getEContainingClass().getEPackage();
			return ((EClass) uml.getEClassifier(eClass)).getEStructuralFeature(name);
		}

		private EcoreEList.UnmodifiableEList<Object> list(InternalEObject owner, Collection<Object> values) {
			return new EcoreEList.UnmodifiableEList<>(owner, eStructuralFeature, values.size(), values.toArray());
		}
	}
}
