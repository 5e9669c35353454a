/*
 * Checks how the item manager creates artefacts and builds trace links, using an H2-backed
 * repository set up and connected once for the class. Tests fetch the requirement artefact type
 * and the dependency link type from the type manager and create artefacts without adding them to
 * the persistence manager. The attach tests fix the argument order of attachAsSource and
 * attachAsTarget. They also check that attaching to an artefact already joined by createTraceLink
 * returns and extends that existing link.
 */
package net.soltaria.tracing.tests.core;

import net.soltaria.tracing.core.ItemManager;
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

public class ItemManagerTest
{
	/**
	 * Built from the class-load time in milliseconds, so each run uses a different repository name
	 * shared by all tests here.
	 */
	private static final String repoName = "repo-" + System.currentTimeMillis();

	private static RepositoryManager rm = null;
	private static ItemManager im = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		rm = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rm.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		rm.connectToRepository();

		im = rm.getItemManager();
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

	@Test(expected = IllegalArgumentException.class)
	public void testCreateArtefact1() throws Exception
	{
		// A null artefact type must be rejected with IllegalArgumentException rather than
		// producing an untyped artefact.
		im.createTraceableArtefact(null, "a1");
	}

	@Test
	public void testCreateArtefact2() throws Exception
	{
		TraceableArtefactType type = rm.getTypeManager().findArtefactTypeByName("requirement");
		Assert.assertNotNull(type);

		TraceableArtefact a1 = im.createTraceableArtefact(type, "a1");
		TraceableArtefact a2 = im.createTraceableArtefact(type, "a2");
		// Two artefacts of the same type with different names must get distinct UUIDs.
		Assert.assertFalse(a1.getUuid().equals(a2.getUuid()));
	}

	@Test
	public void testAttachArtefactAsSource() throws Exception
	{
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		Assert.assertNotNull(reqType);

		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		Assert.assertNotNull(depType);

		TraceableArtefact r1 = im.createTraceableArtefact(reqType, "r1");
		TraceableArtefact r2 = im.createTraceableArtefact(reqType, "r2");

		TraceLink link = im.attachAsSource(r1, r2, depType);
		Assert.assertNotNull(link);
		// attachAsSource(r1, r2, type) puts its first argument on the source side and its second
		// on the target side.
		Assert.assertSame(r1, link.getSources().get(0));
		Assert.assertSame(r2, link.getTargets().get(0));
	}

	@Test
	public void testAttachArtefactAsSource2() throws Exception
	{
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		Assert.assertNotNull(reqType);

		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		Assert.assertNotNull(depType);

		TraceableArtefact r1 = im.createTraceableArtefact(reqType, "r1");
		TraceableArtefact r2 = im.createTraceableArtefact(reqType, "r2");
		TraceableArtefact r3 = im.createTraceableArtefact(reqType, "r3");

		TraceLink link = im.createTraceLink(r1, r2, depType);
		// r2 is already the target of the r1 to r2 link, so attaching r3 as a source must return
		// that same link, now with sources r1 and r3 and still one target.
		TraceLink returnLink = im.attachAsSource(r3, r2, depType);

		Assert.assertNotNull(returnLink);
		Assert.assertSame(link, returnLink);
		Assert.assertEquals(2, link.getSources().size());
		Assert.assertEquals(1, link.getTargets().size());
	}

	@Test
	public void testAttachArtefactAsTarget() throws Exception
	{
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		Assert.assertNotNull(reqType);

		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		Assert.assertNotNull(depType);

		TraceableArtefact r1 = im.createTraceableArtefact(reqType, "r1");
		TraceableArtefact r2 = im.createTraceableArtefact(reqType, "r2");

		// The order is reversed compared with attachAsSource: the first argument becomes the
		// target and the second the source.
		TraceLink link = im.attachAsTarget(r2, r1, depType);
		Assert.assertNotNull(link);
		Assert.assertSame(r1, link.getSources().get(0));
		Assert.assertSame(r2, link.getTargets().get(0));
	}

	@Test
	public void testAttachArtefactAsTarget2() throws Exception
	{
		TraceableArtefactType reqType = rm.getTypeManager().findArtefactTypeByName("requirement");
		Assert.assertNotNull(reqType);

		TraceLinkType depType = rm.getTypeManager().findLinkTypeByName("dependency");
		Assert.assertNotNull(depType);

		TraceableArtefact r1 = im.createTraceableArtefact(reqType, "r1");
		TraceableArtefact r2 = im.createTraceableArtefact(reqType, "r2");
		TraceableArtefact r3 = im.createTraceableArtefact(reqType, "r3");

		TraceLink link = im.createTraceLink(r1, r2, depType);
		// r1 is already the source of the r1 to r2 link, so attaching r3 as a target must return
		// that link with one source and targets r2 and r3.
		TraceLink returnLink = im.attachAsTarget(r3, r1, depType);
		Assert.assertNotNull(returnLink);
		Assert.assertSame(link, returnLink);
		Assert.assertEquals(1, link.getSources().size());
		Assert.assertEquals(2, link.getTargets().size());
	}
}
