/*
 * Checks that the TraceWorkspace singleton creates repository managers and later finds them by
 * name. Each name carries a timestamp so it is unlikely to exist already.
 */
package net.soltaria.tracing.tests.core;

import junit.framework.Assert;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceWorkspace;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TraceWorkspaceTest {

    /**
     * Static and reassigned by each test, so it only ever holds the name from the most recent
     * test.
     */
    private static String repoName = null;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testNewRepositoryManager() throws Exception {
        
        repoName = "repo-" + System.currentTimeMillis();
        RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
        Assert.assertNotNull(mgr);
        Assert.assertNotNull(mgr.getProject());
        // A new manager only holds a handle to its project; the project is neither created nor
        // opened yet.
        Assert.assertFalse(mgr.getProject().exists());
        Assert.assertFalse(mgr.getProject().isOpen());
    }

    @Test
    public void testGetRepositoryManager() throws Exception {
        
        // The pause makes the timestamp differ from a name the other test may have just made in
        // the same millisecond. That way the lookup below starts from an unused name and should
        // return null.
        Thread.sleep(100);
        
        repoName = "repo-" + System.currentTimeMillis();
        RepositoryManager mgr = TraceWorkspace.getInstance().getRepositoryManager(repoName);
        Assert.assertNull(mgr);
        
        TraceWorkspace.getInstance().newRepositoryManager(repoName);
        mgr = TraceWorkspace.getInstance().getRepositoryManager(repoName);
        Assert.assertNotNull(mgr);
    }

}
