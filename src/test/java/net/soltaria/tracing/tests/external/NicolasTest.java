/*
 * JUnit test of a find-or-create pattern on a new H2 repository. setUp creates the repository,
 * initializes it with the default profile and connects, and tearDown disconnects. The test stores
 * "**dummyMethod**", then queries for "**dummyClass**" of the same type. It creates and stores
 * that artefact only when the query finds nothing. Finally it checks that the repository holds
 * exactly two artefacts.
 */
package net.soltaria.tracing.tests.external;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.PersistenceManager;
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

public class NicolasTest {

	/**
	 * The time in milliseconds makes the name differ between runs, for example "repo-" plus the
	 * current millisecond count, so each test instance starts from a new repository.
	 */
	private final String repoName = "repo-".concat(String.valueOf(System.currentTimeMillis()));
	
	private RepositoryManager repoMgr = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {



	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
			
	}

	@Before
	public void setUp() throws Exception {
		repoMgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		repoMgr.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		repoMgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		repoMgr.connectToRepository();
	}

	@After
	public void tearDown() throws Exception {
		repoMgr.disconnectFromRepository();
	}

	@Test
	public void testQuestion20080519() throws Exception {
		
		PersistenceManager persMgr = repoMgr.getPersistenceManager();		
		ItemManager itemMgr = repoMgr.getItemManager();
				
		TraceableArtefactType type = repoMgr.getTypeManager().findArtefactTypeByName("compilationUnitPart");
		Assert.assertNotNull(type);

		TraceableArtefact a2 = itemMgr.createTraceableArtefact(type, "**dummyMethod**");

		persMgr.begin();
		persMgr.add(a2);
		persMgr.commit();
	
		Query<TraceableArtefact> query = repoMgr.getQueryManager().queryOnArtefacts();
		
		Constraint and1 = Constraints.hasName("**dummyClass**");
		Constraint and2 = Constraints.isOfType(type);
		
		// Both constraints are combined with and, so a match needs the name and the type together;
		// an artefact named "**dummyMethod**" does not match.
		query.add(Constraints.and(and1, and2));
		
		TraceableArtefact a1 = query.executeUnique();
		
		// executeUnique yields null when nothing matches, which is the only case in which the
		// second artefact is created.
		if(a1 == null) {
			a1 = itemMgr.createTraceableArtefact(type, "**dummyClass**");
			persMgr.begin();
			persMgr.add(a1);
			persMgr.commit();
		}
		
		// Two is the stored "**dummyMethod**" plus the newly created "**dummyClass**"; this holds
		// only if the new repository starts without artefacts.
		Assert.assertEquals(2, repoMgr.getQueryManager().queryOnArtefacts().execute().size());
	}
	
	
}
