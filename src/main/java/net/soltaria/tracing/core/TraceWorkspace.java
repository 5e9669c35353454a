package net.soltaria.tracing.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Hands out the repository managers of the workspace by repository name; each repository is the
 * workspace project of that name.
 */
public class TraceWorkspace {

	private static final TraceWorkspace INSTANCE = new TraceWorkspace();

	private final Map<String, RepositoryManager> managers = new HashMap<String, RepositoryManager>();

	public static TraceWorkspace getInstance() {
		return INSTANCE;
	}

	/** Registers a manager for the project of that name; nothing is created on disk yet. */
	public synchronized RepositoryManager newRepositoryManager(String name) {
		RepositoryManager manager = new RepositoryManager(project(name));
		// A second call with the same name replaces the registered manager; holders of the old one
		// keep it.
		managers.put(name, manager);
		return manager;
	}

	/**
	 * The registered manager, or one for a repository that an earlier run left in the workspace,
	 * else null.
	 */
	public synchronized RepositoryManager getRepositoryManager(String name) {
		RepositoryManager manager = managers.get(name);
		// Only a project holding the persistence record counts; a plain project of that name gives
		// null.
		if (manager == null && RepositoryManager.isRepository(project(name))) {
			manager = newRepositoryManager(name);
		}
		return manager;
	}

	private static IProject project(String name) {
		// A handle is returned whether or not the project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}
