package net.soltaria.tracing.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Fills a repository from some source. Extractors are contributed through the extension point
 * net.soltaria.tracing.core.extractors and run by a repository's extraction manager.
 */
public interface TraceExtractor {

	/**
	 * Registration keys extractors on this name, so it has to be set before registering and kept
	 * unchanged afterwards.
	 */
	String getName();

	void setName(String name);

	Object getParameterValue(String name);

	/** Throws IllegalArgumentException when the value does not fit the parameter's declared type. */
	void setParameterValue(String name, Object value);

	/** Declares the type of a parameter and sets its value. */
	void declareParameter(String name, TraceExtractorParameterTypes type, Object value);

	/** Creates the types that the extraction needs; called before run. */
	void createMetamodel();

	/**
	 * Called after createMetamodel, on the caller's thread or on a thread of its own.
	 */
	void run(RepositoryManager manager, IProgressMonitor monitor);
}
