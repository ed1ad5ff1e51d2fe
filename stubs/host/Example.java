// Stand-in for the modelling host, which is not to be had: it does the host's part of one job.
package host;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.openmbee.mpspi.svc.MPBaseAdapter;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.UMLAdapter;

/**
 * Creates the adapter, builds an activity with two actions and adds control flows between them
 * through the adapter, then prints what the adapter answers and the derived changes it sent.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		UMLAdapter adapter = new UMLAdapter(UML.METAMODEL);
		EObject activity = create("Activity", "activity");
		EObject first = create("Action", "first");
		EObject second = create("Action", "second");
		adapter.add(activity, feature("Activity", "node"), first, -1);
		adapter.add(activity, feature("Activity", "node"), second, -1);

		EStructuralFeature controlFlow = TwcPackage.eINSTANCE.getTwcClass_ActivityControlFlow();
		adapter.add(first, controlFlow, second, -1);
		// The activity is watched from the first flow on, so the second flow is reported.
		adapter.add(second, controlFlow, first, -1);

		System.out.println("first's control flows go to " + names(adapter.get(first, controlFlow)));
		System.out.println("second's control flows go to " + names(adapter.get(second, controlFlow)));
		for (MPBaseAdapter.Change change : adapter.getChanges()) {
			System.out.println("derived change: " + name(change.target()) + "." + change.feature().getName()
					+ (change.added() ? " added " : " removed ") + name(change.value()));
		}
	}

	private static EObject create(String eClass, String name) {
		EObject obj = EcoreUtil.create((EClass) UML.METAMODEL.getEClassifier(eClass));
		obj.eSet(feature("NamedElement", "name"), name);
		return obj;
	}

	private static EStructuralFeature feature(String eClass, String name) {
		return ((EClass) UML.METAMODEL.getEClassifier(eClass)).getEStructuralFeature(name);
	}

	private static String names(Object objects) {
		StringBuilder names = new StringBuilder();
		for (Object obj : (Iterable<?>) objects) {
			names.append(name(obj)).append(' ');
		}
		return names.toString().trim();
	}

	private static Object name(Object obj) {
		return ((EObject) obj).eGet(feature("NamedElement", "name"));
	}
}
