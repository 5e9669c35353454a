/*
 * Builds a fresh query over one of the four item classes, bound to whatever persistence manager
 * the repository manager holds at the moment of the call.
 */
package net.soltaria.tracing.core;

import net.soltaria.tracing.core.query.Query;

/**
 * Makes queries over what the repository's persistence manager has stored.
 */
public class QueryManager {

	private final RepositoryManager repositoryManager;

	QueryManager(RepositoryManager repositoryManager) {
		this.repositoryManager = repositoryManager;
	}

	public Query<TraceableArtefact> queryOnArtefacts() {
		// The manager is read on each call, so a query follows the one set by createRepository or
		// connectToRepository; before either of those runs, the query gets null.
		return new Query<TraceableArtefact>(repositoryManager.getPersistenceManager(), TracePackage.eINSTANCE.getTraceableArtefact());
	}

	public Query<TraceLink> queryOnLinks() {
		return new Query<TraceLink>(repositoryManager.getPersistenceManager(), TracePackage.eINSTANCE.getTraceLink());
	}

	public Query<TraceableArtefactType> queryOnArtefactTypes() {
		return new Query<TraceableArtefactType>(repositoryManager.getPersistenceManager(), TracePackage.eINSTANCE.getTraceableArtefactType());
	}

	public Query<TraceLinkType> queryOnLinkTypes() {
		return new Query<TraceLinkType>(repositoryManager.getPersistenceManager(), TracePackage.eINSTANCE.getTraceLinkType());
	}
}
