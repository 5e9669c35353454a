/*
 * Loads every item file of a project into one EMF resource set and resolves the references between
 * files. add, update and remove only collect items; commit gives each new item a file, detaches
 * removed items, saves every modified resource, and then clears the transaction. storedEnds is
 * recorded after connect and after each commit, so remove can still find an artefact's links after
 * their in-memory ends have been cleared.
 */
package net.soltaria.tracing.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Stores each artefact in artefacts/&lt;uuid&gt;.xmi and each link in links/&lt;uuid&gt;.xmi under
 * the project, and the types in repository.xmi. Commit writes the files whose items changed and
 * deletes those of removed items; references to items that were never stored are left out.
 */
public class XMIPersistenceManager implements PersistenceManager {

	private static final String TYPES_FILE = "repository.xmi";

	private static final String ARTEFACTS_FOLDER = "artefacts";

	private static final String LINKS_FOLDER = "links";

	/**
	 * Dangling references are discarded on save: a link whose target artefact was never added is
	 * written without that target.
	 */
	private static final Map<String, Object> SAVE_OPTIONS = Collections.<String, Object>singletonMap(
			XMLResource.OPTION_PROCESS_DANGLING_HREF, XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD);

	private File folder;

	private ResourceSet resourceSet;

	/**
	 * Insertion-ordered sets; an item sits in at most one of added and removed, because add and
	 * remove each take it out of the other set.
	 */
	private final Set<EObject> added = new LinkedHashSet<EObject>();

	private final Set<EObject> removed = new LinkedHashSet<EObject>();

	/**
	 * Set by begin and cleared by commit, rollback and disconnect; deleteRepository refuses to run
	 * while it is set.
	 */
	private boolean active;

	/** The sources and targets of each stored link, as its file holds them. */
	private final Map<TraceLink, List<TraceableArtefact>> storedEnds = new HashMap<TraceLink, List<TraceableArtefact>>();

	public void connect(IProject project) throws IOException {
		folder = project.getLocation().toFile();
		resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		resourceSet.getPackageRegistry().put(TracePackage.eNS_URI, TracePackage.eINSTANCE);
		List<File> files = new ArrayList<File>();
		files.add(new File(folder, TYPES_FILE));
		for (String name : new String[] { ARTEFACTS_FOLDER, LINKS_FOLDER }) {
			// listFiles gives null when the folder does not exist yet, as in a new repository.
			File[] items = new File(folder, name).listFiles();
			if (items != null) {
				files.addAll(List.of(items));
			}
		}
		try {
			for (File file : files) {
				if (file.isFile()) {
					// With tracking on, a resource marks itself modified when its contents change,
					// so commit also saves items that were edited in memory without a call to
					// update.
					resourceSet.getResource(URI.createFileURI(file.getPath()), true).setTrackingModification(true);
				}
			}
			// References are resolved before storedEnds is recorded, so its lists hold the loaded
			// artefact objects that remove compares against.
			EcoreUtil.resolveAll(resourceSet);
			recordStoredEnds();
		} catch (RuntimeException e) {
			throw new IOException("cannot read the repository in " + folder, e);
		}
	}

	public void disconnect() {
		for (Resource resource : resourceSet.getResources()) {
			resource.unload();
		}
		resourceSet = null;
		end();
	}

	public void begin() {
		active = true;
	}

	public void add(EObject item) {
		// Taking the item out of removed lets an add undo an earlier remove within the same
		// transaction.
		removed.remove(item);
		added.add(item);
	}

	public void update(EObject item) {
		// Same as add: commit marks the resource of every added item as modified, whether or not
		// the item is new.
		add(item);
	}

	/**
	 * Removing an artefact removes the links that it is a source or a target of too, in memory or
	 * as stored (the item manager may have detached them already).
	 */
	public void remove(EObject item) {
		if (item instanceof TraceableArtefact) {
			ItemManager.linksOf((TraceableArtefact) item).forEach(this::remove);
			// remove on a link never touches storedEnds, so this iteration is not disturbed.
			storedEnds.forEach((link, ends) -> {
				if (ends.contains(item)) {
					remove(link);
				}
			});
		} else if (item instanceof TraceLink) {
			TraceMgnFactory.eINSTANCE.createItemManager().removeLink((TraceLink) item);
		}
		added.remove(item);
		removed.add(item);
	}

	public void commit() throws IOException {
		for (EObject item : added) {
			// Only an item with no resource yet is new; it goes into its own file (all types share
			// repository.xmi), with its UUID set as the XMI ID so that other files refer to it by
			// UUID.
			if (item.eResource() == null) {
				Resource resource = resourceFor(item);
				resource.getContents().add(item);
				((XMLResource) resource).setID(item, uuid(item));
			}
			item.eResource().setModified(true);
		}
		for (EObject item : removed) {
			Resource resource = item.eResource();
			if (resource != null) {
				resource.getContents().remove(item);
				// An artefact or link file holds one item, so removing that item deletes the file;
				// repository.xmi is deleted only together with its last type.
				if (resource.getContents().isEmpty()) {
					resource.delete(null);
				}
			}
		}
		for (Resource resource : new ArrayList<Resource>(resourceSet.getResources())) {
			if (resource.isModified()) {
				resource.save(SAVE_OPTIONS);
			}
		}
		// The snapshot is taken after saving, so the next remove sees the ends as they are now
		// stored.
		recordStoredEnds();
		end();
	}

	public void rollback() {
		end();
	}

	public boolean isActive() {
		return active;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getItems(EClass eClass) {
		List<T> items = new ArrayList<T>();
		for (Resource resource : resourceSet.getResources()) {
			for (EObject item : resource.getContents()) {
				// Matches the exact class among top-level contents only, so items of subclasses
				// are not returned.
				if (item.eClass() == eClass) {
					items.add((T) item);
				}
			}
		}
		return items;
	}

	private void recordStoredEnds() {
		storedEnds.clear();
		for (TraceLink link : this.<TraceLink>getItems(TracePackage.eINSTANCE.getTraceLink())) {
			List<TraceableArtefact> ends = new ArrayList<TraceableArtefact>(link.getSources());
			ends.addAll(link.getTargets());
			storedEnds.put(link, ends);
		}
	}

	private void end() {
		added.clear();
		removed.clear();
		active = false;
	}

	private Resource resourceFor(EObject item) {
		String path = TYPES_FILE;
		if (item instanceof TraceableArtefact) {
			// An artefact with UUID u goes to artefacts/u.xmi; any item that is neither an
			// artefact nor a link, such as a type, goes to repository.xmi.
			path = ARTEFACTS_FOLDER + "/" + uuid(item) + ".xmi";
		} else if (item instanceof TraceLink) {
			path = LINKS_FOLDER + "/" + uuid(item) + ".xmi";
		}
		URI uri = URI.createFileURI(new File(folder, path).getPath());
		// With false, a resource already in the set is returned without being loaded; a new one is
		// created only when none exists, and gets tracking as connect sets it.
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			resource = resourceSet.createResource(uri);
			resource.setTrackingModification(true);
		}
		return resource;
	}

	private static String uuid(EObject item) {
		return (String) item.eGet(item.eClass().getEStructuralFeature("uuid"));
	}
}
