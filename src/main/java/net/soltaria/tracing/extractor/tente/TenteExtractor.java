/*
 * Loads traceability artefacts and links from an XML file into a repository. run parses the file
 * named by the file field once. It then hands the same DOM document first to processArtefacts,
 * which turns every artefact element into a stored artefact, and then to processLinks, which turns
 * every link element into a stored link between artefacts. Each artefact and each link is written
 * in its own begin, add and commit cycle on the repository's persistence manager, so a failed
 * commit is rolled back and printed while the other elements are still processed. Artefact types
 * and the link type are looked up by name through TenteMng, so they must already exist in the
 * repository.
 */
package net.soltaria.tracing.extractor.tente;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.soltaria.tracing.core.AbstractTraceExtractor;
import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.PersistenceManager;
import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TenteExtractor extends AbstractTraceExtractor {
	/**
	 * Default input path: the sample beside this class, relative to the project root (the working
	 * directory); call setFile before run to read another file.
	 */
	protected String file = "src/main/java/net/soltaria/tracing/extractor/tente/traceability.xml";

	public TenteExtractor() {
		super();
		System.out.println("Tente Extractor initialized");
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	@Override
	public void createMetamodel() {

	}

	/**
	 * Parses the current file path with a parser that ignores external entities and external DTDs,
	 * and never returns null: any parse, read or configuration failure becomes an
	 * IllegalArgumentException naming the file, which propagates out of run before any artefact is
	 * written.
	 */
	protected Document openXML() {
		Document doc = null;
		try {
			// external entities and DTDs are not resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// setFeature throws ParserConfigurationException for a feature the parser does not
			// support; like an unreadable file, it ends the run below.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// The path is resolved by java.io.File, so a relative value is taken against the
			// process working directory.
			doc = factory.newDocumentBuilder().parse(new File(file));

		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new IllegalArgumentException("cannot read " + file, e);
		}
		// Reached only with a parsed document, since every failure above throws; normalize merges
		// adjacent text nodes and leaves the attributes read later unchanged.
		doc.getDocumentElement().normalize();

		return doc;
	}

	protected void processArtefacts(Document doc, RepositoryManager repoMng) {

		// getElementsByTagName matches artefact elements at any depth and in document order, not
		// only the direct children of the root.
		NodeList artefacts = doc.getElementsByTagName("artefact");

		System.out.println("=======================================");
		System.out.println("       Processing the artefacts        ");
		System.out.println("=======================================");

		for (int i = 0; i < artefacts.getLength(); i++) {
			// The cast holds because the list contains only elements; a missing attribute comes
			// back as an empty string rather than null and is passed on unchanged.
			Element element = (Element) artefacts.item(i);

			System.out.println("create TraceableArtefact[id=" + element.getAttribute("id") + ", name=" + element.getAttribute("name") + ", type=" + element.getAttribute("artefactType") + "]");
			// The artefactType attribute selects the repository type by name, while id becomes the
			// artefact's identifier and name and path are stored as its properties.
			createArtefact(repoMng, element.getAttribute("id"), element.getAttribute("artefactType"), element.getAttribute("name"), element.getAttribute("path"));
		}

	}

	protected void processLinks(Document doc, RepositoryManager repoMng) {

		NodeList links = doc.getElementsByTagName("link");

		System.out.println("=======================================");
		System.out.println("          Processing the links         ");
		System.out.println("=======================================");

		for (int i = 0; i < links.getLength(); i++) {
			Element element = (Element) links.item(i);

			// The linkType attribute is only printed; createLink receives just source and target,
			// so for example a link element with linkType="Derived" still produces a "Generated"
			// link.
			System.out.println("create TraceLink: [type=" + element.getAttribute("linkType") + ", source=" + element.getAttribute("source") + ", target=" + element.getAttribute("target") + "]");
			createLink(repoMng, element.getAttribute("source"), element.getAttribute("target"));
		}

	}

	public void run(RepositoryManager repoMng, IProgressMonitor monitor) {
		Document doc = openXML();
		// Artefacts are handled before links because createLink finds both endpoints by querying
		// the repository, and each artefact is already committed inside processArtefacts, so
		// artefacts defined in the same file can be found by that query.
		processArtefacts(doc, repoMng);
		processLinks(doc, repoMng);
	}

	public void createArtefact(RepositoryManager mng, String id, String typeName, String name, String path) {
		PersistenceManager pm = mng.getPersistenceManager();
		ItemManager im = mng.getItemManager();
		TraceableArtefactType artType = TenteMng.getArtefactTypeByName(typeName, mng);
		TraceableArtefact art = im.createTraceableArtefact(artType, id);
		art.getProperties().put("name", name);
		art.getProperties().put("path", path);
		// begin comes after the artefact is built and before add; an IOException from commit is
		// rolled back, printed and swallowed, so the loop in processArtefacts goes on with the
		// next element, while other exceptions are not caught here.
		pm.begin();
		pm.add(art);
		try {
			pm.commit();
		} catch (IOException e) {
			System.err.println("Failure when committing artefact " + id + " (name =" + name + ", type =" + artType.getName());
			pm.rollback();
			e.printStackTrace();
		}
	}

	/**
	 * Both endpoints are matched through the repository query in TenteMng, not against the XML
	 * document, and the link is committed in its own transaction with the same IOException
	 * handling as createArtefact.
	 */
	public void createLink(RepositoryManager mng, String source, String target) {
		ItemManager im = mng.getItemManager();
		PersistenceManager pm = mng.getPersistenceManager();

		TraceableArtefact sourceArtefact = TenteMng.getArtefactByName(source, mng);
		TraceableArtefact targetArtefact = TenteMng.getArtefactByName(target, mng);
		TraceLinkType linkType = TenteMng.getTraceLinkTypeByName("Generated", mng);

		TraceLink link = im.createTraceLink(sourceArtefact, targetArtefact, linkType);
		pm.begin();
		pm.add(link);
		try {
			pm.commit();
		} catch (IOException e) {
			System.err.println("Failure when committing link (source =" + source + ", target =" + target);
			pm.rollback();
			e.printStackTrace();
		}
	}

}
