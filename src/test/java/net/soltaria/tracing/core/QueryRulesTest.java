/*
 * Stores two artefacts of the same name and a link between them in a fresh XMI repository, then
 * checks that executeUnique rejects two matches and that name and URI constraints match no item
 * that lacks the feature or its value.
 */
package net.soltaria.tracing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.UUID;

import net.soltaria.tracing.core.query.Constraints;
import net.soltaria.tracing.core.query.Query;

import org.junit.Test;

/**
 * A unique result of several matches is an error, and a constraint on a feature that an item does
 * not have matches nothing.
 */
public class QueryRulesTest {

	@Test
	public void testUniqueResultAndMissingFeatures() throws Exception {
		RepositoryManager rm = TraceWorkspace.getInstance().newRepositoryManager("query-" + UUID.randomUUID());
		rm.createRepository("net.soltaria.tracing.core.XMIPersistenceManager");
		rm.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
		ItemManager im = rm.getItemManager();
		TraceableArtefactType model = rm.getTypeManager().findArtefactTypeByName("model");
		TraceableArtefact first = im.createTraceableArtefact(model, "twin");
		TraceableArtefact second = im.createTraceableArtefact(model, "twin");
		TraceLink link = im.createTraceLink(first, second, rm.getTypeManager().findLinkTypeByName("containment"));
		// The items are added inside a transaction and committed before the queries read the
		// store.
		rm.getPersistenceManager().begin();
		rm.getPersistenceManager().add(first);
		rm.getPersistenceManager().add(second);
		rm.getPersistenceManager().add(link);
		rm.getPersistenceManager().commit();
		try {
			Query<TraceableArtefact> twins = rm.getQueryManager().queryOnArtefacts().add(Constraints.hasName("twin"));
			assertEquals(2, twins.execute().size());
			// Two artefacts are named "twin", so asking for a unique one throws.
			assertThrows(IllegalStateException.class, twins::executeUnique);
			// Links have no name feature, so even the empty substring, contained in any name,
			// matches none.
			assertEquals(0, rm.getQueryManager().queryOnLinks().add(Constraints.nameContains("")).execute().size());
			// Neither artefact was given a resource URI, so the null value fails before the scheme
			// is looked at.
			assertEquals(0, rm.getQueryManager().queryOnArtefacts().add(Constraints.hasUriScheme("file")).execute().size());
		} finally {
			rm.disconnectFromRepository();
		}
	}
}
