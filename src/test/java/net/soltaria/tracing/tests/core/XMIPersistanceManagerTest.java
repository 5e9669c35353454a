/*
 * Checks that the XMI persistence manager writes each artefact and each link to its own file.
 * setUp creates, initializes and connects a new repository for each test, and tearDown disconnects
 * it. The test looks up a type and link type from the default profile, builds a chain of four
 * artefacts joined by three links, adds them all inside one begin/commit, and checks for one file
 * per object.
 */
package net.soltaria.tracing.tests.core;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class XMIPersistanceManagerTest {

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

        // A timestamped name gives each test its own repository.
        repoName = "repo-" + System.currentTimeMillis();
        rmgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
        // Create, initialize and connect run in this order. The persistence manager and profile
        // are given by class name, and the profile is expected to supply the types the test looks
        // up.
        rmgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
        rmgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
        rmgr.connectToRepository();
    }

    @After
    public void tearDown() throws Exception {
     
        rmgr.disconnectFromRepository();
    }

    @Test
    public void testArtefactCreation() throws Exception {

        TraceableArtefactType type = rmgr.getTypeManager().findArtefactTypeByName("requirement");
        Assert.assertNotNull(type);
        TraceLinkType linkType = rmgr.getTypeManager().findLinkTypeByName("dependency");
        Assert.assertNotNull(linkType);
        
        TraceableArtefact artefact1 = rmgr.getItemManager().createTraceableArtefact(type, "artefact1");
        TraceableArtefact artefact2 = rmgr.getItemManager().createTraceableArtefact(type, "artefact2");
        TraceableArtefact artefact3 = rmgr.getItemManager().createTraceableArtefact(type, "artefact3");
        TraceableArtefact artefact4 = rmgr.getItemManager().createTraceableArtefact(type, "artefact4");
        
        Assert.assertNotNull(artefact1);
        Assert.assertNotNull(artefact2);
        Assert.assertNotNull(artefact3);
        Assert.assertNotNull(artefact4);
        
        // The links form a chain artefact1 → artefact2 → artefact3 → artefact4, all using the same
        // "dependency" link type.
        TraceLink link12 = rmgr.getItemManager().createTraceLink(artefact1, artefact2, linkType);
        TraceLink link23 = rmgr.getItemManager().createTraceLink(artefact2, artefact3, linkType);
        TraceLink link34 = rmgr.getItemManager().createTraceLink(artefact3, artefact4, linkType);
        
        // Every add falls between begin and commit, so all seven objects are written in a single
        // commit.
        rmgr.getPersistenceManager().begin();
        
        rmgr.getPersistenceManager().add(artefact1);
        rmgr.getPersistenceManager().add(artefact2);
        rmgr.getPersistenceManager().add(artefact3);
        rmgr.getPersistenceManager().add(artefact4);
        
        rmgr.getPersistenceManager().add(link12);
        rmgr.getPersistenceManager().add(link23);
        rmgr.getPersistenceManager().add(link34);
        
        rmgr.getPersistenceManager().commit();
        
        // After commit, each artefact is expected at "artefacts/<uuid>.xmi" in the project, named
        // by its UUID.
        Assert.assertTrue(rmgr.getProject().getFile("artefacts/" + artefact1.getUuid().toString() + ".xmi").exists());
        Assert.assertTrue(rmgr.getProject().getFile("artefacts/" + artefact2.getUuid().toString() + ".xmi").exists());
        Assert.assertTrue(rmgr.getProject().getFile("artefacts/" + artefact3.getUuid().toString() + ".xmi").exists());
        Assert.assertTrue(rmgr.getProject().getFile("artefacts/" + artefact4.getUuid().toString() + ".xmi").exists());
        
        // Links follow the same rule in the "links/" folder.
        Assert.assertTrue(rmgr.getProject().getFile("links/" + link12.getUuid().toString() + ".xmi").exists());
        Assert.assertTrue(rmgr.getProject().getFile("links/" + link23.getUuid().toString() + ".xmi").exists());
        Assert.assertTrue(rmgr.getProject().getFile("links/" + link34.getUuid().toString() + ".xmi").exists());
  }
    
}
