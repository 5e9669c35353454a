/*
 * JUnit test that builds a repository named "repo-sample" before each test and stores one artefact
 * in it. The repository uses the H2 persistence manager and the default profile. setUp creates it,
 * then initializes it and then connects, and tearDown disconnects. The test looks up the
 * "compilationUnitPart" type and creates an artefact of that type with a file URI and a custom
 * property. It then persists the artefact inside a begin/commit transaction.
 */
package net.soltaria.tracing.tests.external;

import java.net.URI;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.PersistenceManager;
import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChristophTest {

	private final String repoName = "repo-sample";
	
	private RepositoryManager repoMgr = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
	}

	@Before
	public void setUp() throws Exception {
		// The name is fixed, so every run of setUp asks for a repository with the same name.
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
	public void testQuestion20081126() throws Exception {
		
		PersistenceManager persMgr = repoMgr.getPersistenceManager();		
		ItemManager itemMgr = repoMgr.getItemManager();
				
		TraceableArtefactType type = repoMgr.getTypeManager().findArtefactTypeByName("compilationUnitPart");
		// The type must come from the profile used to initialize the repository, so a null here
		// points at the profile, not at the test.
		Assert.assertNotNull(type);

		TraceableArtefact a2 = itemMgr.createTraceableArtefact(type, "dummyMethod");
		a2.setResourceURI(URI.create("file:///c/test/dummy.java"));
		a2.getProperties().put("sampleProperty", "Sample Property Value");
		
		// The artefact is only persisted between begin and commit; createTraceableArtefact alone
		// does not add it.
		persMgr.begin();
		persMgr.add(a2);
		persMgr.commit();
	}
	
	
}
