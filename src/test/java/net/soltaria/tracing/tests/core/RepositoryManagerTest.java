/*
 * Exercises the RepositoryManager lifecycle: creating a repository as an Eclipse workspace
 * project, filling it from a profile, connecting and disconnecting, and deleting it. Each test
 * makes its own manager under a timestamped name stored in the shared static repoName. The tests
 * pin down call-order rules. createRepository must come before initializeRepository, and a manager
 * reports itself connected right after initialization. deleteRepository fails with CoreException
 * while the manager is still connected, but removes the project once it has been disconnected.
 */
package net.soltaria.tracing.tests.core;

import static org.junit.Assert.*;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceWorkspace;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RepositoryManagerTest {

	/**
	 * Every test assigns this before using it, so no value carries from one test to the next.
	 */
	private static String repoName = null;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// nop
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// nop
	}

	@Before
	public void setUp() throws Exception {
		// nop
	}

	@After
	public void tearDown() throws Exception {
		// nop
	}
	
	@Test
	public void testRepositoryCreation() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		// The argument is the class name of the persistence manager backing the repository;
		// creating the repository alone yields an open workspace project named after it.
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		
		// make sure it's created
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(repoName);
		assertTrue(project.exists());
		assertTrue(project.isOpen());
		
    }
	
	@Test(expected=CoreException.class)
	public void testRepositoryInitialization() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		// No createRepository call came first, so initialization is expected to fail with
		// CoreException.
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
	}
	
	@Test
	public void testRepositoryInitialization2() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		
		// pm must be set
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		// make sure it's initialized
		assertTrue(mgr.getRepository().getArtefactTypes().size()>0);
		assertTrue(mgr.getRepository().getLinkTypes().size()>0);
		
		mgr.disconnectFromRepository();
		
	}
	
	@Test
	public void testRepositoryInitialization3() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		
		// pm must be set
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		
		// A null profile is accepted and leaves both type lists empty.
		mgr.initializeRepository(null);
		
		// nothing should appear
		assertTrue(mgr.getRepository().getArtefactTypes().size()==0);
		assertTrue(mgr.getRepository().getLinkTypes().size()==0);
		
		mgr.disconnectFromRepository();
		
	}
	
	@Test
	public void testRepositoryInitialization4() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		
		// pm must be set
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		
		// A profile class from the test package works like the default one, provided it defines
		// artefact and link types.
		mgr.initializeRepository("net.soltaria.tracing.tests.core.TestRepositoryProfile");
		
		// make sure it's initialized
		assertTrue(mgr.getRepository().getArtefactTypes().size()>0);
		assertTrue(mgr.getRepository().getLinkTypes().size()>0);
		
		mgr.disconnectFromRepository();
		
	}
	
	@Test 
	public void testIsConnected() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		// The manager is connected right after initializeRepository without any
		// connectToRepository call; disconnect and connect then toggle the flag.
		assertTrue(mgr.isConnectedToRepository());
		mgr.disconnectFromRepository(); 
		assertFalse(mgr.isConnectedToRepository());
		mgr.connectToRepository();
		assertTrue(mgr.isConnectedToRepository());
		mgr.disconnectFromRepository();
		
		
	}
	
	@Test(expected=CoreException.class)
	public void testDeleteRepository() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		// still connected (won't work in ANY case)
		try {
			// Deleting while still connected must throw CoreException; finally still disconnects,
			// and the exception then propagates to meet the expected clause.
			mgr.deleteRepository();
		} finally {
			mgr.disconnectFromRepository();
		}
		
	}
	
	@Test(expected=CoreException.class)
	public void testDeleteRepository2() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		// pending operation in xmi only
		mgr.getPersistenceManager().begin();
		try {
			// begin leaves a transaction open when delete is called; CoreException is expected,
			// and finally disconnects either way.
			mgr.deleteRepository();
		} finally {
			mgr.disconnectFromRepository();
		}
		
	}
	
	@Test
	public void testDeleteRepository3() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		mgr.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		// Disconnecting first is what lets deleteRepository succeed here, unlike in
		// testDeleteRepository.
		mgr.disconnectFromRepository();
		
		mgr.deleteRepository();
		
		// make sure it's deleted
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(repoName);
		// Deletion removes the workspace project itself, not only its contents.
		assertFalse(project.exists());
		
	}
	
	@Test
	public void testDeleteRepository4() throws Exception {
		
		repoName = "repo-"+System.currentTimeMillis();
		RepositoryManager mgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		// The same delete path with the H2 persistence manager, checking that deletion after
		// disconnect also works for that backend.
		mgr.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		mgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		
		mgr.disconnectFromRepository();
		
		mgr.deleteRepository();
		
		// make sure it's deleted
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(repoName);
		assertFalse(project.exists());
		
	}

}
