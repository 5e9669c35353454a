/*
 * Accessors shared by artefact and link types, reading name, properties and supertypes by feature
 * name; T fixes each subclass's supertype element type.
 */
package net.soltaria.tracing.core.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

/**
 * What artefact and link types share.
 */
public abstract class TraceTypeImpl<T> extends TraceItemImpl {

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	@SuppressWarnings("unchecked")
	public EMap<String, String> getProperties() {
		return (EMap<String, String>) get("properties");
	}

	@SuppressWarnings("unchecked")
	public EList<T> getSupertypes() {
		return (EList<T>) get("supertypes");
	}
}
