/*
 * Checks the H2-backed persistence manager. Each test builds artefacts and links in memory through
 * the item manager, writes them inside begin/commit transactions, and counts what the query
 * manager then returns. Each test gets a new repository named from the current time and
 * initialized with the DefaultRepositoryProfile, which the tests rely on for a "requirement"
 * artefact type and a "dependency" link type. Every change is passed to the persistence manager
 * between begin and commit before querying. Teardown rolls back any transaction a failing test
 * left open, then disconnects.
 */
package net.soltaria.tracing.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;
import net.soltaria.tracing.core.query.Constraints;
import net.soltaria.tracing.core.query.Query;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>
 * This unit test class is a verification of features provided by the
 * H2PersistenceManager plugin, both as an implementation of persistence
 * interfaces and an example of their use.
 */
public class H2PersistanceManagerTest {

	/**
	 * Assigned in setUp rather than at declaration, so each test reads the time when its
	 * repository is created; testReconnectionToRepository reuses the name to find the same
	 * repository again.
	 */
	private String repoName = null;
	private RepositoryManager rmgr = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		repoName = "repo-" + System.currentTimeMillis();
		rmgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rmgr.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		// Unlike the extraction manager tests, a profile class is passed here, and every test
		// expects it to provide the artefact and link types it looks up by name.
		rmgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		rmgr.connectToRepository();
	}

	@After
	public void tearDown() throws Exception {

		// N.B. It is possible that a test prematurely failed
		// before the persistence transaction is closed.
		if (rmgr.getPersistenceManager().isActive())
			rmgr.getPersistenceManager().rollback();

		rmgr.disconnectFromRepository();
	}

	@Test
	public void testItemCreation() throws Exception {
		// Create the two artefacts.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		// The null checks on the profile lookups make a missing type fail here rather than inside
		// the item manager.
		assertNotNull(type);
		TraceLinkType linkType = rmgr.getTypeManager().findLinkTypeByName("dependency");
		assertNotNull(linkType);
		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
		assertNotNull(artefact1);
		assertNotNull(artefact2);
		// The link is built from the two in-memory artefacts before either of them is persisted.
		TraceLink link12 = rmgr.getItemManager().createTraceLink(artefact1, artefact2, linkType);

		// Both artefacts are added ahead of the link that references them, all in one transaction.
		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().add(artefact2);
		rmgr.getPersistenceManager().add(link12);
		rmgr.getPersistenceManager().commit();

		// The queries run after commit with no constraints, so the counts 2 and 1 cover the whole
		// repository content this test created.
		assertEquals(2, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(1, rmgr.getQueryManager().queryOnLinks().execute().size());
	}

	@Test
	public void testArtefactUpdating() throws Exception {
		// Create the artefact.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		assertNotNull(type);
		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		assertNotNull(artefact1);

		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().commit();

		Query<TraceableArtefact> q = rmgr.getQueryManager().queryOnArtefacts();
		// hasUuid narrows the query to this one artefact, which lets executeUnique return a single
		// item.
		q.add(Constraints.hasUuid(artefact1.getUuid()));

		TraceableArtefact result = q.executeUnique();
		assertNotNull(result);
		assertEquals("artefact1", result.getName());

		// Now update the artefact.
		artefact1.setName("a1");
		// The name is changed only on the in-memory object; update inside a new transaction writes
		// it back, and the second query then expects a1.
		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().update(artefact1);
		rmgr.getPersistenceManager().commit();

		// A new query is built for the re-read instead of reusing q, which already holds the uuid
		// constraint.
		q = rmgr.getQueryManager().queryOnArtefacts();
		q.add(Constraints.hasUuid(artefact1.getUuid()));

		result = q.executeUnique();
		assertNotNull(result);
		assertEquals("a1", result.getName());
	}

	@Test
	public void testLinkRemoval() throws Exception {
		// Create the three artefacts.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		assertNotNull(type);
		TraceLinkType linkType = rmgr.getTypeManager().findLinkTypeByName("dependency");
		assertNotNull(linkType);

		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
		TraceableArtefact artefact3 = rmgr.getItemManager().createTraceableArtefact(type, "artefact3");

		assertNotNull(artefact1);
		assertNotNull(artefact2);
		assertNotNull(artefact3);

		TraceLink link12 = rmgr.getItemManager().createTraceLink(artefact1, artefact2, linkType);
		TraceLink link23 = rmgr.getItemManager().createTraceLink(artefact2, artefact3, linkType);

		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().add(artefact2);
		rmgr.getPersistenceManager().add(artefact3);
		rmgr.getPersistenceManager().add(link12);
		rmgr.getPersistenceManager().add(link23);
		rmgr.getPersistenceManager().commit();

		assertEquals(3, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(2, rmgr.getQueryManager().queryOnLinks().execute().size());

		// Let's remove the first link
		rmgr.getItemManager().removeLink(link12);

		// For the persistence manager, it's the same
		rmgr.getPersistenceManager().begin();
		// link12 is dropped from the item manager first and then removed through the persistence
		// manager, taking the counts from 3 artefacts and 2 links to 3 and 1.
		rmgr.getPersistenceManager().remove(link12);
		rmgr.getPersistenceManager().commit();

		assertEquals(3, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(1, rmgr.getQueryManager().queryOnLinks().execute().size());

		// Let's remove the latter link as well.
		rmgr.getPersistenceManager().begin();
		// link23 is removed only through the persistence manager, with no removeLink call, and the
		// link count still drops to 0 while all three artefacts remain.
		rmgr.getPersistenceManager().remove(link23);
		rmgr.getPersistenceManager().commit();

		assertEquals(3, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(0, rmgr.getQueryManager().queryOnLinks().execute().size());
	}

	@Test
	public void testArtefactRemoval() throws Exception {
		// Create the two artefacts.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		assertNotNull(type);
		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
		assertNotNull(artefact1);
		assertNotNull(artefact2);

		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().add(artefact2);
		rmgr.getPersistenceManager().commit();

		assertEquals(2, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		// Let's remove one of the artefacts
		rmgr.getPersistenceManager().begin();
		// Removing artefact2 alone takes the artefact count from 2 to 1.
		rmgr.getPersistenceManager().remove(artefact2);
		rmgr.getPersistenceManager().commit();
		assertEquals(1, rmgr.getQueryManager().queryOnArtefacts().execute().size());
	}

	@Test
	public void testArtefactRemoval2() throws Exception {

		// Create the three artefacts.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		assertNotNull(type);
		TraceLinkType linkType = rmgr.getTypeManager().findLinkTypeByName("dependency");
		assertNotNull(linkType);

		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
		TraceableArtefact artefact3 = rmgr.getItemManager().createTraceableArtefact(type, "artefact3");
		assertNotNull(artefact1);
		assertNotNull(artefact2);
		assertNotNull(artefact3);

		TraceLink link12 = rmgr.getItemManager().createTraceLink(artefact1, artefact2, linkType);
		TraceLink link23 = rmgr.getItemManager().createTraceLink(artefact2, artefact3, linkType);

		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().add(artefact2);
		rmgr.getPersistenceManager().add(artefact3);
		rmgr.getPersistenceManager().add(link12);
		rmgr.getPersistenceManager().add(link23);
		rmgr.getPersistenceManager().commit();

		assertEquals(3, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(2, rmgr.getQueryManager().queryOnLinks().execute().size());

		// Let's remove one of the artefacts ; this will trigger the deletion
		// of all related links as well. We need to emulate that behavior with
		// the persistence manager.
		rmgr.getItemManager().removeArtefact(artefact2);

		// The item manager removal comes before the persistence removal. artefact2 sits on both
		// links, so removing it is expected to take the counts from 3 artefacts and 2 links to 2
		// and 0.
		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().remove(artefact2);
		rmgr.getPersistenceManager().commit();

		assertEquals(2, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(0, rmgr.getQueryManager().queryOnLinks().execute().size());
	}

	@Test
	public void testArtefactRemoval3() throws Exception {

		// Create the three artefacts.
		TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
		assertNotNull(type);
		TraceLinkType linkType = rmgr.getTypeManager().findLinkTypeByName("dependency");
		assertNotNull(linkType);

		TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
		TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
		TraceableArtefact artefact3 = rmgr.getItemManager().createTraceableArtefact(type, "artefact3");
		assertNotNull(artefact1);
		assertNotNull(artefact2);
		assertNotNull(artefact3);

		TraceLink link12 = rmgr.getItemManager().createTraceLink(artefact1, artefact2, linkType);
		TraceLink link23 = rmgr.getItemManager().createTraceLink(artefact2, artefact3, linkType);

		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().add(artefact1);
		rmgr.getPersistenceManager().add(artefact2);
		rmgr.getPersistenceManager().add(artefact3);
		rmgr.getPersistenceManager().add(link12);
		rmgr.getPersistenceManager().add(link23);
		rmgr.getPersistenceManager().commit();

		assertEquals(3, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(2, rmgr.getQueryManager().queryOnLinks().execute().size());

		// Unlike testArtefactRemoval2, no item manager call precedes this. The persistence manager
		// alone is expected to drop link12 and link23 along with artefact2, giving 2 artefacts and
		// 0 links.
		rmgr.getPersistenceManager().begin();
		rmgr.getPersistenceManager().remove(artefact2);
		rmgr.getPersistenceManager().commit();

		assertEquals(2, rmgr.getQueryManager().queryOnArtefacts().execute().size());
		assertEquals(0, rmgr.getQueryManager().queryOnLinks().execute().size());
	}

	@Test
	public void testReconnectionToRepository() throws Exception {

		// Disconnects from the repository, then reconnects to the same
		// repository by name.
		tearDown();

		// getRepositoryManager fetches the manager already registered under repoName instead of
		// creating a new one. Reassigning rmgr means the framework's own tearDown later
		// disconnects this reconnected manager.
		rmgr = TraceWorkspace.getInstance().getRepositoryManager(repoName);
		rmgr.connectToRepository();
		// A non-empty set of artefact types after reconnecting shows the repository kept the
		// profile's types across the disconnect.
		assertTrue(rmgr.getRepository().getArtefactTypes().size() > 0);
	}

}
