/*
 * Builds one shared graph of artefacts and trace links through ItemManager and checks ancestor and
 * descendant queries against it. parent links to child1 and child2 by ltype1, and to child2 and
 * child3 by ltype2; child1 links to child4 by ltype1. The tests only read the graph, so it is
 * built once for the whole class.
 */
package net.soltaria.tracing.tests.core;

import junit.framework.Assert;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.TraceFactory;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceMgnFactory;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.emf.common.util.TreeIterator;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TraceableArtefactTest {

	static ItemManager im = TraceMgnFactory.eINSTANCE.createItemManager();
	
	/**
	 * Only child4 is given an explicit initializer; every static field is filled in
	 * setUpBeforeClass before any test runs.
	 */
	static TraceableArtefact parent, child1, child2, child3, child4 = null;
	static TraceableArtefactType atype = null;
	
	static TraceLinkType ltype1, ltype2;
	
	static TraceLink link1, link2, link3, link4;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		atype = TraceFactory.eINSTANCE.createTraceableArtefactType();
		ltype1 = TraceFactory.eINSTANCE.createTraceLinkType();
		ltype2 = TraceFactory.eINSTANCE.createTraceLinkType();
		
		parent = im.createTraceableArtefact(atype, "parent");
		child1 = im.createTraceableArtefact(atype, "child1");
		child2 = im.createTraceableArtefact(atype, "child2");
		child3 = im.createTraceableArtefact(atype, "child3");
		child4 = im.createTraceableArtefact(atype, "child4");
		
		// link1 has two targets, so parent reaches child2 through both link1 (ltype1) and link2
		// (ltype2).
		link1 = im.createTraceLink(parent, new TraceableArtefact[] {child1, child2}, ltype1);
        link2 = im.createTraceLink(parent, child2, ltype2);
        link3 = im.createTraceLink(parent, child3, ltype2);
        link4 = im.createTraceLink(child1, child4, ltype1);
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
	public void testGetAncestors() throws Exception {
	    
	    Assert.assertEquals(0, parent.getAncestors().size());
	    // child2 is the target of two links from parent, yet the expected count is 1: the same
	    // ancestor is listed once.
	    Assert.assertEquals(1, child2.getAncestors().size());
	    Assert.assertEquals(parent, child2.getAncestors().get(0));
	}

	@Test
	public void testGetAncestorsOfType() throws Exception {
	    
	    Assert.assertEquals(1, child1.getAncestors(ltype1).size());
	    Assert.assertEquals(parent, child1.getAncestors(ltype1).get(0));
	    Assert.assertEquals(0, child1.getAncestors(ltype2).size());
	}

	@Test
	public void testGetFirstAncestor() throws Exception {
	    
	    Assert.assertEquals(null, parent.getFirstAncestor());
	    Assert.assertEquals(parent, child1.getFirstAncestor());
	}

	@Test
	public void testGetFirstAncestorOfType() throws Exception {
	    
	    Assert.assertEquals(parent, child3.getFirstAncestor(ltype2));
	}

	@Test
	public void testGetFirstDescendant() throws Exception {

	    // Only non-null is checked, so any of parent's direct children satisfies it.
	    Assert.assertNotNull(parent.getFirstDescendant());
	}

	@Test
	public void testGetFirstDescendantOfType() throws Exception {
	    
	    // child1 is expected because it is the first target of link1, the only ltype1 link from
	    // parent.
	    Assert.assertEquals(child1, parent.getFirstDescendant(ltype1));
	    Assert.assertNotNull(parent.getFirstDescendant(ltype2));
	}

	@Test
	public void testGetDescendants() throws Exception {
	    
	    // Direct children of parent are child1, child2 and child3. child2 is counted once even
	    // though two links reach it, giving 3; child4 is a grandchild and is not counted.
	    Assert.assertEquals(3, parent.getDescendants().size());
	}

	@Test
	public void testGetDescendantsOfType() throws Exception {
	    
	    // ltype1 gives child1 and child2; ltype2 gives child2 and child3; each is 2.
	    Assert.assertEquals(2, parent.getDescendants(ltype1).size());
	    Assert.assertEquals(2, parent.getDescendants(ltype2).size());
	}

	@Test
	public void testIterateDescendants() throws Exception {
	    
	    int count = 0;
	    TreeIterator<TraceableArtefact> it = parent.iterateAllDescendants();
	    while(it.hasNext()) {
	        it.next();
	        count++;
	    }
	    // The full walk goes past direct children: child1, child2, child3, plus child4 reached
	    // through child1, gives 4.
	    Assert.assertEquals(4, count);
	    
	    count = 0;
	    it = parent.iterateAllDescendants(ltype1);
	    while(it.hasNext()) {
	        it.next();
	        count++;
	    }
	    // Following only ltype1 reaches child1, child2, and child4 via link4, giving 3; child3 is
	    // left out because it is reachable only by ltype2.
	    Assert.assertEquals(3, count);
	}

}
