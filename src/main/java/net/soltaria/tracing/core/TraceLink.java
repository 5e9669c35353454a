package net.soltaria.tracing.core;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A typed link from its source artefacts to its target artefacts.
 */
public interface TraceLink extends EObject {

	String getUuid();

	void setUuid(String uuid);

	TraceLinkType getType();

	void setType(TraceLinkType type);

	/**
	 * A link may have several sources and several targets; attachAsSource and attachAsTarget add
	 * each end only once.
	 */
	EList<TraceableArtefact> getSources();

	EList<TraceableArtefact> getTargets();
}
