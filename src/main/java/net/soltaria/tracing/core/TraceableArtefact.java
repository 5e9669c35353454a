package net.soltaria.tracing.core;

import java.net.URI;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

/**
 * An artefact that trace links join. Ancestors are the sources of its incoming links, descendants
 * the targets of its outgoing links; each list gives an artefact once. A null link type stands for
 * any type.
 */
public interface TraceableArtefact extends EObject {

	String getUuid();

	void setUuid(String uuid);

	String getName();

	void setName(String name);

	TraceableArtefactType getType();

	void setType(TraceableArtefactType type);

	/**
	 * String keys and values, like the properties of the types.
	 */
	EMap<String, String> getProperties();

	/**
	 * Stored as its string, through the URI data type of the package.
	 */
	URI getResourceURI();

	void setResourceURI(URI uri);

	/** The links that have this artefact among their targets. */
	EList<TraceLink> getIncomingLinks();

	/** The links that have this artefact among their sources. */
	EList<TraceLink> getOutgoingLinks();

	EList<TraceableArtefact> getAncestors();

	EList<TraceableArtefact> getAncestors(TraceLinkType type);

	TraceableArtefact getFirstAncestor();

	TraceableArtefact getFirstAncestor(TraceLinkType type);

	EList<TraceableArtefact> getDescendants();

	EList<TraceableArtefact> getDescendants(TraceLinkType type);

	TraceableArtefact getFirstDescendant();

	TraceableArtefact getFirstDescendant(TraceLinkType type);

	/** Walks the descendants transitively, each once, this artefact left out. */
	TreeIterator<TraceableArtefact> iterateAllDescendants();

	/**
	 * With a null type this is iterateAllDescendants; each artefact still comes once.
	 */
	TreeIterator<TraceableArtefact> iterateAllDescendants(TraceLinkType type);
}
