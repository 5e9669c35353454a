package net.soltaria.tracing.h2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.soltaria.tracing.core.PersistenceManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceMgnFactory;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.teneo.hibernate.HbDataStore;
import org.eclipse.emf.teneo.hibernate.HbHelper;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stores the items in the H2 file database "repository" in the project folder, through an EMF
 * Teneo data store registered under the repository's name. One Hibernate session lasts as long as
 * the connection, so items read from the store are the objects that later transactions link and
 * store again. Added and updated items are saved at commit, so that a failure surfaces there.
 */
public class H2PersistenceManager implements PersistenceManager {

	private HbDataStore dataStore;

	private Session session;

	private Transaction transaction;

	/** The items that this transaction adds or updates, saved at commit. */
	private final List<EObject> saved = new ArrayList<EObject>();

	public void connect(IProject project) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		// The file URL is the project folder plus "repository"; H2 adds its own suffix to that
		// base name.
		properties.setProperty("hibernate.connection.url", "jdbc:h2:file:" + project.getLocation().append("repository").toPortableString());
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		// update creates missing tables and keeps existing rows, so reconnecting reopens the same
		// items.
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		try {
			dataStore = HbHelper.INSTANCE.createRegisterDataStore(project.getName());
			dataStore.setProperties(properties);
			// Only the trace package is mapped, so only its classes can be stored or queried.
			dataStore.setEPackages(new EPackage[] { TracePackage.eINSTANCE });
			dataStore.initialize();
			session = dataStore.getSessionFactory().openSession();
		} catch (HibernateException e) {
			throw new IOException("cannot open the database of " + project.getName(), e);
		}
	}

	/** Closes the data store, so that the project's files can be deleted. */
	public void disconnect() {
		// The session first, as it was opened from the data store's session factory.
		session.close();
		dataStore.close();
		session = null;
		transaction = null;
	}

	public void begin() {
		// Items queued by an earlier transaction that never committed are dropped here, unsaved.
		saved.clear();
		transaction = session.beginTransaction();
	}

	public void add(EObject item) {
		// Nothing reaches the database until commit or a remove in this transaction.
		saved.add(item);
	}

	public void update(EObject item) {
		saved.add(item);
	}

	/**
	 * Removing an artefact removes every stored link that has it as a source or a target, as the
	 * store holds them (the item manager may have detached them already).
	 */
	public void remove(EObject item) {
		// the query below reads the store, so what this transaction added is saved first
		saved.forEach(session::saveOrUpdate);
		// Cleared so that commit does not save the same items again.
		saved.clear();
		if (item instanceof TraceableArtefact) {
			List<?> links = session.createQuery("from TraceLink l where :artefact member of l.sources or :artefact member of l.targets")
					.setParameter("artefact", item).setFlushMode(FlushMode.MANUAL).list();
			for (Object link : links) {
				// Through remove, so each link goes through removeLink and is deleted; by then the
				// queue is empty.
				remove((EObject) link);
			}
			TraceableArtefact artefact = (TraceableArtefact) item;
			// Emptied after the links are deleted, so the artefact keeps no reference to a deleted
			// link.
			artefact.getIncomingLinks().clear();
			artefact.getOutgoingLinks().clear();
		} else if (item instanceof TraceLink) {
			// removeLink runs before the link is deleted.
			TraceMgnFactory.eINSTANCE.createItemManager().removeLink((TraceLink) item);
		}
		session.delete(item);
	}

	public void commit() throws IOException {
		try {
			// A failing save or commit becomes an IOException, and the transaction is left open
			// for rollback.
			saved.forEach(session::saveOrUpdate);
			transaction.commit();
		} catch (HibernateException e) {
			throw new IOException("cannot commit", e);
		}
	}

	/** Clears the session too, whose state a failed save leaves unusable. */
	public void rollback() {
		// saved is not cleared here; the next begin clears it.
		transaction.rollback();
		session.clear();
	}

	public boolean isActive() {
		// False before the first begin and after disconnect.
		return transaction != null && transaction.isActive();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getItems(EClass eClass) {
		// The EClass name is the entity name, as in "from TraceLink"; the copy leaves callers free
		// to change the list.
		return new ArrayList<T>(session.createQuery("from " + eClass.getName()).list());
	}
}
