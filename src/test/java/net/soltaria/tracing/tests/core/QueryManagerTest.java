/*
 * Runs the repository query API against a small, fixed trace graph held in a new repository. The
 * class setup runs once. It creates, initializes and connects the repository, then commits eight
 * artefacts and nine links in one transaction. Each test then starts a query from the shared query
 * manager, adds one constraint, and checks the match count or the unique result against that
 * graph. No test adds or removes items, so the asserted counts do not depend on test order, and
 * the class teardown disconnects once after all of them.
 */
package net.soltaria.tracing.tests.core;

import java.net.URI;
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
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every numeric assertion relies on the exact fixture: 4 requirement and 4 model artefacts, 6
 * dependency links and 3 containment links. Adding fixture items means rechecking the counts
 * below.
 */
public class QueryManagerTest {

	/**
	 * The current time in milliseconds is appended so that each run names its repository
	 * differently.
	 */
	private static final String repoName = "repo-" + System.currentTimeMillis();
	/**
	 * Shared by setup, teardown and the tests that look up types or read the repository directly;
	 * it is null until setUpBeforeClass runs.
	 */
	private static RepositoryManager rm = null;
	/**
	 * Fetched only after connectToRepository, and used by every test to start a fresh query.
	 */
	private static QueryManager qm = null;
	
	/**
	 * Setup the repository to work on.
	 * 
	 * There will be four requirements with dependencies req1->req2, req1->req3,
	 * req2->req4 in the requirement layer and four artefacts with containments
	 * mod1->mod2, mod1->mod3, mod2->mod4 and dependencies mod2->mod3,
	 * mod2->mod4, mod3->mod4 in the model layer below. 
	 * 
	 * @throws Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Setup order as written: create the repository with a persistence manager class named by
		// string, initialize it with a profile class, and connect. Only then are the query and
		// persistence managers fetched.
		rm = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rm.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		rm.connectToRepository();
		qm = rm.getQueryManager();
		// All items below are added inside this one transaction, which is committed at the end of
		// the method before any test runs.
		rm.getPersistenceManager().begin();

		// These type names come from the profile loaded above, and several tests look up the same
		// names again.
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		TraceableArtefactType modType = rm.getTypeManager().findArtefactTypeByName("model");

		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		TraceLinkType conType = rm.getTypeManager().findLinkTypeByName("containment");

		TraceableArtefact req1 = rm.getItemManager().createTraceableArtefact(reqType, "req1");
		TraceableArtefact req2 = rm.getItemManager().createTraceableArtefact(reqType, "req2");
		TraceableArtefact req3 = rm.getItemManager().createTraceableArtefact(reqType, "req3");
		TraceableArtefact req4 = rm.getItemManager().createTraceableArtefact(reqType, "req4");

		// Requirement URIs have scheme file, authority some and a path under /requirement, with no
		// query or fragment. None of them matches the model-specific URI tests.
		req1.setResourceURI(URI.create("file://some/requirement/location/1"));
		req2.setResourceURI(URI.create("file://some/requirement/location/2"));
		req3.setResourceURI(URI.create("file://some/requirement/location/3"));
		req4.setResourceURI(URI.create("file://some/requirement/location/4"));
		
		// These are 3 of the 6 dependency links counted in testLinkQueryByType.
		TraceLink depLink1 = rm.getItemManager().createTraceLink(req1, req2, depType);
		TraceLink depLink2 = rm.getItemManager().createTraceLink(req1, req3, depType);
		TraceLink depLink3 = rm.getItemManager().createTraceLink(req2, req4, depType);

		TraceableArtefact mod1 = rm.getItemManager().createTraceableArtefact(modType, "mod1");
		TraceableArtefact mod2 = rm.getItemManager().createTraceableArtefact(modType, "mod2");
		TraceableArtefact mod3 = rm.getItemManager().createTraceableArtefact(modType, "mod3");
		TraceableArtefact mod4 = rm.getItemManager().createTraceableArtefact(modType, "mod4");

		// The model URIs differ in query and fragment: mod2 has only a fragment, mod3 only a
		// query, and mod4 both. The fragment and query tests therefore each expect 2, while the
		// path tests still see /model/location/N.
		mod1.setResourceURI(URI.create("file://some/model/location/1"));
		mod2.setResourceURI(URI.create("file://some/model/location/2#modelFragment"));
		mod3.setResourceURI(URI.create("file://some/model/location/3?modelQuery"));
		mod4.setResourceURI(URI.create("file://some/model/location/4?modelQuery#modelFragment"));

		// mod2 is both the target and the source of a containment link, so it appears in both the
		// incoming and the outgoing containment results.
		TraceLink conLink1 = rm.getItemManager().createTraceLink(mod1, mod2, conType);
		TraceLink conLink2 = rm.getItemManager().createTraceLink(mod1, mod3, conType);
		TraceLink conLink3 = rm.getItemManager().createTraceLink(mod2, mod4, conType);

		// These are the other 3 dependency links. mod2->mod4 also has a containment link, so that
		// pair holds two links of different types.
		TraceLink depLink4 = rm.getItemManager().createTraceLink(mod2, mod3, depType);
		TraceLink depLink5 = rm.getItemManager().createTraceLink(mod2, mod4, depType);
		TraceLink depLink6 = rm.getItemManager().createTraceLink(mod3, mod4, depType);
		
		// Each artefact and link is handed to the persistence manager explicitly; artefacts are
		// added before the links that refer to them.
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

		// If this commit throws, setUpBeforeClass fails and JUnit reports the class as failed
		// without running its tests.
		rm.getPersistenceManager().commit();		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Only disconnects; no call here removes the timestamp-named repository.
		rm.disconnectFromRepository();
	}

	/**
	 * The per-test hooks are empty because the fixture is built once per class and no test changes
	 * it.
	 */
	@Before
	public void setUp() throws Exception {}

