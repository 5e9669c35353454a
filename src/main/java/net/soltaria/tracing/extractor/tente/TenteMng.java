/*
 * Stateless static lookups that resolve names against a repository: artefact and link types
 * through its type manager, and artefacts through a query over artefacts constrained by name,
 * whose unique result is returned. TenteExtractor uses them to turn XML attribute strings into
 * repository objects.
 */
package net.soltaria.tracing.extractor.tente;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;
import net.soltaria.tracing.core.query.Constraints;
import net.soltaria.tracing.core.query.Query;

public class TenteMng {
	
	public static TraceableArtefactType getArtefactTypeByName(String name, RepositoryManager mng) {
		return mng.getTypeManager().findArtefactTypeByName(name);
	}
	
	public static TraceableArtefact getArtefactByName(String name, RepositoryManager mng) {

		Query<TraceableArtefact> q = mng.getQueryManager().queryOnArtefacts();
		q.add(Constraints.hasName(name));

		return q.executeUnique();
	}

	public static TraceLinkType getTraceLinkTypeByName(String name, RepositoryManager mng) {
		return mng.getTypeManager().findLinkTypeByName(name);
	}
}
