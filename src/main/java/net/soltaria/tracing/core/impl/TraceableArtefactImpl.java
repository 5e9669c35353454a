/*
 * An artefact of the trace model, with accessors by feature name plus navigation over its links:
 * ancestors are the sources of its incoming links and descendants the targets of its outgoing
 * links, optionally limited to one link type. The single-result methods take the first of these
 * lists. iterateAllDescendants walks the descendant graph through getDescendants, using a visited
 * set so that cycles end.
 */
package net.soltaria.tracing.core.impl;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.emf.common.util.AbstractTreeIterator;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;

public class TraceableArtefactImpl extends TraceItemImpl implements TraceableArtefact {

	@Override
	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTraceableArtefact();
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	public TraceableArtefactType getType() {
		return (TraceableArtefactType) get("type");
	}

	public void setType(TraceableArtefactType type) {
		set("type", type);
	}

	@SuppressWarnings("unchecked")
	public EMap<String, String> getProperties() {
		return (EMap<String, String>) get("properties");
	}

	public URI getResourceURI() {
		return (URI) get("resourceURI");
	}

	public void setResourceURI(URI uri) {
		set("resourceURI", uri);
	}

	@SuppressWarnings("unchecked")
	public EList<TraceLink> getIncomingLinks() {
		return (EList<TraceLink>) get("incomingLinks");
	}

	@SuppressWarnings("unchecked")
	public EList<TraceLink> getOutgoingLinks() {
		return (EList<TraceLink>) get("outgoingLinks");
	}

	public EList<TraceableArtefact> getAncestors() {
		return getAncestors(null);
	}

	/**
	 * A null type means links of any type; the list holds each source once, in the order of the
	 * links and of their sources.
	 */
	public EList<TraceableArtefact> getAncestors(TraceLinkType type) {
		return ends(getIncomingLinks(), type, true);
	}

	public TraceableArtefact getFirstAncestor() {
		return getFirstAncestor(null);
	}

	/**
	 * Null when there is no ancestor; first means first in the order getAncestors gives.
	 */
	public TraceableArtefact getFirstAncestor(TraceLinkType type) {
		return first(getAncestors(type));
	}

	public EList<TraceableArtefact> getDescendants() {
		return getDescendants(null);
	}

	public EList<TraceableArtefact> getDescendants(TraceLinkType type) {
		return ends(getOutgoingLinks(), type, false);
	}

	public TraceableArtefact getFirstDescendant() {
		return getFirstDescendant(null);
	}

	public TraceableArtefact getFirstDescendant(TraceLinkType type) {
		return first(getDescendants(type));
	}

	public TreeIterator<TraceableArtefact> iterateAllDescendants() {
		return iterateAllDescendants(null);
	}

	public TreeIterator<TraceableArtefact> iterateAllDescendants(final TraceLinkType type) {
		final Set<TraceableArtefact> visited = new HashSet<TraceableArtefact>();
		// The false argument leaves the starting artefact out of the iteration.
		return new AbstractTreeIterator<TraceableArtefact>(this, false) {
			private static final long serialVersionUID = 1L;

			@Override
			protected Iterator<TraceableArtefact> getChildren(Object artefact) {
				// getDescendants builds a fresh list, so pruning it below leaves the artefact's
				// links untouched.
				List<TraceableArtefact> children = ((TraceableArtefact) artefact).getDescendants(type);
				// visited.add is false for an artefact seen before, which drops it. The start is
				// never added, so in a cycle A to B to A it is yielded once more: from A the child
				// B is kept, from B the child A is kept, and A's child B is then dropped.
				children.removeIf(child -> !visited.add(child));
				return children.iterator();
			}
		};
	}

	/** The sources or the targets of the links of the given type (any type if null), each once. */
	private static EList<TraceableArtefact> ends(List<TraceLink> links, TraceLinkType type, boolean sources) {
		EList<TraceableArtefact> result = new UniqueEList<TraceableArtefact>();
		for (TraceLink link : links) {
			// Link types are compared with ItemManager.isSameItem, not by reference.
			if (type == null || ItemManager.isSameItem(link.getType(), type)) {
				// The UniqueEList drops an artefact that several links share: links with sources
				// [A] and [A, B] give [A, B].
				result.addAll(sources ? link.getSources() : link.getTargets());
			}
		}
		return result;
	}

	private static TraceableArtefact first(List<TraceableArtefact> artefacts) {
		return artefacts.isEmpty() ? null : artefacts.get(0);
	}
}
