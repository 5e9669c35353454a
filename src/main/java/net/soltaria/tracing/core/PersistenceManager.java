package net.soltaria.tracing.core;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * A store of trace items (artefacts, links and types). Items are added, updated and removed
 * between begin and commit; what a transaction touched is written at commit.
 */
public interface PersistenceManager {

	/** Opens the store of the repository in this project. */
	void connect(IProject project) throws IOException;

	void disconnect();

	/**
	 * Call begin, then add, update or remove, then commit or rollback; both commit and rollback
	 * end the transaction.
	 */
	void begin();

	void add(EObject item);

	void update(EObject item);

	void remove(EObject item);

	void commit() throws IOException;

	void rollback();

	/**
	 * True from begin until commit or rollback.
	 */
	boolean isActive();

	/** The stored items of the class. */
	<T> List<T> getItems(EClass eClass);
}
