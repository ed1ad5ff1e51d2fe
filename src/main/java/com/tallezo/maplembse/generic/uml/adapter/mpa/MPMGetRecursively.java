/*
 * Serves a TwcClass feature that lists every PackageableElement nested anywhere below a
 * PackageableElement, at any depth. Reading registers notification modifiers on the element and on
 * every descendant, so changes to nested content can be reported. add accepts only a
 * PackageableElement added to a Package and stores it as a direct packaged element. Both reading
 * and adding set a static flag recording that the feature has been used.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.openmbee.mpspi.exceptions.MPException;
import org.openmbee.mpspi.exceptions.MPInvalidException;
import org.openmbee.mpspi.modifier.MPAbstractModifier;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Get list of all UML_PackageableElement's recursively for the given UML_Element's content
 */
public class MPMGetRecursively extends MPAbstractModifier {
	
	/**
	 * Static, so it is shared by every instance. Once set to true it is never reset in this class.
	 */
	protected static boolean isGetRecursivelyUsed = false;
	
	private void setIsGetRecursivelyUsed() {
		if (!isGetRecursivelyUsed) {
			isGetRecursivelyUsed = true;
		}
	}
	
	/**
	 * Constructor
	 * @param argSVCAdapter
	 * @throws MPException
	 */
	public MPMGetRecursively(MPBaseAdapter argSVCAdapter) throws MPException {
		super(argSVCAdapter);
	}

	/**
	 * Returns the Modification Criteria used to determine if registration of a component is correct or not.
	 * @return EModelElement for which MPModifier is registered
	 * @see org.openmbee.mpspi.modifier.MPModifier#getModificationCriteria()
	 */
	@Override
	public EModelElement getModificationCriteria() {
		return TwcPackage.eINSTANCE.getTwcClass_GetRecursively();
	}
	
	@Override
	public Object get(EObject eobj, EStructuralFeature feature)
			throws MPException {
		setIsGetRecursivelyUsed();
		BasicEList<EObject> classifiers = new BasicEList<>();
		// This registration happens even when eobj is not a PackageableElement and the result is
		// empty.
		addNotificationModifier(eobj, MPANM_GetRecursively.nestedClassifierNotification);
		if (Util.isInstanceOf(eobj, M2Element.PackageableElement)) {
			// The HashSet removes duplicates. Because its order is used for the result list,
			// element order is not stable from call to call.
			Set<EObject> elements = new HashSet<>();
			// getAllContents over eContents() visits every descendant but not eobj itself, so the
			// element never appears in its own result.
			for (Iterator<EObject> it = EcoreUtil.getAllContents(eobj.eContents()); it.hasNext(); ) {
				EObject eObject = it.next();
				addNotificationModifier(eObject, MPANM_GetRecursively.nestedClassifierNotification);
				addNotificationModifier(eObject, MPANM_GetRecursively.nestedElementNotification);
				if (Util.isInstanceOf(eObject, M2Element.PackageableElement)) {
					elements.add(eObject);
				}
			}
			classifiers.addAll(elements);
		}
		return classifiers;
	}

	@Override
	public void add(EObject eObj, EStructuralFeature feature, Object value,
			int index) throws MPException {
		setIsGetRecursivelyUsed();
		if (!Util.isInstanceOf(eObj, M2Element.Package)) {
			throw new MPInvalidException("Invalid feature: " + feature + " for:" + eObj);
		}
		
		if (!Util.isInstanceOf(value, M2Element.PackageableElement)) {
			throw new MPInvalidException("Invalid feature: " + feature + " for:" + value);
		}

		// The element goes directly into the package, not into any nested package. The index
		// argument is not applied.
		doAdd(eObj, M2Element.Package$packagedElement, value);
		addNotificationModifier(eObj, MPANM_GetRecursively.elementNotification);
	}
}
