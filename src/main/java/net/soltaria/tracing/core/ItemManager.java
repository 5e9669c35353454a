package net.soltaria.tracing.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Creates, links and unlinks artefacts in memory. Nothing is stored here: that is the persistence
 * manager's job.
 */
public class ItemManager {

	/**
	 * Every call gives a new random UUID, so two artefacts with the same name are still different
	 * items.
	 */
	public TraceableArtefact createTraceableArtefact(TraceableArtefactType type, String name) {
		if (type == null) {
			throw new IllegalArgumentException("an artefact needs a type");
		}
		TraceableArtefact artefact = TraceFactory.eINSTANCE.createTraceableArtefact();
		artefact.setUuid(UUID.randomUUID().toString());
		artefact.setName(name);
		artefact.setType(type);
		return artefact;
	}

	public TraceLink createTraceLink(TraceableArtefact source, TraceableArtefact target, TraceLinkType type) {
		return createTraceLink(source, new TraceableArtefact[] { target }, type);
	}

	/**
	 * An empty array gives a link with no targets.
	 */
	public TraceLink createTraceLink(TraceableArtefact source, TraceableArtefact[] targets, TraceLinkType type) {
		TraceLink link = TraceFactory.eINSTANCE.createTraceLink();
		link.setUuid(UUID.randomUUID().toString());
		link.setType(type);
		link.getSources().add(source);
		for (TraceableArtefact target : targets) {
			link.getTargets().add(target);
		}
		return link;
	}

	/**
	 * Adds the source to a link of this type that already has the target among its targets, or
	 * else creates a new link.
	 */
	public TraceLink attachAsSource(TraceableArtefact source, TraceableArtefact target, TraceLinkType type) {
		// Takes the first incoming link of that type, whatever its other targets are.
		TraceLink link = findLink(target.getIncomingLinks(), type);
		if (link == null) {
			return createTraceLink(source, target, type);
		}
		// A source is added only once.
		if (!link.getSources().contains(source)) {
			link.getSources().add(source);
		}
		return link;
	}

	/**
	 * Adds the target to a link of this type that already has the source among its sources, or
	 * else creates a new link.
	 */
	public TraceLink attachAsTarget(TraceableArtefact target, TraceableArtefact source, TraceLinkType type) {
		// Takes the first outgoing link of that type, whatever its other sources are.
		TraceLink link = findLink(source.getOutgoingLinks(), type);
		if (link == null) {
			return createTraceLink(source, target, type);
		}
		// A target is added only once.
		if (!link.getTargets().contains(target)) {
			link.getTargets().add(target);
		}
		return link;
	}

	/** Detaches the link from all its sources and targets. */
	public void removeLink(TraceLink link) {
		// Only the ends are cleared; taking the link out of a store is the persistence manager's
		// remove.
		link.getSources().clear();
		link.getTargets().clear();
	}

	/** Removes every link that the artefact is a source or a target of. */
	public void removeArtefact(TraceableArtefact artefact) {
		// linksOf hands back a copy, so clearing link ends during the loop does not disturb the
		// iteration.
		linksOf(artefact).forEach(this::removeLink);
	}

	/** The incoming and outgoing links of the artefact, in a list of their own. */
	static List<TraceLink> linksOf(TraceableArtefact artefact) {
		List<TraceLink> links = new ArrayList<TraceLink>(artefact.getIncomingLinks());
		links.addAll(artefact.getOutgoingLinks());
		return links;
	}

	private static TraceLink findLink(List<TraceLink> links, TraceLinkType type) {
		for (TraceLink link : links) {
			if (isSameItem(link.getType(), type)) {
				return link;
			}
		}
		return null;
	}

	/**
	 * True for the same object, or for two objects with the same UUID: an item read back from a
	 * store may be another object than the one that was stored.
	 */
	public static boolean isSameItem(EObject one, EObject other) {
		// Two nulls count as the same item.
		if (one == other) {
			return true;
		}
		// Different classes never match, so an artefact and a link with the same UUID stay apart.
		if (one == null || other == null || one.eClass() != other.eClass()) {
			return false;
		}
		EStructuralFeature uuid = one.eClass().getEStructuralFeature("uuid");
		// Without a uuid feature, or with a null UUID, only identity counts.
		return uuid != null && one.eGet(uuid) != null && one.eGet(uuid).equals(other.eGet(uuid));
	}
}
