/*
 * Keeps types in the repository's in-memory lists, which connectToRepository also fills with the
 * stored types, so lookups see both new and stored types. Creating a type adds it to those lists
 * but writes nothing to the store.
 */
package net.soltaria.tracing.core;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Finds and creates the types of a repository. A new type joins the repository at once; it is
 * stored when it is added to the persistence manager and committed.
 */
public class TypeManager {

	private final TraceRepository repository;

	TypeManager(TraceRepository repository) {
		this.repository = repository;
	}

	public TraceableArtefactType findArtefactTypeByName(String name) {
		return findByName(repository.getArtefactTypes(), TraceableArtefactType::getName, name);
	}

	public TraceLinkType findLinkTypeByName(String name) {
		return findByName(repository.getLinkTypes(), TraceLinkType::getName, name);
	}

	/**
	 * Each call makes a new type with a fresh UUID, even when a type of that name already exists;
	 * a null supertypes array leaves the supertypes empty.
	 */
	public TraceableArtefactType createArtefactType(String name, TraceableArtefactType[] supertypes) {
		TraceableArtefactType type = TraceFactory.eINSTANCE.createTraceableArtefactType();
		type.setUuid(UUID.randomUUID().toString());
		type.setName(name);
		if (supertypes != null) {
			type.getSupertypes().addAll(Arrays.asList(supertypes));
		}
		repository.getArtefactTypes().add(type);
		return type;
	}

	public TraceLinkType createLinkType(String name, TraceLinkType[] supertypes) {
		TraceLinkType type = TraceFactory.eINSTANCE.createTraceLinkType();
		type.setUuid(UUID.randomUUID().toString());
		type.setName(name);
		if (supertypes != null) {
			type.getSupertypes().addAll(Arrays.asList(supertypes));
		}
		repository.getLinkTypes().add(type);
		return type;
	}

	/**
	 * Scans the list in order and returns the first type whose name equals the given one, so the
	 * earliest of several same-named types wins; returns null when none matches, and a null name
	 * throws.
	 */
	private static <T> T findByName(List<T> types, Function<T, String> nameOf, String name) {
		for (T type : types) {
			if (name.equals(nameOf.apply(type))) {
				return type;
			}
		}
		return null;
	}
}
