/*
 * Exercises artefact queries against an H2-backed repository. A one-time class setup creates and
 * connects the repository, then adds 40 artefacts of three types between a single begin and commit
 * on the persistence manager. Each test builds a query from the shared query manager and adds name
 * and property constraints, singly, chained or nested through and-combinations. It then checks how
 * many artefacts match. The tests only read, so the fixture is the same whatever order they run
 * in.
 */
package net.soltaria.tracing.tests.core;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.QueryManager;
import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;
import net.soltaria.tracing.core.query.Constraint;
import net.soltaria.tracing.core.query.Constraints;
import net.soltaria.tracing.core.query.Query;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class H2QueryTest
{
	/**
	 * Built from the class-load time in milliseconds, so the name changes from run to run; every
	 * test in the class shares this one repository.
	 */
	private static final String repoName = "repo-" + System.currentTimeMillis();

	/**
	 * Shared by all tests and assigned once in setUpBeforeClass; the item and query managers are
	 * only fetched after the repository is connected.
	 */
	private static RepositoryManager rm = null;
	private static ItemManager im = null;
	private static QueryManager qm = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// The repository is created with the H2 persistence class, initialized with the default
		// profile and then connected, in that order, before any manager is used.
		rm = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rm.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		rm.connectToRepository();

		im = rm.getItemManager();
		qm = rm.getQueryManager();

		rm.getPersistenceManager().begin();

		TraceableArtefactType tReq = rm.getTypeManager().findArtefactTypeByName("requirement");
		TraceableArtefactType tMod = rm.getTypeManager().findArtefactTypeByName("model");
		TraceableArtefactType tUnit = rm.getTypeManager().findArtefactTypeByName("compilationUnit");

		/**
		 * Some interesting artefacts, all of which have the word "special" in the name; the first has one property,
		 * the second has two properties etc..
		 */
		for (int i = 0; i < 10; i++)
		{
			// Special artefact i gets properties specialProperty0 through specialProperty i, so
			// special3 carries four properties and specialProperty0 appears on all ten specials.
			TraceableArtefact special = im.createTraceableArtefact(tReq, "special" + i);
			for (int j = 0; j <= i; j++)
			{
				special.getProperties().put("specialProperty" + j, "specialValue" + j);
			}
			rm.getPersistenceManager().add(special);
		}

		for (int i = 0; i < 10; i++)
		{
			TraceableArtefact a = im.createTraceableArtefact(tReq, "req" + i);
			a.getProperties().put("reqName", "req" + i);

			rm.getPersistenceManager().add(a);
		}

		for (int i = 0; i < 10; i++)
		{
			// All ten model artefacts share the name "model1" and differ only in their modelName
			// property.
			TraceableArtefact a = im.createTraceableArtefact(tMod, "model1");
			a.getProperties().put("modelName", "model" + i);
			rm.getPersistenceManager().add(a);
		}

		for (int i = 0; i < 10; i++)
		{
			TraceableArtefact a = im.createTraceableArtefact(tUnit, "cunit" + i);
			a.getProperties().put("cunitName", "cunit" + i);
			rm.getPersistenceManager().add(a);
		}

		rm.getPersistenceManager().commit();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		rm.disconnectFromRepository();
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@After
	public void tearDown() throws Exception
	{
	}

	@Test
	public void testQueryEmpty() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		// With no constraint the query returns everything: 10 special + 10 req + 10 model + 10
		// cunit = 40.
		Assert.assertEquals(40, q.execute().size());
	}

	@Test
	public void testForeignQuery1() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasProperty("specialProperty0"));
		// Every special artefact has specialProperty0, and the other three groups use different
		// keys, so exactly the 10 specials match.
		Assert.assertEquals(10, q.execute().size());
	}

	@Test
	public void testQueryNative1() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		q.add(Constraints.hasName("special1"));
		Assert.assertEquals(1, q.execute().size());
	}

	@Test
	public void testQueryNative3() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		Constraint c1 = Constraints.hasName("special1");
		Constraint c2 = Constraints.hasName("special1");
		Constraint c3 = Constraints.hasName("special1");

		// add returns the query, so constraints chain; three identical name constraints are
		// expected to give the same single match as one, so repeats must not duplicate results.
		q.add(c1).add(c2).add(c3);
		Assert.assertEquals(1, q.execute().size());
	}

	@Test
	public void testQueryNativeAndTree() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		Constraint c1 = Constraints.hasName("special1");
		Constraint c2 = Constraints.hasName("special1");
		Constraint c3 = Constraints.hasName("special1");
		Constraint c4 = Constraints.hasName("special1");
		Constraint c5 = Constraints.hasName("special1");

		Constraint and1 = Constraints.and(c1, c2);
		Constraint and2 = Constraints.and(c3, c4, c5);
		// Five identical constraints nested as and(and(c1,c2), and(c3,c4,c5)) must still reduce to
		// the one artefact named special1.
		Constraint and3 = Constraints.and(and1, and2);

		q.add(and3);
		Assert.assertEquals(1, q.execute().size());
	}

	@Test
	public void testQueryNative1Foreign2() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		Constraint c1 = Constraints.hasProperty("specialProperty1");
		Constraint c2 = Constraints.hasName("special1");
		Constraint c3 = Constraints.hasPropertyValue("specialProperty1", "specialValue1");

		// special1 has specialProperty0 and specialProperty1, the latter with value specialValue1,
		// so all three constraints hold only for it.
		q.add(c1).add(c2).add(c3);
		Assert.assertEquals(1, q.execute().size());
	}

	@Test
	public void testQueryNative2Foreign3() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		Constraint c1 = Constraints.hasName("special9");
		Constraint c2 = Constraints.hasName("special9");
		Constraint c3 = Constraints.hasProperty("specialProperty1");
		Constraint c4 = Constraints.hasProperty("specialProperty2");
		Constraint c5 = Constraints.hasProperty("specialProperty3");

		Constraint and1 = Constraints.and(c1, c2);
		// special3 to special9 all have properties 1, 2 and 3, but the name constraints leave only
		// special9, which carries properties 0 to 9.
		Constraint and2 = Constraints.and(c3, c4, c5);
		Constraint and3 = Constraints.and(and1, and2);

		q.add(and3);
		Assert.assertEquals(1, q.execute().size());
	}

	@Test
	public void testQueryMixedNativeForeign() throws Exception
	{
		Query<TraceableArtefact> q = qm.queryOnArtefacts();
		Constraint c1 = Constraints.hasName("special2");
		Constraint c2 = Constraints.hasName("special2");
		Constraint c3 = Constraints.hasProperty("specialProperty1");
		Constraint c4 = Constraints.hasProperty("specialProperty2");

		// special2 has specialProperty0 to specialProperty2, so it meets both name and both
		// property constraints; a non-null unique result means the mixed and found it.
		Constraint and1 = Constraints.and(c1, c2, c3, c4);
		q.add(and1);
		Assert.assertNotNull(q.executeUnique());
	}
}
