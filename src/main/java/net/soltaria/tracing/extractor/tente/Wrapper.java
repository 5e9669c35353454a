/*
 * Prepares a repository for the extractor. runScript looks the repository up by its fixed name in
 * the workspace singleton. When none is found, it creates, initializes and connects a new one,
 * then defines two artefact type hierarchies and the "Generated" link type in a single
 * transaction. When one is found, it only connects. The two static fields carry the name and the
 * manager from one call to the next.
 */
package net.soltaria.tracing.extractor.tente;

import net.soltaria.tracing.core.RepositoryManager;
import net.soltaria.tracing.core.TraceLinkType;
import net.soltaria.tracing.core.TraceWorkspace;
import net.soltaria.tracing.core.TraceableArtefactType;

public class Wrapper {

	/**
	 * Static, so every call to runScript reads and overwrites the same two fields.
	 */
	private static String repoName = null;
	private static RepositoryManager rmgr = null;
	
	/**
	 * Creates the repository with the UML and CaesarJ artefact types and the "Generated"
	 * link type if it does not exist yet, otherwise only connects to it; disconnects afterwards.
	 */
	public static void runScript() {
		try {
			repoName = "repol";
			// A null manager is taken to mean that no repository by this name exists yet; types
			// are created in that case alone, so running runScript again against an existing
			// repository adds nothing.
			rmgr = TraceWorkspace.getInstance().getRepositoryManager(repoName);

			if (rmgr == null) {
				System.out.println("Repository not created, creating...");
				rmgr = TraceWorkspace.getInstance().newRepositoryManager(repoName);

				// The steps run in a fixed order: the persistence manager class, given by its
				// fully qualified name as a string, is chosen when the repository is created, the
				// profile class is applied next, and a transaction is begun only after connecting.
				rmgr.createRepository("net.soltaria.tracing.h2.H2PersistenceManager");
				rmgr.initializeRepository("net.soltaria.tracing.core.DefaultRepositoryProfile");
				rmgr.connectToRepository();

				// Everything from here to the commit is one transaction, so if any type creation
				// or add throws, the catch block rolls back the whole set instead of leaving part
				// of the hierarchy stored.
				rmgr.getPersistenceManager().begin();
				// UML

				TraceableArtefactType typeUMLElement = rmgr.getTypeManager().createArtefactType("UMLElement", null);
									
				// The XML artefactType values read by TenteExtractor must equal these strings
				// exactly.
				TraceableArtefactType typeUMLComponent = rmgr.getTypeManager().createArtefactType("UMLComponent", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLPortClass = rmgr.getTypeManager().createArtefactType("UMLPortClass", new TraceableArtefactType[] { typeUMLElement });

				TraceableArtefactType typeUMLPackage = rmgr.getTypeManager().createArtefactType("UMLPackage", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLInterface = rmgr.getTypeManager().createArtefactType("UMLInterface", new TraceableArtefactType[] { typeUMLElement });

				TraceableArtefactType typeUMLComponentProperty = rmgr.getTypeManager().createArtefactType("UMLComponentProperty", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLComponentOperation = rmgr.getTypeManager().createArtefactType("UMLComponentOperation", new TraceableArtefactType[] { typeUMLElement });

				TraceableArtefactType typeUMLRequiredInterface = rmgr.getTypeManager().createArtefactType("UMLRequiredInterface", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLProvidedInterface = rmgr.getTypeManager().createArtefactType("UMLProvidedInterface", new TraceableArtefactType[] { typeUMLElement });

				TraceableArtefactType typeUMLClass = rmgr.getTypeManager().createArtefactType("UMLClass", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLClassMember = rmgr.getTypeManager().createArtefactType("UMLClassMember", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLClassMethod = rmgr.getTypeManager().createArtefactType("UMLClassMethod", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLInterfaceMethod = rmgr.getTypeManager().createArtefactType("UMLInterfaceMethod", new TraceableArtefactType[] { typeUMLElement });
				TraceableArtefactType typeUMLEnumeration = rmgr.getTypeManager().createArtefactType("UMLEnumeration", new TraceableArtefactType[] { typeUMLElement });

				// CaesarJ

				TraceableArtefactType typeCaesarJElement = rmgr.getTypeManager().createArtefactType("CaesarJElement", null);

				// Apart from the root, CaesarJ types are named with a "CJ" prefix, so an XML
				// artefact must give artefactType="CJPackage", not "CaesarJPackage", to resolve to
				// typeCaesarJPackage.
				TraceableArtefactType typeCaesarJFamilyClass = rmgr.getTypeManager().createArtefactType("CJFamilyClass", new TraceableArtefactType[] { typeCaesarJElement });

				TraceableArtefactType typeCaesarJComponentVirtualClass = rmgr.getTypeManager().createArtefactType("CJComponentVirtualClass", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarJPortVirtualClass = rmgr.getTypeManager().createArtefactType("CJPortVirtualClass", new TraceableArtefactType[] { typeCaesarJElement });

				TraceableArtefactType typeCaesarJInterface = rmgr.getTypeManager().createArtefactType("CJInterface", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarJPackage = rmgr.getTypeManager().createArtefactType("CJPackage", new TraceableArtefactType[] { typeCaesarJElement });

				TraceableArtefactType typeCaesarJVirtualClass = rmgr.getTypeManager().createArtefactType("CJVirtualClass", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarJVirtualClassMember = rmgr.getTypeManager().createArtefactType("CJVirtualClassMember", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarJVirtualClassMethod = rmgr.getTypeManager().createArtefactType("CJVirtualClassMethod", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarJInterfaceMethod = rmgr.getTypeManager().createArtefactType("CJInterfaceMethod", new TraceableArtefactType[] { typeCaesarJElement });
				TraceableArtefactType typeCaesarEnumerationVirtualClass = rmgr.getTypeManager().createArtefactType("CJEnumerationVirtualClass", new TraceableArtefactType[] { typeCaesarJElement });

									
				// Each type made by the type manager is also added explicitly; all 25 artefact
				// types, 14 UML and 11 CaesarJ, are added before the commit, each root before its
				// subtypes.
				rmgr.getPersistenceManager().add(typeUMLElement);
				
				rmgr.getPersistenceManager().add(typeUMLComponent);
				rmgr.getPersistenceManager().add(typeUMLPortClass);
				
				rmgr.getPersistenceManager().add(typeUMLPackage);
				rmgr.getPersistenceManager().add(typeUMLInterface);
				
				rmgr.getPersistenceManager().add(typeUMLComponentProperty);
				rmgr.getPersistenceManager().add(typeUMLComponentOperation);
				
				rmgr.getPersistenceManager().add(typeUMLRequiredInterface);
				rmgr.getPersistenceManager().add(typeUMLProvidedInterface);
				
				rmgr.getPersistenceManager().add(typeUMLClass);
				rmgr.getPersistenceManager().add(typeUMLClassMember);
				rmgr.getPersistenceManager().add(typeUMLClassMethod);
				rmgr.getPersistenceManager().add(typeUMLInterfaceMethod);
				rmgr.getPersistenceManager().add(typeUMLEnumeration);

				rmgr.getPersistenceManager().add(typeCaesarJElement);
				
				rmgr.getPersistenceManager().add(typeCaesarJFamilyClass);
				
				rmgr.getPersistenceManager().add(typeCaesarJComponentVirtualClass);
				rmgr.getPersistenceManager().add(typeCaesarJPortVirtualClass);
				
				rmgr.getPersistenceManager().add(typeCaesarJInterface);
				rmgr.getPersistenceManager().add(typeCaesarJPackage);
				
				rmgr.getPersistenceManager().add(typeCaesarJVirtualClass);
				rmgr.getPersistenceManager().add(typeCaesarJVirtualClassMember);
				rmgr.getPersistenceManager().add(typeCaesarJVirtualClassMethod);
				rmgr.getPersistenceManager().add(typeCaesarJInterfaceMethod);
				rmgr.getPersistenceManager().add(typeCaesarEnumerationVirtualClass);

				// createLink in TenteExtractor looks up this exact name for every link it stores,
				// so this type must exist before links are extracted.
				TraceLinkType linkType = rmgr.getTypeManager().createLinkType("Generated", null);
				rmgr.getPersistenceManager().add(linkType);

				rmgr.getPersistenceManager().commit();

			} else {
				System.out.println("Repository already created, connecting...");
				rmgr.connectToRepository();
			}

			System.out.println("Disconnecting from repository...");
			// Both branches end here, so in the else branch the repository is connected and at
			// once disconnected with nothing read or written, and the manager is left disconnected
			// afterwards.
			rmgr.disconnectFromRepository();

		} catch (Exception e) {
			// Any failure is only printed; runScript neither rethrows nor reports it to the
			// caller. An open transaction is rolled back and the manager left disconnected.
			System.err.println("Wrapper error: " + e.toString());
			// rmgr is null here when the workspace lookup returned null and creating a new manager
			// then failed.
			if (rmgr != null) {
				// A failure outside the transaction, such as a failed connect in the else branch,
				// finds no active transaction and goes straight to the disconnect.
				if (rmgr.getPersistenceManager() != null && rmgr.getPersistenceManager().isActive()) {
					rmgr.getPersistenceManager().rollback();
				}
				rmgr.disconnectFromRepository();
			}
		}
	}

}
