package net.soltaria.tracing.core;

/**
 * A set of types that a repository starts with, loaded by class name when the repository is
 * initialized.
 */
public interface RepositoryProfile {

	/**
	 * Called by initializeRepository; the types created here are stored at its commit.
	 */
	void createTypes(TypeManager typeManager);
}
