package net.soltaria.tracing.core;

import net.soltaria.tracing.core.impl.TraceFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the trace model, with no UUID, name or type set: the item and type
 * managers fill those in.
 */
public interface TraceFactory extends EFactory {

	/**
	 * A single factory, created by the implementation's init and shared by every manager.
	 */
	TraceFactory eINSTANCE = TraceFactoryImpl.init();

	TraceableArtefact createTraceableArtefact();

	TraceLink createTraceLink();

	TraceableArtefactType createTraceableArtefactType();

	TraceLinkType createTraceLinkType();
}
