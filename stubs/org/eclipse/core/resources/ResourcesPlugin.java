// Stand-in for the Eclipse platform (org.eclipse.core.resources): not the real workspace, only a
// plain one for running this project's code outside Eclipse. A project is a folder under the
// workspace folder: the system property osgi.instance.area, else workspace/ in the working
// directory. On first use it also starts the extension registry, as the running platform would.
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Each name maps to one cached Project, so all callers of a name share its open flag.
 */
public final class ResourcesPlugin {

	public static final String PI_RESOURCES = "org.eclipse.core.resources";

	private static Workspace workspace;

	private ResourcesPlugin() {
	}

	public static synchronized IWorkspace getWorkspace() {
		if (workspace == null) {
			startRegistry();
			workspace = new Workspace(new File(System.getProperty("osgi.instance.area", "workspace")));
		}
		return workspace;
	}

	/** Fills the extension registry from every plugin.xml on the class path and sets it as the default. */
	private static void startRegistry() {
		Object masterToken = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), masterToken, null);
		try {
			Enumeration<URL> manifests = ResourcesPlugin.class.getClassLoader().getResources("plugin.xml");
			while (manifests.hasMoreElements()) {
				URL url = manifests.nextElement();
				try (InputStream in = url.openStream()) {
					registry.addContribution(in, ContributorFactorySimple.createContributor(url.toString()), false, url.toString(), null, masterToken);
				}
			}
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		} catch (IOException | CoreException e) {
			throw new IllegalStateException("cannot start the extension registry", e);
		}
	}

	private static CoreException failure(String message, Exception cause) {
		return new CoreException(new Status(IStatus.ERROR, PI_RESOURCES, message, cause));
	}

	private static final class Workspace implements IWorkspace, IWorkspaceRoot {

		private final File folder;
		private final Map<String, Project> projects = new HashMap<>();

		Workspace(File folder) {
			this.folder = folder.getAbsoluteFile();
		}

		public IWorkspaceRoot getRoot() {
			return this;
		}

		public synchronized IProject getProject(String name) {
			return projects.computeIfAbsent(name, n -> new Project(n, new File(folder, n)));
		}
	}

	private static final class Project implements IProject {

		private final String name;
		private final File folder;
		private boolean open;

		Project(String name, File folder) {
			this.name = name;
			this.folder = folder;
		}

		public String getName() {
			return name;
		}

		public IPath getLocation() {
			return new Path(folder.getPath());
		}

		public IFile getFile(String path) {
			return () -> new File(folder, path).exists();
		}

		/**
		 * Here a project exists whenever its folder is on disk, even one left by an earlier run,
		 * whereas Eclipse counts only projects in its workspace tree.
		 */
		public boolean exists() {
			return folder.isDirectory();
		}

		public boolean isOpen() {
			// The open flag is kept only in memory, so a project stays closed after a restart
			// until it is opened again, whereas Eclipse keeps the open state across sessions.
			return open && exists();
		}

		public void create(IProgressMonitor monitor) throws CoreException {
			if (exists() || !folder.mkdirs()) {
				throw failure("cannot create project " + name, null);
			}
		}

		public void open(IProgressMonitor monitor) throws CoreException {
			if (!exists()) {
				throw failure("project " + name + " does not exist", null);
			}
			open = true;
		}

		public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
			try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
				for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(file);
				}
			} catch (IOException e) {
				throw failure("cannot delete project " + name, e);
			}
			open = false;
		}
	}
}
