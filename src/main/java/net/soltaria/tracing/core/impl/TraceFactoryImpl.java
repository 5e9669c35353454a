/*
 * Creates instances of the four trace model classes by matching the requested EClass, by identity,
 * against those the trace package built; any other class, the property entry among them, goes to
 * the EMF default. Each factory method returns a new, empty object whose features are then set
 * reflectively.
 */
package net.soltaria.tracing.core.impl;

import net.soltaria.tracing.core.TraceFactory;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class TraceFactoryImpl extends EFactoryImpl implements TraceFactory {

	/**
	 * Builds a new factory on every call; nothing here looks one up or caches it.
	 */
	public static TraceFactory init() {
		return new TraceFactoryImpl();
	}

	/** Property entries are left to EMF, which makes string map entries for them. */
	@Override
	public EObject create(EClass eClass) {
		// The comparisons below are by reference, so they only hold for the EClass objects of this
		// package instance.
		TracePackage thePackage = (TracePackage) getEPackage();
		if (eClass == thePackage.getTraceableArtefact()) {
			return createTraceableArtefact();
		} else if (eClass == thePackage.getTraceLink()) {
			return createTraceLink();
		} else if (eClass == thePackage.getTraceableArtefactType()) {
			return createTraceableArtefactType();
		} else if (eClass == thePackage.getTraceLinkType()) {
			return createTraceLinkType();
		}
		return super.create(eClass);
	}

	public TraceableArtefact createTraceableArtefact() {
		return new TraceableArtefactImpl();
	}

	public TraceLink createTraceLink() {
		return new TraceLinkImpl();
	}

	public TraceableArtefactType createTraceableArtefactType() {
		return new TraceableArtefactTypeImpl();
	}

	public TraceLinkType createTraceLinkType() {
		return new TraceLinkTypeImpl();
	}
}
