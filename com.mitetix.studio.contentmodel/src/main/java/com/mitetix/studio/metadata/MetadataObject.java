package com.mitetix.studio.metadata;

import org.eclipse.emf.ecore.EObject;

/**
 * Base of the metadata model's interfaces: every getter reads its feature by name through eGet.
 */
public interface MetadataObject extends EObject {

	@SuppressWarnings("unchecked")
	default <T> T get(String featureName) {
		// The cast is unchecked; a wrong T fails where the caller uses the result.
		return (T) eGet(eClass().getEStructuralFeature(featureName));
	}
}
