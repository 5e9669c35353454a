// Stand-in for the Eclipse platform (org.eclipse.core.resources): only the members this project calls.
package org.eclipse.core.resources;

public interface IWorkspace {

	IWorkspaceRoot getRoot();
}
