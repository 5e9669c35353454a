package net.soltaria.tracing.core.impl;

import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.emf.ecore.EClass;

/**
 * Artefact types, whose supertypes read as artefact types through the type parameter.
 */
public class TraceableArtefactTypeImpl extends TraceTypeImpl<TraceableArtefactType> implements TraceableArtefactType {

	@Override
	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTraceableArtefactType();
	}
}
