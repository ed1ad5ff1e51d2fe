/*
 * Checks dependencies, recursive contents and packaged elements through the adapter. A dependency
 * added from a client or a supplier must land in the nearest package and be listed from both
 * sides. The recursive reference must list everything nested below a package and send each
 * addition or removal to every owner up the chain. Bad values must raise MPInvalidException.
 */
package com.tallezo.maplembse.generic.uml.adapter;

import static com.tallezo.maplembse.generic.uml.adapter.M2Element.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.Test;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;

import com.tallezo.maplembse.common.models.twc.TwcPackage;

public class PackageTest extends AdapterTestCase {
	private static final EReference CLIENT = TwcPackage.eINSTANCE.getTwcClass_ClientDependencies();
	private static final EReference SUPPLIER = TwcPackage.eINSTANCE.getTwcClass_SupplierDependencies();
	private static final EReference RECURSIVELY = TwcPackage.eINSTANCE.getTwcClass_GetRecursively();

	@Test
	public void dependencyIsListedAndStoredInTheNearestPackage() throws MPException {
		EObject root = create(null, null, Package, "root");
		EObject pkg = create(root, Package$packagedElement, Package, "pkg");
		EObject client = create(pkg, Package$packagedElement, Class, "client");
		EObject supplier = create(pkg, Package$packagedElement, Class, "supplier");
		EObject dependency = create(null, null, Dependency, "dependency");

		assertEquals(List.of(), adapter.get(client, CLIENT));
		adapter.add(client, CLIENT, dependency, -1);
		// The same dependency is added from each side, and it ends up in pkg, the client's own
		// package, rather than in root.
		adapter.add(supplier, SUPPLIER, dependency, -1);

		assertEquals(pkg, dependency.eContainer());
		assertEquals(List.of(dependency), adapter.get(client, CLIENT));
		assertEquals(List.of(dependency), adapter.get(supplier, SUPPLIER));
		assertTrue(sent(client, CLIENT, dependency, true));
		assertTrue(sent(supplier, SUPPLIER, dependency, true));
	}

	@Test
	public void dependencyIsRefusedWithoutADependencyOrAPackage() {
		EObject pkg = create(null, null, Package, "pkg");
		EObject client = create(pkg, Package$packagedElement, Class, "client");
		EObject orphan = create(null, null, Class, "orphan");

		// Refused: a value that is not a Dependency, from either side, and a client owned by no
		// package.
		assertThrows(MPInvalidException.class, () -> adapter.add(client, CLIENT, orphan, -1));
		assertThrows(MPInvalidException.class, () -> adapter.add(pkg, SUPPLIER, orphan, -1));
		assertThrows(MPInvalidException.class,
				() -> adapter.add(orphan, CLIENT, create(null, null, Dependency, "dependency"), -1));
		// The refusals left pkg holding only client.
		assertEquals(List.of(client), pkg.eGet(Package$packagedElement));
	}

	@Test
	public void recursiveContentsAreListedAndAddedAndSentToTheOwners() throws MPException {
		EObject root = create(null, null, Package, "root");
		EObject pkg = create(root, Package$packagedElement, Package, "pkg");
		EObject block = create(pkg, Package$packagedElement, Class, "block");
		EObject nested = create(block, Class$nestedClassifier, Class, "nested");
		EObject sub = create(pkg, Package$packagedElement, Package, "sub");
		EObject deep = create(sub, Package$packagedElement, DataType, "deep");

		// The listing reaches a class nested in a class and the content of a subpackage, but not
		// pkg itself; comparing as a set leaves its order unchecked.
		assertEquals(Set.of(block, nested, sub, deep), new HashSet<>((List<?>) adapter.get(pkg, RECURSIVELY)));

		EObject first = create(null, null, Class, "first");
		EObject second = create(null, null, Class, "second");
		// Adding through the recursive reference places the element directly in pkg's packaged
		// elements.
		adapter.add(pkg, RECURSIVELY, first, -1);
		adapter.add(pkg, RECURSIVELY, second, -1);
		assertEquals(pkg, second.eContainer());
		// One add sends the packagedElement change and the recursive change to pkg and to root
		// above it, but none to the element itself.
		assertTrue(sent(pkg, Package$packagedElement, second, true));
		assertTrue(sent(pkg, RECURSIVELY, second, true));
		assertTrue(sent(root, RECURSIVELY, second, true));
		assertFalse(sent(second, RECURSIVELY, second, true));

		adapter.remove(pkg, Package$packagedElement, second);
		// A plain packagedElement removal still sends the recursive removal.
		assertTrue(sent(pkg, RECURSIVELY, second, false));

		// nesting in a listed class
		EObject inner = create(null, null, Class, "inner");
		// Nesting inside nested, which sits under block and pkg, sends the change to all three
		// owners.
		adapter.add(nested, Class$nestedClassifier, inner, -1);
		assertTrue(sent(nested, RECURSIVELY, inner, true));
		assertTrue(sent(block, RECURSIVELY, inner, true));
		assertTrue(sent(pkg, RECURSIVELY, inner, true));
		EObject outside = create(null, null, Class, "outside");
		// outside is owned by nothing, yet it still gets the change for deep moved into it.
		adapter.add(outside, Class$nestedClassifier, deep, -1);
		assertTrue(sent(outside, RECURSIVELY, deep, true));
		// A Property is refused as recursive content.
		assertThrows(MPInvalidException.class, () -> adapter.add(pkg, RECURSIVELY, create(null, null, Property, "p"), -1));
	}

	@Test
	public void packagedElementsAreAddedAndRemoved() throws MPException {
		EObject pkg = create(null, null, Package, "pkg");
		EObject first = create(null, null, Class, "first");
		EObject second = create(null, null, Class, "second");

		adapter.add(pkg, Package$packagedElement, first, -1);
		// Index 0 places second before first.
		adapter.add(pkg, Package$packagedElement, second, 0);
		assertEquals(List.of(second, first), adapter.get(pkg, Package$packagedElement));
		assertTrue(sent(pkg, Package$packagedElement, second, true));

		adapter.remove(pkg, Package$packagedElement, first);
		assertEquals(List.of(second), pkg.eGet(Package$packagedElement));
	}
}
