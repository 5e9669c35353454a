package net.soltaria.tracing.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The life of one repository: a workspace project, the persistence manager that stores its items
 * (recorded in the project, so that a later run can connect again), and the managers that work on
 * it.
 */
public class RepositoryManager {

	public static final String PLUGIN_ID = "net.soltaria.tracing.core";

	/** The file in the project that names the persistence manager class. */
	private static final String PERSISTENCE_FILE = ".persistence";

	private final IProject project;

	private final TraceRepository repository = new TraceRepository();

	/**
	 * The type manager shares this TraceRepository, so a type it creates shows up in getRepository
	 * at once.
	 */
	private final TypeManager typeManager = new TypeManager(repository);

	private final ItemManager itemManager = TraceMgnFactory.eINSTANCE.createItemManager();

	private final QueryManager queryManager = new QueryManager(this);

	private final ExtractionManager extractionManager = new ExtractionManager(this);

	private PersistenceManager persistenceManager;

	private boolean connected;

	RepositoryManager(IProject project) {
		this.project = project;
	}

	static boolean isRepository(IProject project) {
		return project.getFile(PERSISTENCE_FILE).exists();
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Creates (unless it exists) and opens the project, with a persistence manager of the named
	 * class.
	 */
	public void createRepository(String persistenceManagerClassName) throws CoreException {
		// The class is created before the project is touched, so a bad class name leaves the
		// workspace unchanged.
		PersistenceManager manager = newInstance(persistenceManagerClassName, PersistenceManager.class);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		try {
			// The record lets connectToRepository find the class in a later run. isRepository also
			// tests for this file.
			Files.writeString(recordFile(), persistenceManagerClassName);
		} catch (IOException e) {
			throw failure("cannot record the persistence manager of " + project.getName(), e);
		}
		// Set only after the record is written; a failed write leaves no manager.
		persistenceManager = manager;
	}

	/**
	 * Connects and stores the types of the profile of the named class; a null name gives no types.
	 */
	public void initializeRepository(String profileClassName) throws CoreException {
		if (persistenceManager == null) {
			throw failure("repository " + project.getName() + " has not been created", null);
		}
		connectToRepository();
		if (profileClassName == null) {
			return;
		}
		// The profile's types join the repository at once; they are stored only by the commit
		// below.
		newInstance(profileClassName, RepositoryProfile.class).createTypes(typeManager);
		persistenceManager.begin();
		// Every listed type is added, including any read when connecting.
		repository.getArtefactTypes().forEach(persistenceManager::add);
		repository.getLinkTypes().forEach(persistenceManager::add);
		try {
			persistenceManager.commit();
		} catch (IOException e) {
			persistenceManager.rollback();
			throw failure("cannot store the types of " + profileClassName, e);
		}
	}

	/** Opens the store and reads its types; no harm when already connected. */
	public void connectToRepository() throws CoreException {
		// connected is set only at the very end, so a connect that failed can be tried again.
		if (connected) {
			return;
		}
		if (!project.isOpen()) {
			project.open(null);
		}
		try {
			if (persistenceManager == null) {
				// trim drops a trailing newline that an edited record file may carry.
				persistenceManager = newInstance(Files.readString(recordFile()).trim(), PersistenceManager.class);
			}
			persistenceManager.connect(project);
		} catch (IOException e) {
			throw failure("cannot connect to repository " + project.getName(), e);
		}
		// Reading the types again on a second connect would list them twice; the connected flag
		// prevents that.
		repository.getArtefactTypes().addAll(persistenceManager.<TraceableArtefactType>getItems(TracePackage.eINSTANCE.getTraceableArtefactType()));
		repository.getLinkTypes().addAll(persistenceManager.<TraceLinkType>getItems(TracePackage.eINSTANCE.getTraceLinkType()));
		connected = true;
	}

	public void disconnectFromRepository() {
		if (connected) {
			persistenceManager.disconnect();
			// Cleared so that the next connect does not list the types twice.
			repository.getArtefactTypes().clear();
			repository.getLinkTypes().clear();
			connected = false;
		}
	}

	public boolean isConnectedToRepository() {
		return connected;
	}

	/** Deletes the project; refused while connected or while a transaction is open. */
	public void deleteRepository() throws CoreException {
		// A store with an open transaction could still write into the project.
		if (connected || (persistenceManager != null && persistenceManager.isActive())) {
			throw failure("disconnect from repository " + project.getName() + " before deleting it", null);
		}
		project.delete(true, null);
	}

	public TraceRepository getRepository() {
		return repository;
	}

	public PersistenceManager getPersistenceManager() {
		return persistenceManager;
	}

	public ItemManager getItemManager() {
		return itemManager;
	}

	public TypeManager getTypeManager() {
		return typeManager;
	}

	public QueryManager getQueryManager() {
		return queryManager;
	}

	public ExtractionManager getExtractionManager() {
		return extractionManager;
	}

	private Path recordFile() {
		return project.getLocation().append(PERSISTENCE_FILE).toFile().toPath();
	}

	private static <T> T newInstance(String className, Class<T> type) throws CoreException {
		try {
			// Needs a no-argument constructor. A class of the wrong type fails here as a
			// CoreException, not later.
			return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw failure("cannot create " + className, e);
		}
	}

	static CoreException failure(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, cause));
	}
}
