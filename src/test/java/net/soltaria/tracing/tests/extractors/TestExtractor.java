/*
 * A dummy extractor whose run ignores its arguments and blocks the calling thread for about one
 * second.
 */
package net.soltaria.tracing.tests.extractors;

import net.soltaria.tracing.core.AbstractTraceExtractor;
import net.soltaria.tracing.core.RepositoryManager;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *  A dummy extractor that takes some time to run.
 * 
 */
public class TestExtractor extends AbstractTraceExtractor {

	@Override
	public void run(RepositoryManager manager, IProgressMonitor monitor) {
		try {
			Thread.sleep(1000);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
