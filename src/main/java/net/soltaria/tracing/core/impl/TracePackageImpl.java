/*
 * Builds the trace metamodel in code: a URI data type, a string key/value entry class, the two
 * type classes, and the artefact and link classes with their attributes and references. The init
 * method returns the package already registered under the namespace URI, or else builds, freezes
 * and registers a new one, so later callers share one instance. The accessors hand out the EClass
 * objects that the factory compares by identity and that the implementation classes reflect on.
 */
package net.soltaria.tracing.core.impl;

import net.soltaria.tracing.core.TraceFactory;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TracePackage;
import net.soltaria.tracing.core.TraceableArtefact;
import net.soltaria.tracing.core.TraceableArtefactType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the trace model and registers it under its namespace URI.
 */
public class TracePackageImpl extends EPackageImpl implements TracePackage {

	/**
	 * Set only by createPackageContents, which init runs before any caller gets the package.
	 */
	private EClass traceableArtefact, traceLink, traceableArtefactType, traceLinkType, propertyEntry;

	private EDataType uri;

	/**
	 * Private, so init, which registers what it builds, is the only way to get an instance.
	 */
	private TracePackageImpl() {
		super(eNS_URI, TraceFactory.eINSTANCE);
	}

	public static TracePackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		// The instanceof test also covers the first call, when nothing is registered and the
		// lookup gives null.
		if (registered instanceof TracePackage) {
			return (TracePackage) registered;
		}
		TracePackageImpl thePackage = new TracePackageImpl();
		thePackage.createPackageContents();
		// Freezing marks the model complete before the registry exposes it to other code.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	private void createPackageContents() {
		setName(eNAME);
		setNsURI(eNS_URI);
		setNsPrefix(eNS_PREFIX);
		// The EMF string type, mapped to java.lang.String, is used for every string attribute
		// here.
		EDataType string = EcorePackage.Literals.ESTRING;

		uri = EcoreFactory.eINSTANCE.createEDataType();
		uri.setName("URI");
		uri.setInstanceClass(java.net.URI.class);
		getEClassifiers().add(uri);

		propertyEntry = createClass("PropertyEntry", null);
		// Naming Map$Entry as the instance class of a class with key and value features makes EMF
		// treat containment lists of it as maps, which is why getProperties can cast to EMap.
		propertyEntry.setInstanceClassName("java.util.Map$Entry");
		createAttribute(propertyEntry, "key", string);
		createAttribute(propertyEntry, "value", string);

		// The type classes come after propertyEntry, which createType references, and before the
		// artefact and link classes, whose type references point to them.
		traceableArtefactType = createType("TraceableArtefactType", TraceableArtefactType.class);
		traceLinkType = createType("TraceLinkType", TraceLinkType.class);

		traceableArtefact = createClass("TraceableArtefact", TraceableArtefact.class);
		createAttribute(traceableArtefact, "uuid", string);
		createAttribute(traceableArtefact, "name", string);
		createReference(traceableArtefact, "type", traceableArtefactType, false, false);
		// Containment: the property entries are owned by the artefact.
		createReference(traceableArtefact, "properties", propertyEntry, true, true);
		createAttribute(traceableArtefact, "resourceURI", uri);

		traceLink = createClass("TraceLink", TraceLink.class);
		createAttribute(traceLink, "uuid", string);
		createReference(traceLink, "type", traceLinkType, false, false);
		// EMF keeps each pair in step, so adding an artefact to a link's sources adds the link to
		// that artefact's outgoingLinks; targets pair with incomingLinks the same way.
		opposites(createReference(traceLink, "sources", traceableArtefact, true, false),
				createReference(traceableArtefact, "outgoingLinks", traceLink, true, false));
		opposites(createReference(traceLink, "targets", traceableArtefact, true, false),
				createReference(traceableArtefact, "incomingLinks", traceLink, true, false));
	}

	/**
	 * Shared by both type classes; supertypes refers to the class being built, so an artefact
	 * type's supertypes can only be artefact types.
	 */
	private EClass createType(String name, Class<?> instanceClass) {
		EClass type = createClass(name, instanceClass);
		createAttribute(type, "uuid", EcorePackage.Literals.ESTRING);
		createAttribute(type, "name", EcorePackage.Literals.ESTRING);
		createReference(type, "properties", propertyEntry, true, true);
		createReference(type, "supertypes", type, true, false);
		return type;
	}

	private EClass createClass(String name, Class<?> instanceClass) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		getEClassifiers().add(eClass);
		return eClass;
	}

	private static void createAttribute(EClass owner, String name, EClassifier type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
	}

	private static EReference createReference(EClass owner, String name, EClass type, boolean many, boolean containment) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		// Many means unbounded, else at most one; the lower bound stays at the EMF default.
		reference.setUpperBound(many ? EReference.UNBOUNDED_MULTIPLICITY : 1);
		reference.setContainment(containment);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}

	/**
	 * Each end must name the other; setting only one would leave the pair one-sided.
	 */
	private static void opposites(EReference one, EReference other) {
		one.setEOpposite(other);
		other.setEOpposite(one);
	}

	public EClass getTraceableArtefact() {
		return traceableArtefact;
	}

	public EClass getTraceLink() {
		return traceLink;
	}

	public EClass getTraceableArtefactType() {
		return traceableArtefactType;
	}

	public EClass getTraceLinkType() {
		return traceLinkType;
	}

	public EClass getPropertyEntry() {
		return propertyEntry;
	}

	public EDataType getURI() {
		return uri;
	}
}
