/*
 * Runs QueryManager queries against an XMI-backed repository and checks the results against a
 * fixed data set. setUpBeforeClass creates, initializes and connects one repository under a
 * timestamped name. Inside a single begin/commit it then builds eight artefacts and nine links,
 * and it keeps the manager and its query manager in static fields that every test reads. Each test
 * builds a Query from one of the queryOn methods, adds a constraint, and calls execute for a
 * collection or executeUnique for a single hit or null. No test writes data, so the expected
 * counts hold in any test order.
 */
package net.soltaria.tracing.tests.core;

import static org.junit.Assert.*;

import java.util.Collection;
import java.util.UUID;

import net.soltaria.tracing.core.QueryManager;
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

public class QueryManagerXMITest {

	/**
	 * The millisecond suffix gives each run a repository with a new name.
	 */
	private static final String repoName = "repo-"+System.currentTimeMillis();
	/**
	 * Set once in setUpBeforeClass and shared by every test, together with qm below.
	 */
	private static RepositoryManager rm = null;
	private static QueryManager qm = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		// Create, initialize, then connect: RepositoryManagerTest expects initializeRepository to
		// throw CoreException when no repository was created first.
		rm = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rm.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		// The profile supplies the types looked up by name below; the type tests rely on it
		// defining requirement, model, dependency and containment.
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		rm.connectToRepository();
		
		// Fetched after connecting; all queries in the tests go through this one query manager.
		qm = rm.getQueryManager();
		
		// prepare some data
		rm.getPersistenceManager().begin();
		
		// Two artefact types and two link types make up the fixture; each artefact type gets its
		// own small link graph below.
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		TraceableArtefactType modType = rm.getTypeManager().findArtefactTypeByName("model");
		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		TraceLinkType conType = rm.getTypeManager().findLinkTypeByName("containment");
		
		TraceableArtefact req1 = rm.getItemManager().createTraceableArtefact(reqType, "req1");
		TraceableArtefact req2 = rm.getItemManager().createTraceableArtefact(reqType, "req2");
		TraceableArtefact req3 = rm.getItemManager().createTraceableArtefact(reqType, "req3");
		TraceableArtefact req4 = rm.getItemManager().createTraceableArtefact(reqType, "req4");
		// Requirement graph, all dependency links: req1 -> req2, req1 -> req3, req2 -> req4, so
		// req1 has no incoming link and req3 and req4 have no outgoing link.
		TraceLink depLink1 = rm.getItemManager().createTraceLink(req1,req2,depType);
		TraceLink depLink2 = rm.getItemManager().createTraceLink(req1,req3,depType);
		TraceLink depLink3 = rm.getItemManager().createTraceLink(req2,req4,depType);
		
		TraceableArtefact mod1 = rm.getItemManager().createTraceableArtefact(modType, "mod1");
		TraceableArtefact mod2 = rm.getItemManager().createTraceableArtefact(modType, "mod2");
		TraceableArtefact mod3 = rm.getItemManager().createTraceableArtefact(modType, "mod3");
		TraceableArtefact mod4 = rm.getItemManager().createTraceableArtefact(modType, "mod4");
		// Model graph: containment mod1 -> mod2, mod1 -> mod3, mod2 -> mod4, plus dependency mod2
		// -> mod3, mod2 -> mod4, mod3 -> mod4, so the pair mod2, mod4 is joined by links of both
		// types.
		TraceLink conLink1 = rm.getItemManager().createTraceLink(mod1,mod2,conType);
		TraceLink conLink2 = rm.getItemManager().createTraceLink(mod1,mod3,conType);
		TraceLink conLink3 = rm.getItemManager().createTraceLink(mod2,mod4,conType);
		TraceLink depLink4 = rm.getItemManager().createTraceLink(mod2,mod3,depType);
		TraceLink depLink5 = rm.getItemManager().createTraceLink(mod2,mod4,depType);
		TraceLink depLink6 = rm.getItemManager().createTraceLink(mod3,mod4,depType);
		
		// The counts asserted by the tests assume that all eight artefacts and all nine links are
		// added before the commit.
		rm.getPersistenceManager().add(req1);
		rm.getPersistenceManager().add(req2);
		rm.getPersistenceManager().add(req3);
		rm.getPersistenceManager().add(req4);
		rm.getPersistenceManager().add(depLink1);
		rm.getPersistenceManager().add(depLink2);
		rm.getPersistenceManager().add(depLink3);
		
