/*
 * A link type: the shared name, properties and supertypes, with supertypes typed as link types.
 */
package net.soltaria.tracing.core.impl;

import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TracePackage;

import org.eclipse.emf.ecore.EClass;

public class TraceLinkTypeImpl extends TraceTypeImpl<TraceLinkType> implements TraceLinkType {

	@Override
	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTraceLinkType();
	}
}
