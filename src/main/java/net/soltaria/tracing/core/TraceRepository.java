package net.soltaria.tracing.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The types of a connected repository. The persistence manager stores the types; this root only
 * lists them.
 */
public class TraceRepository {

	/**
	 * The getters hand out these live lists; the type and repository managers change them in
	 * place.
	 */
	private final List<TraceableArtefactType> artefactTypes = new ArrayList<TraceableArtefactType>();

	private final List<TraceLinkType> linkTypes = new ArrayList<TraceLinkType>();

	public List<TraceableArtefactType> getArtefactTypes() {
		return artefactTypes;
	}

	public List<TraceLinkType> getLinkTypes() {
		return linkTypes;
	}
}
