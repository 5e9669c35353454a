/*
 * A trace link whose type and source and target lists are read by feature name through the
 * reflective base, against the TraceLink class of the trace package.
 */
package net.soltaria.tracing.core.impl;

import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class TraceLinkImpl extends TraceItemImpl implements TraceLink {

	@Override
	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTraceLink();
	}

	public TraceLinkType getType() {
		return (TraceLinkType) get("type");
	}

	public void setType(TraceLinkType type) {
		set("type", type);
	}

	/**
	 * The sources list is the EMF opposite of each artefact's outgoingLinks, so adding an artefact
	 * here also adds this link there.
	 */
	@SuppressWarnings("unchecked")
	public EList<TraceableArtefact> getSources() {
		return (EList<TraceableArtefact>) get("sources");
	}

	@SuppressWarnings("unchecked")
	public EList<TraceableArtefact> getTargets() {
		return (EList<TraceableArtefact>) get("targets");
	}
}
