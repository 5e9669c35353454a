/*
 * JUnit tests that run the Tente extractor against the existing repository "repol" and check what
 * it produces. Wrapper.runScript() runs once before any test. Each test then fetches the
 * repository manager from the workspace singleton and connects, and tearDown disconnects
 * afterwards. One test registers the extractor under the name "test", runs it and expects both
 * artefacts and links in the repository. The other expects an IllegalArgumentException when the
 * extractor is given a file that does not exist.
 */
package net.soltaria.tracing.tests.external;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.extractor.tente.TenteExtractor;
import net.soltaria.tracing.extractor.tente.Wrapper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CarlosTest {

	private RepositoryManager repoMgr = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Wrapper.runScript();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
	}

	@Before
	public void setUp() throws Exception {
		repoMgr = TraceWorkspace.getInstance().getRepositoryManager("repol");
		repoMgr.connectToRepository();
	}

	@After
	public void tearDown() throws Exception {
		repoMgr.disconnectFromRepository();
	}

	@Test
	public void testQuestion20080714() throws Exception {
		
		repoMgr.getExtractionManager().registerExtractor("test", "net.soltaria.tracing.extractor.tente.TenteExtractor");
		
		// Expecting exactly one extractor means the repository must have no other extractor
		// registered when this test starts.
		Assert.assertEquals(1, repoMgr.getExtractionManager().getExtractors().size());
				
		repoMgr.getExtractionManager().run("test", null, true);
		
		// A non-empty result for both queries shows that the run stored artefacts and links, not
		// only one of them.
		Assert.assertTrue(repoMgr.getQueryManager().queryOnArtefacts().execute().size() > 0);
	
		Assert.assertTrue(repoMgr.getQueryManager().queryOnLinks().execute().size() > 0);	
	}

	@Test(expected = IllegalArgumentException.class)
	public void testMissingFile() throws Exception {
		TenteExtractor extractor = new TenteExtractor();
		extractor.setFile("no-such-file.xml");
		// The test passes only if setFile or run throws IllegalArgumentException; returning
		// normally fails it.
		extractor.run(repoMgr, null);
	}
	
	
}
