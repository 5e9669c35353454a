/*
 * Checks that an extraction run calls the extractor's createMetamodel before its run, passes run
 * this repository manager, and runs on the caller's thread when told to wait but on another thread
 * otherwise. A recording extractor logs its calls and counts down a latch once run has stored the
 * thread.
 */
package net.soltaria.tracing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;

/**
 * ExtractionManager.run: the metamodel first, then the extraction on this repository, waited for
 * or on a thread of its own.
 */
public class ExtractionRunTest {

	private static class RecordingExtractor extends AbstractTraceExtractor {
		final StringBuilder calls = new StringBuilder();
		/**
		 * Released at the end of run, so the test can wait for the background run to finish.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		RepositoryManager manager;
		Thread thread;

		@Override
		public void createMetamodel() {
			calls.append("metamodel ");
		}

		@Override
		public void run(RepositoryManager manager, IProgressMonitor monitor) {
			calls.append("run");
			this.manager = manager;
			// Recorded before countDown, so a thread that returns from await sees the value.
			thread = Thread.currentThread();
			done.countDown();
		}
	}

	@Test
	public void testRunWaitsOrNot() throws Exception {
		// A random name keeps repositories of separate test runs apart.
		RepositoryManager rm = TraceWorkspace.getInstance().newRepositoryManager("run-" + UUID.randomUUID());
		rm.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		rm.initializeRepository(null);
		RecordingExtractor waited = new RecordingExtractor();
		waited.setName("waited");
		RecordingExtractor background = new RecordingExtractor();
		background.setName("background");
		rm.getExtractionManager().registerExtractor(waited);
		rm.getExtractionManager().registerExtractor(background);

		// Waiting means run has returned before the assertions below read its fields.
		rm.getExtractionManager().run("waited", null, true);
		assertEquals("metamodel run", waited.calls.toString());
		assertSame(rm, waited.manager);
		assertSame(Thread.currentThread(), waited.thread);

		rm.getExtractionManager().run("background", null, false);
		// Bounds the wait for the background thread; without it the thread field could still be
		// null at the next assertion.
		assertTrue(background.done.await(10, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), background.thread);
		rm.disconnectFromRepository();
	}
}
