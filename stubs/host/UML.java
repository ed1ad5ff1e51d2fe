// Stand-in for the modelling host, which is not to be had: it loads the stand-in UML metamodel.
package host;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * The UML metamodel of stubs/uml.ecore, loaded once per JVM: the adapter keeps static handles to
 * it, which a second copy would break.
 */
public final class UML {
	public static final EPackage METAMODEL = load();

	private UML() {
	}

	private static EPackage load() {
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
		Resource resource = resourceSet.getResource(URI.createURI(UML.class.getResource("/uml.ecore").toString()), true);
		return (EPackage) resource.getContents().get(0);
	}
}
