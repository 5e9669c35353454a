/*
 * Keeps a repository's extractors in a map keyed by name, and reads the platform extension
 * registry for what contributions declare about each extractor class. Registering by class name
 * creates the extractor, names it, declares the contributed parameters with their parsed defaults,
 * and only then adds it to the map. run looks an extractor up by name and calls createMetamodel
 * before run, passing the repository manager. Each parameter query walks the registry again,
 * finding the contribution by its class attribute and then the parameter child by its name
 * attribute.
 */
package net.soltaria.tracing.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The extractors registered with one repository, by name, and what the contributions to the
 * extension point say of each extractor class: its description and its parameters (name, type,
 * default value, description, whether it is required).
 */
public class ExtractionManager {

	public static final String EXTENSION_POINT = "net.soltaria.tracing.core.extractors";

	/**
	 * Handed to each extractor's run as the repository it fills.
	 */
	private final RepositoryManager repositoryManager;

	/**
	 * Insertion order is kept, so getExtractors lists extractors in the order they were
	 * registered.
	 */
	private final Map<String, TraceExtractor> extractors = new LinkedHashMap<String, TraceExtractor>();

	ExtractionManager(RepositoryManager repositoryManager) {
		this.repositoryManager = repositoryManager;
	}

	public synchronized void registerExtractor(TraceExtractor extractor) {
		// Rejects the same object registered a second time, even if its name has changed since,
		// and rejects any other extractor whose name is already taken.
		if (extractors.containsValue(extractor) || extractors.containsKey(extractor.getName())) {
			throw new IllegalArgumentException("an extractor named " + extractor.getName() + " is registered already");
		}
		extractors.put(extractor.getName(), extractor);
	}

	/**
	 * Creates an extractor of the class, names it, and gives it the parameters that its
	 * contribution declares, with their default values.
	 */
	public void registerExtractor(String name, String className) throws InstantiationException {
		IConfigurationElement contribution = contribution(className);
		TraceExtractor extractor;
		try {
			// A contributed class is created through the platform's createExecutableExtension; any
			// other class needs an accessible no-argument constructor, and a class that is not a
			// TraceExtractor fails with ClassCastException.
			extractor = (TraceExtractor) (contribution != null ? contribution.createExecutableExtension("class") : Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (CoreException | ReflectiveOperationException | ClassCastException | LinkageError e) {
			InstantiationException failure = new InstantiationException("cannot create extractor " + className);
			failure.initCause(e);
			throw failure;
		}
		// Naming the extractor before it is registered makes the given name its map key.
		extractor.setName(name);
		if (contribution != null) {
			for (IConfigurationElement parameter : contribution.getChildren("parameter")) {
				extractor.declareParameter(parameter.getAttribute("name"), typeOf(parameter), defaultValueOf(parameter));
			}
		}
		// Only this last step holds the lock, so a taken name fails here, after the extractor has
		// already been created and given its parameters.
		registerExtractor(extractor);
	}

	public synchronized Collection<TraceExtractor> getExtractors() {
		// Returns a copy, so callers can iterate while other threads register.
		return new ArrayList<TraceExtractor>(extractors.values());
	}

	public synchronized TraceExtractor getExtractor(String name) {
		return extractors.get(name);
	}

	/** The classes of the contributed extractors. */
	public List<String> findExtractors() {
		List<String> classNames = new ArrayList<String>();
		for (IConfigurationElement contribution : RegistryFactory.getRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			// A contribution without a class attribute adds null to the list.
			classNames.add(contribution.getAttribute("class"));
		}
		return classNames;
	}

	public String getDescription(String className) {
		IConfigurationElement contribution = contribution(className);
		return contribution == null ? null : contribution.getAttribute("description");
	}

	public Object getDefaultParameterValue(String parameterName, String className) {
		return defaultValueOf(parameter(parameterName, className));
	}

	public String getParameterDescription(String parameterName, String className) {
		return parameter(parameterName, className).getAttribute("description");
	}

	public TraceExtractorParameterTypes getParameterType(String parameterName, String className) {
		return typeOf(parameter(parameterName, className));
	}

	public boolean isParameterRequired(String parameterName, String className) {
		// parseBoolean gives true only for "true" in any letter case, so a missing attribute means
		// the parameter is not required.
		return Boolean.parseBoolean(parameter(parameterName, className).getAttribute("required"));
	}

	/**
	 * Runs the extractor on this repository, after its createMetamodel: until it ends when wait is
	 * true, else on a thread of its own.
	 */
	public void run(String name, final IProgressMonitor monitor, boolean wait) {
		// Looked up in the caller's thread, so an unknown name throws there even when wait is
		// false.
		final TraceExtractor extractor = getExtractor(name);
		if (extractor == null) {
			throw new IllegalArgumentException("no extractor named " + name);
		}
		Runnable extraction = () -> {
			extractor.createMetamodel();
			extractor.run(repositoryManager, monitor);
		};
		if (wait) {
			extraction.run();
		} else {
			// Returns at once; exceptions thrown by the extractor stay on the new thread and never
			// reach the caller.
			new Thread(extraction, "Extraction " + name).start();
		}
	}

	private static TraceExtractorParameterTypes typeOf(IConfigurationElement parameter) {
		// valueOf needs the constant's exact name: "INT" works, while "int" throws
		// IllegalArgumentException.
		return TraceExtractorParameterTypes.valueOf(parameter.getAttribute("type"));
	}

	private static Object defaultValueOf(IConfigurationElement parameter) {
		return typeOf(parameter).parse(parameter.getAttribute("default"));
	}

	private static IConfigurationElement contribution(String className) {
		for (IConfigurationElement contribution : RegistryFactory.getRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			// Returns the first contribution whose class matches; className must not be null.
			if (className.equals(contribution.getAttribute("class"))) {
				return contribution;
			}
		}
		return null;
	}

	private static IConfigurationElement parameter(String parameterName, String className) {
		IConfigurationElement contribution = contribution(className);
		if (contribution != null) {
			for (IConfigurationElement parameter : contribution.getChildren("parameter")) {
				if (parameterName.equals(parameter.getAttribute("name"))) {
					return parameter;
				}
			}
		}
		// Reached both when the class has no contribution and when its contribution declares no
		// parameter of that name.
		throw new IllegalArgumentException(className + " declares no parameter " + parameterName);
	}
}
