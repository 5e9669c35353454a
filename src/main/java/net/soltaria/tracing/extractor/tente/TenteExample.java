package net.soltaria.tracing.extractor.tente;

import java.util.List;
import java.util.stream.Collectors;

import net.soltaria.tracing.core.ExtractionManager;
import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefact;

/**
 * Does the host's part of a Tente extraction: sets up the "repol" repository, runs the extractor
 * on the XML file named by the first argument (the sample when there is none, or it is empty),
 * and prints what the repository then holds.
 */
public class TenteExample {

	public static void main(String[] args) throws Exception {
		Wrapper.runScript();
		RepositoryManager manager = TraceWorkspace.getInstance().getRepositoryManager("repol");
		// Connected first; the finally disconnects even when extraction fails.
		manager.connectToRepository();
		try {
			ExtractionManager extraction = manager.getExtractionManager();
			// Registered under "tente", the name used below to fetch and run it.
			extraction.registerExtractor("tente", TenteExtractor.class.getName());
			// The argument replaces the sample file; the cast holds because "tente" was registered
			// from TenteExtractor.
			if (args.length > 0 && !args[0].isEmpty()) {
				((TenteExtractor) extraction.getExtractor("tente")).setFile(args[0]);
			}
			// true waits for the extraction, so the queries below see its results.
			extraction.run("tente", null, true);

			for (TraceableArtefact artefact : manager.getQueryManager().queryOnArtefacts().execute()) {
				// Throws if a stored artefact has no type.
				System.out.println("artefact " + artefact.getName() + " (" + artefact.getType().getName() + ")");
			}
			for (TraceLink link : manager.getQueryManager().queryOnLinks().execute()) {
				System.out.println("link " + names(link.getSources()) + " -> " + names(link.getTargets()));
			}
		} finally {
			manager.disconnectFromRepository();
		}
	}

	private static String names(List<TraceableArtefact> artefacts) {
		// A link with no sources or targets prints an empty list.
		return artefacts.stream().map(TraceableArtefact::getName).collect(Collectors.joining(", "));
	}
}