		rm.getPersistenceManager().add(mod1);
		rm.getPersistenceManager().add(mod2);
		rm.getPersistenceManager().add(mod3);
		rm.getPersistenceManager().add(mod4);
		rm.getPersistenceManager().add(conLink1);
		rm.getPersistenceManager().add(conLink2);
		rm.getPersistenceManager().add(conLink3);
		rm.getPersistenceManager().add(depLink4);
		rm.getPersistenceManager().add(depLink5);
		rm.getPersistenceManager().add(depLink6);
		
		rm.getPersistenceManager().commit();
		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		// Closes the one connection opened in setUpBeforeClass.
		rm.disconnectFromRepository();
		
	}

	@Before
	public void setUp() throws Exception {
		// nop
	}

	@After
	public void tearDown() throws Exception {
		// nop
	}
	
	/*** tests on artefact type queries ***/

	@Test
	public void testArtefactTypeQueries() throws Exception {
		
		// With no constraint, the query returns every artefact type, so a non-empty result only
		// shows that the profile loaded some types.
		Collection<TraceableArtefactType> result = qm.queryOnArtefactTypes().execute();
		assertTrue(result.size()>0);
		
	}
	
	@Test
	public void testArtefactTypeQueryByName() throws Exception {
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasName("requirement"));
		// executeUnique yields a single match; the conjunction tests below show that it yields
		// null when nothing matches.
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		
	}
	
	@Test
	public void testArtefactTypeQueryByUuid() throws Exception {
		
		String uuid = null;
		// Reads the uuid straight from the repository, apart from the query code under test; if
		// several types shared the name, the last one would win.
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasUuid(uuid));
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		assertEquals("requirement",type.getName());
		
	}
	
	@Test
	public void testArtefactTypeQueryByAndConjunction() throws Exception {
		
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Both operands must hold; the second query swaps in a name that no type has, so the
		// matching uuid alone is not enough and the result is null.
		q.add(Constraints.and(Constraints.hasName("requirement"), Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		assertEquals("requirement",type.getName());
		
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.and(Constraints.hasName("requirement-noexist"), Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		assertNull(type);
		
	}
	
	@Test
	public void testArtefactTypeQueryByAndConjunction2() throws Exception {
		
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Three identical operands must act like the single uuid constraint, which checks that and
		// accepts more than two arguments.
		q.add(Constraints.and(
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid)
				));
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		assertEquals("requirement",type.getName());
		
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.and(Constraints.hasName("requirement-noexist"), Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		assertNull(type);
		
	}
	
	@Test
	public void testArtefactTypeQueryByAndConjunction3() throws Exception {
		
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Four identical operands, one more than the previous test, still give the single
		// requirement type.
		q.add(Constraints.and(
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid)
				));
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		assertEquals("requirement",type.getName());
		
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.and(Constraints.hasName("requirement-noexist"), Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		assertNull(type);
		
	}
	
	@Test
	public void testArtefactTypeQueryByOrConjunction() throws Exception {
		
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// No type is named requirement1, so only the uuid operand matches, and or still yields the
		// requirement type.
		q.add(Constraints.or(Constraints.hasName("requirement1"), Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		assertNotNull(type);
		assertEquals("requirement",type.getName());
		
		q = qm.queryOnArtefactTypes();
		// A freshly generated random uuid and an unknown name leave no operand matching, so the
		// result is null.
		q.add(Constraints.or(Constraints.hasName("requirement-noexist"), Constraints.hasUuid(UUID.randomUUID().toString())));
		type = q.executeUnique();
		assertNull(type);
		
	}
	
	@Test
	public void testArtefactTypeQueryByProperty() throws Exception {
		
		// exists
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// hasProperty checks only the key, whatever its value; the profile is expected to give at
		// least one type a displayname property.
		q.add(Constraints.hasProperty("displayname"));
		Collection<TraceableArtefactType> result = q.execute();
		assertTrue(result.size()>0);
		
		// not exists
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasProperty("displayname-noexist"));
		result = q.execute();
		assertEquals(0,result.size());
		
	}
	
	@Test
	public void testArtefactTypeQueryByPropertyValue() throws Exception {
		
		// exists
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Key and value must both match; exactly one type has displayname equal to Requirement.
		q.add(Constraints.hasPropertyValue("displayname","Requirement"));
		Collection<TraceableArtefactType> result = q.execute();
		assertEquals(1,result.size());
		
		// not exists
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasPropertyValue("displayname-noexist","noexist"));
		result = q.execute();
		// execute returns an empty collection here rather than null, since size() is called on the
		// result.
		assertEquals(0,result.size());
		
	}
	
	
	/*** tests on link type queries ***/

	@Test
	public void testLinkTypeQueries() throws Exception {
		
		Collection<TraceLinkType> result = qm.queryOnLinkTypes().execute();
		assertTrue(result.size()>0);
		
	}

	@Test
	public void testLinkTypeQueryByUuid() throws Exception {
		
		String uuid = null;
		String typeName = "dependency";
		// The same direct lookup as for artefact types, this time over getLinkTypes.
		for (TraceLinkType type : rm.getRepository().getLinkTypes()) {
			if (type.getName().equals(typeName)) {
				uuid = type.getUuid();
			}
		}
		assertNotNull(uuid);
		
		Query<TraceLinkType> q = qm.queryOnLinkTypes();
		q.add(Constraints.hasUuid(uuid));
		TraceLinkType type = q.executeUnique();
		assertNotNull(type);
		assertEquals(typeName,type.getName());
			
	}
	
	@Test
	public void testLinkTypeQueryByName() throws Exception {
		
		Query<TraceLinkType> q = qm.queryOnLinkTypes();
		q.add(Constraints.hasName("dependency"));
		TraceLinkType type = q.executeUnique();
		assertNotNull(type);
		
	}
	
	
	/*** tests on artefact queries ***/
	
	@Test
	public void testArtefactQueryByType() throws Exception {
		
		TraceableArtefactType type = rm.getTypeManager().findArtefactTypeByName("requirement");
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The fixture made req1 to req4 as requirement, so four artefacts match and none of the
		// model artefacts do.
		q.add(Constraints.isOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(4,result.size());
		
	}
	
	/*** tests on link queries ***/
	
	@Test
	public void testLinkQueryByType() throws Exception {
		
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		
		Query<TraceLink> q = qm.queryOnLinks();
		// Six dependency links, three among requirements and three among models; the three
		// containment links are left out.
		q.add(Constraints.isOfType(type));
		Collection<TraceLink> result = q.execute();
		assertEquals(6,result.size());
		
	}

	/*** tests on traceable artefact queries ***/
	
	@Test
	public void testNoIncomingLinksQuery() throws Exception {
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The artefacts that are the target of no link are req1 and mod1, so 2.
		q.add(Constraints.hasNoIncomingLinks());
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(2,result.size());
		
	}
	
	@Test
	public void testNoOutgoingLinksQuery() throws Exception {
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The artefacts that are the source of no link are req3, req4 and mod4, so 3; mod3 drops
		// out because of its link to mod4.
		q.add(Constraints.hasNoOutgoingLinks());
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(3,result.size());
		
	}
	
	@Test
	public void testIncomingLinksOfTypeQuery() throws Exception {
		
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("containment");
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The containment targets are mod2, mod3 and mod4, so 3.
		q.add(Constraints.hasIncomingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(3,result.size());
		
	}
	
	@Test
	public void testIncomingLinksOfTypeQuery2() throws Exception {
		
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The dependency targets are req2, req3, req4, mod3 and mod4; mod4 is the target of two
		// dependency links but counts once, giving 5.
		q.add(Constraints.hasIncomingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(5,result.size());
		
	}
	
	@Test
	public void testOutgoingLinksOfTypeQuery() throws Exception {
		
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("containment");
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The containment sources are mod1, with two links, and mod2, so 2; each artefact appears
		// once however many matching links it has.
		q.add(Constraints.hasOutgoingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(2,result.size());
		
	}
	
	@Test
	public void testOutgoingLinksOfTypeQuery2() throws Exception {
		
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The dependency sources are req1, req2, mod2 and mod3, giving 4 even though they hold six
		// dependency links between them.
		q.add(Constraints.hasOutgoingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		assertEquals(4,result.size());
		
	}
	
}
