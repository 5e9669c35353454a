/*
 * Exercises Teneo's Hibernate-backed EMF resources against an H2 file database stored in a fresh
 * Eclipse workspace project. testResource lets each resource find the data store through the
 * "dsname" URI query. testSessionController instead registers a SessionController and wraps both
 * saves in one transaction on its session. Both tests put a type into one resource and an artefact
 * that refers to it into another, save both, then resolve the artefact back through its URI
 * fragment. Both register their store under "repository", so each test depends on tearDown closing
 * the previous one.
 */
package net.soltaria.tracing.tests.core;

import static org.junit.Assert.assertFalse;

import java.util.Collections;
import java.util.Properties;

import net.soltaria.tracing.core.TraceFactory;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.teneo.hibernate.HbDataStore;
import org.eclipse.emf.teneo.hibernate.HbHelper;
import org.eclipse.emf.teneo.hibernate.resource.HibernateResource;
import org.eclipse.emf.teneo.hibernate.resource.SessionController;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TeneoResourceTest {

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
		// Closing the store deregisters "repository" and releases its database, so the next test
		// registers and initializes a store of its own.
		HbHelper.INSTANCE.getDataStore("repository").close();
	}

	@Test
	public void testResource() throws Exception {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		
		// The timestamp gives each run a new project name, so create(null) is called on a project
		// that does not exist yet; null means no progress monitor.
		IProject project = root.getProject("project-" + System.currentTimeMillis());
		project.create(null);
		project.open(null);

		project.getLocation().toPortableString();
		
		Properties properties = new Properties();
		properties.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		// The H2 database file is placed under the project's own location and named "repository",
		// so each run starts with its own database.
		properties.setProperty("hibernate.connection.url", "jdbc:h2:file:" + project.getLocation().append("repository").toPortableString());
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		// With "update", Hibernate creates or alters the tables to match the mapping when the
		// store starts.
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		
        properties.setProperty("hibernate.cache.provider_class", "net.sf.ehcache.hibernate.EhCacheProvider");
		
        // The store is registered under the same name that the resource URIs pass in their
        // "dsname" query; assertFalse confirms it is new and not yet initialized.
        HbDataStore dataStore = HbHelper.INSTANCE.createRegisterDataStore("repository");
        assertFalse(dataStore.isInitialized());
        dataStore.setProperties(properties);

        // Properties and EPackages are both set before initialize(), which uses them; TracePackage
        // supplies the classes the resources store.
        dataStore.setEPackages(new EPackage[] { TracePackage.eINSTANCE });
        dataStore.initialize();

        ResourceSet resourceSet = new ResourceSetImpl();

        // Both URIs point to the same registered store; only the path before the query differs,
        // "types/a" and "artefacts/a".
        Resource resource1 = resourceSet.createResource(URI.createURI("hibernate://types/a" + "?dsname=repository"));
        Resource resource2 = resourceSet.createResource(URI.createURI("hibernate://artefacts/a" + "?dsname=repository"));

        System.out.println(resource1);
        System.out.println(resource2);
 
        TraceableArtefactType type1 = TraceFactory.eINSTANCE.createTraceableArtefactType();
        type1.setName("type1");
        // type1 is put into resource1 and artefact1 into resource2, so artefact1's type reference
        // crosses from one resource to the other.
        resource1.getContents().add(type1);
        
        TraceableArtefact artefact1 = TraceFactory.eINSTANCE.createTraceableArtefact();
        artefact1.setName("artefact1");
        artefact1.setType(type1);
        
        resource2.getContents().add(artefact1);
        
        // type1 is saved before artefact1, which refers to it.
        resource1.save(Collections.EMPTY_MAP);
        resource2.save(Collections.EMPTY_MAP);
        
        // The fragment names artefact1 inside resource2. Appended to resource2's URI, it forms a
        // full object URI. getEObject with loadOnDemand false then resolves it only from resources
        // already in the set.
        String fragment = resource2.getURIFragment(artefact1);
        System.out.println(fragment);
   
        URI reqUri = resource2.getURI().appendFragment(fragment);
        System.out.println(reqUri);
        
        System.out.println(resourceSet.getEObject(reqUri, false));
        // Each resource holds a session of its own; unloading closes it and gives its connection back.
        resource1.unload();
        resource2.unload();
        
	      
	}
	
	@Test
    public void testSessionController() throws Exception {

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        
        IProject project = root.getProject("project-" + System.currentTimeMillis());
        project.create(null);
        project.open(null);
        
        Properties properties = new Properties();
        properties.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        properties.setProperty("hibernate.connection.url", "jdbc:h2:file:" + project.getLocation().append("repository").toPortableString());
        properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
 
        properties.setProperty("hibernate.cache.provider_class", "net.sf.ehcache.hibernate.EhCacheProvider");
        
        // The two tests share the name "repository"; tearDown closed the other test's store, so
        // this one is new.
        HbDataStore dataStore = HbHelper.INSTANCE.createRegisterDataStore("repository");
        assertFalse(dataStore.isInitialized());
        dataStore.setProperties(properties);

        dataStore.setEPackages(new EPackage[] { TracePackage.eINSTANCE });
        dataStore.initialize();
        
        // The controller is given the initialized store and registered under "repository", the
        // name the URIs below pass as SESSION_CONTROLLER_PARAM.
        SessionController scontr = new SessionController();
        scontr.setHbDataStore(dataStore);
        SessionController.registerSessionController("repository", scontr);

        ResourceSet resourceSet = new ResourceSetImpl();

        // This query names the session controller rather than a data store, so both resources work
        // through the controller's session.
        Resource resource1 = resourceSet.createResource(URI.createURI("hibernate://types/a" + "?" + HibernateResource.SESSION_CONTROLLER_PARAM + "=" + "repository"));
        Resource resource2 = resourceSet.createResource(URI.createURI("hibernate://artefacts/a" + "?" + HibernateResource.SESSION_CONTROLLER_PARAM + "=" + "repository"));

        System.out.println(resource1);
        System.out.println(resource2);
 
        TraceableArtefactType type1 = TraceFactory.eINSTANCE.createTraceableArtefactType();
        type1.setName("type1");
        resource1.getContents().add(type1);
        
        TraceableArtefact artefact1 = TraceFactory.eINSTANCE.createTraceableArtefact();
        artefact1.setName("artefact1");
        artefact1.setType(type1);
        
        resource2.getContents().add(artefact1);
        
        // One transaction on the controller's shared session covers both saves and is committed
        // once after them.
        scontr.getSessionWrapper().beginTransaction();
        
        resource1.save(Collections.EMPTY_MAP);
        resource2.save(Collections.EMPTY_MAP);
        
        scontr.getSessionWrapper().commitTransaction();
        
        String fragment = resource2.getURIFragment(artefact1);
        System.out.println(fragment);
   
        URI reqUri = resource2.getURI().appendFragment(fragment);
        System.out.println(reqUri);
        
        System.out.println(resourceSet.getEObject(reqUri, false));    
	      
	}
    
}
