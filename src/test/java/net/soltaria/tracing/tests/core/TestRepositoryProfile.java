package net.soltaria.tracing.tests.core;

import net.soltaria.tracing.core.RepositoryProfile;
import net.soltaria.tracing.core.TraceableArtefactType;
import net.soltaria.tracing.core.TypeManager;

/**
 * A profile of the tests' own, loaded by class name as the default one is.
 */
public class TestRepositoryProfile implements RepositoryProfile {

	public void createTypes(TypeManager typeManager) {
		// Document is created first so its type can be passed in the array when section is
		// created.
		TraceableArtefactType document = typeManager.createArtefactType("document", null);
		typeManager.createArtefactType("section", new TraceableArtefactType[] { document });
		typeManager.createLinkType("reference", null);
	}
}
