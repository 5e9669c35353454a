package net.soltaria.tracing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

import net.soltaria.tracing.core.query.Constraints;

import org.eclipse.emf.ecore.EPackage;
import org.junit.Test;

/**
 * What one connection stores, a later connection to the same repository reads back, in both
 * stores: names, types, properties, URIs and the ends of links; neither a removed artefact with
 * its links (also where the item manager detached them first) nor a rolled back item comes back.
 * A store failure in the H2 store surfaces at commit and leaves the connection usable.
 */
public class StoreReconnectionTest {

	@Test
	public void testXMIReconnection() throws Exception {
		// as in a new JVM, where nothing has registered the trace package before the files are read
		EPackage.Registry.INSTANCE.remove(TracePackage.eINSTANCE.getNsURI());
		try {
			// Runs while the trace package is missing from the global registry, so the XMI files
			// must be read back without a package that someone else registered.
			storeAndReadBack("net.soltaria.tracing.core.XMIPersistenceManager");
		} finally {
			// Put back even when the check fails, so later tests in the same JVM find the package
			// registered.
			EPackage.Registry.INSTANCE.put(TracePackage.eNS_URI, TracePackage.eINSTANCE);
		}
	}

	@Test
	public void testH2Reconnection() throws Exception {
		storeAndReadBack("net.soltaria.tracing.h2.H2PersistenceManager");
	}

	/** A failed store surfaces at commit, and after the rollback the connection goes on. */
	@Test
	public void testH2CommitFailure() throws Exception {
		RepositoryManager rm = TraceWorkspace.getInstance().newRepositoryManager("failure-" + UUID.randomUUID());
		rm.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		TraceableArtefactType requirement = rm.getTypeManager().findArtefactTypeByName("requirement");
		PersistenceManager pm = rm.getPersistenceManager();
		pm.begin();
		// Three hundred characters, longer than the name column, so the commit must throw
		// IOException.
		pm.add(rm.getItemManager().createTraceableArtefact(requirement, "x".repeat(300)));
		try {
			pm.commit();
			fail("a name longer than its column was stored");
		} catch (IOException e) {
			// The failed transaction is rolled back before the next begin, so the rest of this
			// test shows that the same connection still works.
			pm.rollback();
		}
		pm.begin();
		pm.add(rm.getItemManager().createTraceableArtefact(requirement, "short"));
		pm.commit();
		// executeUnique over all artefacts also proves that the long-named artefact left nothing
		// behind.
		assertEquals("short", rm.getQueryManager().queryOnArtefacts().executeUnique().getName());
		rm.disconnectFromRepository();
	}

	private static void storeAndReadBack(String persistenceManager) throws Exception {
		String name = "reconnect-" + UUID.randomUUID();
		RepositoryManager rm = TraceWorkspace.getInstance().newRepositoryManager(name);
		rm.createRepository(persistenceManager);
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		ItemManager im = rm.getItemManager();
		TraceableArtefactType requirement = rm.getTypeManager().findArtefactTypeByName("requirement");
		TraceLinkType dependency = rm.getTypeManager().findLinkTypeByName("dependency");
		TraceableArtefact a = im.createTraceableArtefact(requirement, "a");
		TraceableArtefact b = im.createTraceableArtefact(requirement, "b");
		TraceableArtefact c = im.createTraceableArtefact(requirement, "c");
		a.getProperties().put("priority", "high");
		a.setResourceURI(URI.create("file://host/doc/a.txt#part"));
		TraceableArtefact d = im.createTraceableArtefact(requirement, "d");
		TraceLink link = im.createTraceLink(a, new TraceableArtefact[] { b, c }, dependency);
		TraceLink fromD = im.createTraceLink(d, a, dependency);
		TraceableArtefact e = im.createTraceableArtefact(requirement, "e");
		TraceLink fromE = im.createTraceLink(e, b, dependency);
		PersistenceManager pm = rm.getPersistenceManager();
		pm.begin();
		pm.add(a);
		pm.add(b);
		pm.add(c);
		pm.add(d);
		pm.add(link);
		pm.add(fromD);
		pm.add(e);
		pm.add(fromE);
		pm.commit();
		// The item manager detaches e and its link fromE first, so pm.remove(e) has to handle an
		// artefact whose links are already gone.
		im.removeArtefact(e);
		pm.begin();
		// Removing d and e takes fromD and fromE with them. Only the link from a to b and c is
		// left.
		pm.remove(d);
		pm.remove(e);
		pm.commit();
		assertEquals(1, rm.getQueryManager().queryOnLinks().execute().size());
		pm.begin();
		pm.add(im.createTraceableArtefact(requirement, "rolled back"));
		// Rolled back, so the read-back below still counts three artefacts: a, b and c.
		pm.rollback();
		rm.disconnectFromRepository();

		rm = TraceWorkspace.getInstance().getRepositoryManager(name);
		rm.connectToRepository();
		try {
			TraceableArtefact readA = rm.getQueryManager().queryOnArtefacts().add(Constraints.hasName("a")).executeUnique();
			assertEquals("high", readA.getProperties().get("priority"));
			assertEquals(URI.create("file://host/doc/a.txt#part"), readA.getResourceURI());
			// The read-back artefact must point at the very type object that the reconnected type
			// manager holds, not at an equal copy.
			assertSame(rm.getTypeManager().findArtefactTypeByName("requirement"), readA.getType());
			assertEquals(1, readA.getOutgoingLinks().size());
			// The single outgoing link of a has two targets, b and c.
			assertEquals(2, readA.getDescendants(rm.getTypeManager().findLinkTypeByName("dependency")).size());
			// fromD pointed from d to a. With both removed, nothing leads to a any more.
			assertNull(readA.getFirstAncestor());
			// b and c. d and e, the other artefacts with outgoing links, are gone.
			assertEquals(2, rm.getQueryManager().queryOnArtefacts().add(Constraints.hasNoOutgoingLinks()).execute().size());
			assertEquals(1, rm.getQueryManager().queryOnLinks().execute().size());
			assertEquals(3, rm.getQueryManager().queryOnArtefacts().execute().size());
		} finally {
			rm.disconnectFromRepository();
		}
	}
}
