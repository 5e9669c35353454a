/*
 * A link type with a UUID, a name, string properties such as a display name, and supertypes.
 */
package net.soltaria.tracing.core;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface TraceLinkType extends EObject {

	String getUuid();

	void setUuid(String uuid);

	String getName();

	void setName(String name);

	EMap<String, String> getProperties();

	EList<TraceLinkType> getSupertypes();
}
