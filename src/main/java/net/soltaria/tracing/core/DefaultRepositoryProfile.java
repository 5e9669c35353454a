/*
 * Creates four artefact types and two link types, none with supertypes, and tags each with a
 * display name; initializeRepository loads this profile by class name and then stores the types
 * that it created.
 */
package net.soltaria.tracing.core;

/**
 * Requirements, models and code, joined by dependency and containment links.
 */
public class DefaultRepositoryProfile implements RepositoryProfile {

	/**
	 * Property key under which each type keeps its display name.
	 */
	public static final String DISPLAY_NAME = "displayname";

	public void createTypes(TypeManager typeManager) {
		typeManager.createArtefactType("requirement", null).getProperties().put(DISPLAY_NAME, "Requirement");
		typeManager.createArtefactType("model", null).getProperties().put(DISPLAY_NAME, "Model");
		typeManager.createArtefactType("compilationUnit", null).getProperties().put(DISPLAY_NAME, "Compilation unit");
		typeManager.createArtefactType("compilationUnitPart", null).getProperties().put(DISPLAY_NAME, "Compilation unit part");
		typeManager.createLinkType("dependency", null).getProperties().put(DISPLAY_NAME, "Dependency");
		typeManager.createLinkType("containment", null).getProperties().put(DISPLAY_NAME, "Containment");
	}
}