	@After
	public void tearDown() throws Exception {}

	@Test
	public void testArtefactTypeQueries() throws Exception {
		// A positive count is expected because setup already found the requirement and model
		// types.
		Collection<TraceableArtefactType> result = qm.queryOnArtefactTypes().execute();
		Assert.assertTrue(result.size() > 0);
	}

	@Test
	public void testArtefactTypeQueryByName() throws Exception {
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasName("requirement"));
		// A non-null result is expected because exactly one type is named requirement.
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
	}

	@Test
	public void testArtefactQueryByNameStart() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.nameStartsWith("req"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4,result.size());
	}

	@Test
	public void testArtefactQueryByNameEnd() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Ending with 2 matches req2 and mod2, so this constraint spans both artefact types.
		q.add(Constraints.nameEndsWith("2"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(2,result.size());
	}

	@Test
	public void testArtefactQueryByNameContains() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Only the four reqN names contain eq; no model name does.
		q.add(Constraints.nameContains("eq"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4,result.size());
	}

	@Test
	public void testArtefactQueryByNameMatches() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The pattern .?eq\p{Digit} reads as an optional character, eq, then one digit, so req1
		// traces as r, eq, 1. The modN names lack eq.
		q.add(Constraints.nameMatches(".?eq\\p{Digit}"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4, result.size());
	}

	@Test
	public void testArtefactTypeQueryByUuid() throws Exception {
		String uuid = null;
		// Reads the UUID from the repository's own type list so it can be checked against the
		// query API. The loop keeps the last type named requirement and leaves uuid null if there
		// is none.
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasUuid(uuid));
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals("requirement", type.getName());
	}	

	@Test
	public void testArtefactTypeQueryByAndConjunction() throws Exception {
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Both constraints hold for the requirement type, so and yields that type.
		q.add(Constraints.and(
				Constraints.hasName("requirement"), 
				Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals("requirement", type.getName());
		q = qm.queryOnArtefactTypes();
		// The name matches nothing here, so and must reject the type, and executeUnique is
		// expected to return null rather than throw.
		q.add(Constraints.and(
				Constraints.hasName("requirement-noexist"), 
				Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		Assert.assertNull(type);
	}
	
	@Test
	public void testArtefactTypeQueryByAndConjunction2() throws Exception {
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// The same constraint three times checks that and accepts more than two operands;
		// duplicates still yield the one type.
		q.add(Constraints.and(
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals("requirement", type.getName());
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.and(
				Constraints.hasName("requirement-noexist"), 
				Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		Assert.assertNull(type);
	}
	
	@Test
	public void testArtefactTypeQueryByAndConjunction3() throws Exception {
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Four identical operands, extending the previous case.
		q.add(Constraints.and(
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid),
				Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals("requirement", type.getName());
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.and(
				Constraints.hasName("requirement-noexist"), 
				Constraints.hasUuid(uuid)));
		type = q.executeUnique();
		Assert.assertNull(type);
	}
	
	@Test
	public void testArtefactTypeQueryByOrConjunction() throws Exception {
		String uuid = null;
		for (TraceableArtefactType type : rm.getRepository().getArtefactTypes()) {
			if (type.getName().equals("requirement")) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// or succeeds when only one side holds: no type is named requirement1, but the UUID
		// matches.
		q.add(Constraints.or(
				Constraints.hasName("requirement1"), 
				Constraints.hasUuid(uuid)));
		TraceableArtefactType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals("requirement", type.getName());
		q = qm.queryOnArtefactTypes();
		// A fresh random UUID and an absent name match no type, so neither branch holds and null
		// is expected.
		q.add(Constraints.or(
				Constraints.hasName("requirement-noexist"), 
				Constraints.hasUuid(UUID.randomUUID().toString())));
		type = q.executeUnique();
		Assert.assertNull(type);
	}

	@Test
	public void testArtefactTypeQueryByProperty() throws Exception {
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// This checks only that the key exists. The profile's types are expected to carry
		// displayname.
		q.add(Constraints.hasProperty("displayname"));
		Collection<TraceableArtefactType> result = q.execute();
		Assert.assertTrue(result.size() > 0);
		q = qm.queryOnArtefactTypes();
		// An unknown key is expected to give an empty collection, not null.
		q.add(Constraints.hasProperty("displayname-noexist"));
		result = q.execute();
		Assert.assertEquals(0,result.size());
	}

	@Test
	public void testArtefactTypeQueryByPropertyValue() throws Exception {
		Query<TraceableArtefactType> q = qm.queryOnArtefactTypes();
		// Exactly one type is expected to have displayname Requirement.
		q.add(Constraints.hasPropertyValue("displayname","Requirement"));
		Collection<TraceableArtefactType> result = q.execute();
		Assert.assertEquals(1,result.size());
		q = qm.queryOnArtefactTypes();
		q.add(Constraints.hasPropertyValue("displayname-noexist","noexist"));
		result = q.execute();
		Assert.assertEquals(0,result.size());
	}
	
	@Test
	public void testLinkTypeQueries() throws Exception {
		Collection<TraceLinkType> result = qm.queryOnLinkTypes().execute();
		Assert.assertTrue(result.size() > 0);
	}

	@Test
	public void testLinkTypeQueryByUuid() throws Exception {
		String uuid = null;
		String typeName = "dependency";
		// Same pattern as the artefact type UUID test, here for link types using dependency.
		for (TraceLinkType type : rm.getRepository().getLinkTypes()) {
			if (type.getName().equals(typeName)) uuid = type.getUuid();
		}
		Assert.assertNotNull(uuid);
		Query<TraceLinkType> q = qm.queryOnLinkTypes();
		q.add(Constraints.hasUuid(uuid));
		TraceLinkType type = q.executeUnique();
		Assert.assertNotNull(type);
		Assert.assertEquals(typeName,type.getName());
	}

	@Test
	public void testLinkTypeQueryByName() throws Exception {
		Query<TraceLinkType> q = qm.queryOnLinkTypes();
		q.add(Constraints.hasName("dependency"));
		TraceLinkType type = q.executeUnique();
		Assert.assertNotNull(type);
	}

	@Test
	public void testArtefactQueryByType() throws Exception {
		TraceableArtefactType type = rm.getTypeManager().findArtefactTypeByName("requirement");
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Counts the four requirement artefacts; the model artefacts have a different type.
		q.add(Constraints.isOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4, result.size());
	}
	
	@Test
	public void testArtefactQueryByURI() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Exact URI match: only mod1 has this URI. The other models differ by path digit or carry
		// a query or fragment.
		q.add(Constraints.hasUri(URI.create("file://some/model/location/1")));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(1, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIScheme() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// All eight URIs use file, so the scheme alone does not separate the two layers.
		q.add(Constraints.hasUriScheme("file"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(8, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIAuthority() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasUriAuthority("some"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(8, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIFragment() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasUriFragment("modelFragment"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(2, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIQuery() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasUriQuery("modelQuery"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(2, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIMatch() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Matched against the whole URI string: file.*model.* hits the four model URIs, and the
		// requirement URIs contain no model text.
		q.add(Constraints.uriMatches("file.*model.*"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIPath() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The path excludes authority, query and fragment, so /model/location/1 matches only mod1.
		q.add(Constraints.hasUriPath("/model/location/1"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(1, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIPathMatch() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// The leading slash is taken by .?, so /model... matches; requirement paths start with
		// /requirement and fail.
		q.add(Constraints.uriPathMatches(".?model.*"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIPathStart() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.uriPathStartsWith("/model"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(4, result.size());
	}
	
	@Test
	public void testArtefactQueryByURIPathEnd() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Matches the paths of req2 and mod2; mod2's fragment is not part of its path, so mod2
		// still counts.
		q.add(Constraints.uriPathEndsWith("/2"));
		Collection<TraceableArtefact> result = q.execute();
		Assert.assertEquals(2, result.size());
	}

	@Test
	public void testLinkQueryByType() throws Exception {
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		// Counts links, not artefacts: three requirement and three model dependency links.
		Query<TraceLink> q = qm.queryOnLinks();
		q.add(Constraints.isOfType(type));
		Collection<TraceLink> result = q.execute();
		Assert.assertEquals(6, result.size());
	}
	
	@Test
	public void testNoIncomingLinksQuery() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// Links of any type count as incoming, so mod2 to mod4 are excluded by their containment
		// or dependency links.
		q.add(Constraints.hasNoIncomingLinks());
		Collection<TraceableArtefact> result = q.execute();
		// req1 and mod1 have no incoming links
		Assert.assertEquals(2, result.size());
	}
	
	@Test
	public void testNoOutgoingLinksQuery() throws Exception {
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasNoOutgoingLinks());
		Collection<TraceableArtefact> result = q.execute();
		// req3, req4 and mod4 have no outgoing links
		Assert.assertEquals(3, result.size());
	}
	
	@Test
	public void testIncomingLinksOfTypeQuery() throws Exception {
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("containment");
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// mod4 has both an incoming containment link and incoming dependency links but is counted
		// once, so the result holds distinct artefacts, not links.
		q.add(Constraints.hasIncomingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		// mod2, mod3, mod4
		Assert.assertEquals(3, result.size());
	}
	
	@Test
	public void testIncomingLinksOfTypeQuery2() throws Exception {
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// mod2 is reached only by containment, so it is left out of this dependency result.
		q.add(Constraints.hasIncomingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		// req2, req3, req4, mod3, mod4
		Assert.assertEquals(5, result.size());
	}
	
	@Test
	public void testOutgoingLinksOfTypeQuery() throws Exception {
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("containment");
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasOutgoingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		// mod1 and mod2
		Assert.assertEquals(2, result.size());
	}
	
	@Test
	public void testOutgoingLinksOfTypeQuery2() throws Exception {
		TraceLinkType type = rm.getTypeManager().findLinkTypeByName("dependency");
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// mod1 has only containment links going out, so it is left out here.
		q.add(Constraints.hasOutgoingLinkOfType(type));
		Collection<TraceableArtefact> result = q.execute();
		// req1, req2, mod2, mod3
		Assert.assertEquals(4, result.size());
	}	

}
