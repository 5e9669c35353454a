/*
 * Exercises the extraction manager of a freshly created repository. Each test registers
 * extractors, either as instances or by class name, then reads back the registry, extractor
 * metadata or parameter values. Setup builds and connects a repository backed by the XMI
 * persistence manager and keeps its extraction manager in a field; teardown disconnects it.
 * Metadata queries are keyed by the extractor's fully qualified class name, while getExtractor
 * looks an extractor up by the name it was registered under. Most tests rely on TestExtractor
 * defining stringParam, booleanParam, intParam, floatParam and resourceParam.
 */
package net.soltaria.tracing.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.Vector;

import net.soltaria.tracing.core.AbstractTraceExtractor;
import net.soltaria.tracing.core.ExtractionManager;
import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceExtractor;
import net.soltaria.tracing.core.TraceExtractorParameterTypes;
import net.soltaria.tracing.core.TraceWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExtractionManagerTest {

	/**
	 * JUnit 4 builds a new test-class instance for every test method, so this initializer runs
	 * once per test and each test normally gets its own repository name.
	 */
	private final String repoName = "repo-" + System.currentTimeMillis();
	private RepositoryManager rm = null;
	private ExtractionManager em = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		// The steps run in a fixed order. The manager is created for the name, the repository is
		// created with the persistence manager given by class name, it is initialized with a null
		// profile, and it is connected before the extraction manager is fetched.
		rm = TraceWorkspace.getInstance().newRepositoryManager(repoName);
		rm.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		rm.initializeRepository(null);
		rm.connectToRepository();

		em = rm.getExtractionManager();
	}

	@After
	public void tearDown() throws Exception {
		rm.disconnectFromRepository();
	}

	@Test
	public void testRegisterExtractor() throws Exception {
		// Registers an extractor by its class instance.
		TraceExtractor e1 = new TestTraceExtractor();
		em.registerExtractor(e1);
		// A size of exactly one shows that registering an instance adds a single entry and that
		// the registry starts empty in each test.
		assertEquals(1, em.getExtractors().size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testRegisterExtractor2() throws Exception {
		// Verifies that two extractors cannot be registered under the same
		// name
		TraceExtractor e1 = new TestTraceExtractor();
		// Neither instance gets setName, so the expected IllegalArgumentException rests on both
		// sharing the same default name; the second registerExtractor call is the one meant to
		// throw.
		TraceExtractor e2 = new TestTraceExtractor();
		em.registerExtractor(e1);
		em.registerExtractor(e2);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testRegisterExtractor3() throws Exception {
		// Verifies that an extractor cannot be registered more than once
		TraceExtractor e = new TestTraceExtractor();
		em.registerExtractor(e);
		// Registering the very same object twice must also be rejected, even though no name was
		// set on it.
		em.registerExtractor(e);
	}

	/**
	 * The expected type is InstantiationException, so registration by class name must report a
	 * class that cannot be loaded through that exception.
	 */
	@Test(expected = InstantiationException.class)
	public void testRegisterExtractor4() throws Exception {
		// Attempts to register a non-existent extractor
		em.registerExtractor("test", "net.soltaria.tracing.tests.extractors.NonExistentExtractor");
	}

	@Test
	public void testRegisterExtractor5() throws Exception {
		// Register an extractor by its class name.
		em.registerExtractor("TE1", "net.soltaria.tracing.tests.extractors.TestExtractor");
		assertEquals(1, em.getExtractors().size());
	}

	/**
	 * Nothing is registered in this test, so findExtractors must return a non-empty result that
	 * does not depend on prior registrations.
	 */
	@Test
	public void testFindExtractors() throws Exception {
		// extractors should be discoverable within the Eclipse framework.
		assertTrue(em.findExtractors().size() > 0);
	}

	@Test
	public void testGetExtractor() throws Exception {
		// The getExtractor method returns a registered extractor
		// by its name.
		TraceExtractor e1 = new TestTraceExtractor();
		// The name set here, not the class name, is the key that getExtractor is queried with
		// below.
		e1.setName("TE1");
		em.registerExtractor(e1);
		assertNotNull(em.getExtractor("TE1"));

		// The extractor manager registers extractors by FQN class name
		// as well as their local id.
		em.registerExtractor("TE2", "net.soltaria.tracing.tests.extractors.TestExtractor");
		// For a registration by class name, the first argument (here TE2) becomes the lookup key.
		assertNotNull(em.getExtractor("TE2"));
	}

	@Test
	public void testGetDescription() throws Exception {
		// Simulate post-registration attribute requests.
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		// The description is looked up by the class name id, not by the registered name TE1.
		assertEquals("a simple test extractor", em.getDescription(id));
	}

	@Test
	public void testGetDefaultParameterValue() throws Exception {
		// Simulate post-registration attribute requests.
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		// assertEquals(Object, Object) autoboxes the expected literals, so the defaults must come
		// back as Boolean, Integer and Float. For example, an int default returned as Long 10
		// would not equal Integer 10. File equality compares paths, so the stored default must be
		// the path c:/tmp.
		assertEquals("abc", em.getDefaultParameterValue("stringParam", id));
		assertEquals(true, em.getDefaultParameterValue("booleanParam", id));
		assertEquals(10, em.getDefaultParameterValue("intParam", id));
		assertEquals(20f, em.getDefaultParameterValue("floatParam", id));
		assertEquals(new File("c:/tmp"), em.getDefaultParameterValue(
				"resourceParam", id));
	}

	@Test
	public void testGetParameterValue() throws Exception {
		// Simulate post-registration attribute requests.
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		// The instance created from the class name starts with its defaults, so the reads below
		// match the values checked in testGetDefaultParameterValue.
		TraceExtractor te = em.getExtractor("TE1");

		assertEquals(true, te.getParameterValue("booleanParam"));
		assertEquals(10, te.getParameterValue("intParam"));
		assertEquals(20f, te.getParameterValue("floatParam"));
		assertEquals(new File("c:/tmp"), te.getParameterValue("resourceParam"));
	}

	@Test
	public void testSetParameterValue() throws Exception {
		// Simulate post-registration attribute requests.
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		te.setParameterValue("stringParam", "abcde");
		te.setParameterValue("booleanParam", false);
		te.setParameterValue("intParam", 100);
		te.setParameterValue("floatParam", 300f);
		te.setParameterValue("resourceParam", new File("c:/test"));
		// unspecifiedParam is not one of the five named parameters, yet the test expects setting
		// it to succeed and the same URI to be read back.
		te.setParameterValue("unspecifiedParam", URI.create("http://www.trace-demo.example"));

		assertEquals("abcde", te.getParameterValue("stringParam"));
		assertEquals(false, te.getParameterValue("booleanParam"));
		assertEquals(100, te.getParameterValue("intParam"));
		assertEquals(300f, te.getParameterValue("floatParam"));
		assertEquals(new File("c:/test"), te.getParameterValue("resourceParam"));
		assertEquals(URI.create("http://www.trace-demo.example"), te.getParameterValue("unspecifiedParam"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetParameterValue1() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		// A Vector matches none of the declared parameter types, so setParameterValue is expected
		// to reject it. Each typed parameter gets its own test because an expected-exception test
		// ends at the first throw.
		te.setParameterValue("stringParam", new Vector<Object>());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetParameterValue2() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		te.setParameterValue("booleanParam", new Vector<Object>());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetParameterValue3() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		te.setParameterValue("intParam", new Vector<Object>());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetParameterValue4() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		te.setParameterValue("floatParam", new Vector<Object>());
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetParameterValue5() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		TraceExtractor te = em.getExtractor("TE1");

		te.setParameterValue("resourceParam", new Vector<Object>());
	}

	@Test
	public void testGetParameterDescription() throws Exception {
		// Simulate post-registration attribute requests.
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		// Like the extractor description, parameter descriptions are resolved through the
		// parameter name plus the class name id.
		assertEquals("a string parameter", em.getParameterDescription(
				"stringParam", id));
		assertEquals("a boolean parameter", em.getParameterDescription(
				"booleanParam", id));
		assertEquals("an int parameter", em.getParameterDescription("intParam",
				id));
		assertEquals("a float parameter", em.getParameterDescription(
				"floatParam", id));
		assertEquals("a resource parameter", em.getParameterDescription(
				"resourceParam", id));
	}

	@Test
	public void testGetParameterType() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);
		// Each parameter's type comes back as the TraceExtractorParameterTypes constant matching
		// its name, for example stringParam gives STRING.
		assertEquals(TraceExtractorParameterTypes.STRING, em.getParameterType(
				"stringParam", id));
		assertEquals(TraceExtractorParameterTypes.BOOLEAN, em.getParameterType(
				"booleanParam", id));
		assertEquals(TraceExtractorParameterTypes.INT, em.getParameterType(
				"intParam", id));
		assertEquals(TraceExtractorParameterTypes.FLOAT, em.getParameterType(
				"floatParam", id));
		assertEquals(TraceExtractorParameterTypes.RESOURCE, em
				.getParameterType("resourceParam", id));
	}

	@Test
	public void testIsParameterRequired() throws Exception {
		String id = "net.soltaria.tracing.tests.extractors.TestExtractor";
		em.registerExtractor("TE1", id);

		// The registered extractor must return the correct
		// mandatory/optionality status of its parameters.
		assertEquals(true, em.isParameterRequired("stringParam", id));
		// The expected pattern is that string, int and resource parameters are required, while
		// boolean and float parameters are optional.
		assertEquals(false, em.isParameterRequired("booleanParam", id));
		assertEquals(true, em.isParameterRequired("intParam", id));
		assertEquals(false, em.isParameterRequired("floatParam", id));
		assertEquals(true, em.isParameterRequired("resourceParam", id));
	}

	// ------------------- Testing classes
	private class TestTraceExtractor extends AbstractTraceExtractor {
		/**
		 * The empty run body means this subclass only exercises the registration and naming it
		 * inherits from AbstractTraceExtractor. It is a non-static inner class, so each instance
		 * is tied to the test instance that created it.
		 */
		@Override
		public void run(RepositoryManager manager, IProgressMonitor monitor) {
			// Should be used to test runtime aspects of extractors.
		}
	};

}
