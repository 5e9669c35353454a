package net.soltaria.tracing.core;

import net.soltaria.tracing.core.impl.TracePackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;

/**
 * The trace model: artefacts and links, their types, and the string map that holds properties.
 */
public interface TracePackage extends EPackage {

	String eNAME = "trace";

	/**
	 * The XMI store registers the package under this namespace, and stored files refer to it.
	 * Files written under another URI do not load.
	 */
	String eNS_URI = "http://www.soltaria.net/tracing/trace";

	String eNS_PREFIX = "trace";

	/**
	 * Initialised by the implementation's init.
	 */
	TracePackage eINSTANCE = TracePackageImpl.init();

	EClass getTraceableArtefact();

	EClass getTraceLink();

	EClass getTraceableArtefactType();

	EClass getTraceLinkType();

	/** A map entry of the properties, with a string key and value. */
	EClass getPropertyEntry();

	/** java.net.URI, stored as its string. */
	EDataType getURI();
}
