// Stand-in for the Eclipse platform (org.eclipse.core.resources): only the members this project calls.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProject {

	String getName();

	IPath getLocation();

	IFile getFile(String path);

	boolean exists();

	boolean isOpen();

	void create(IProgressMonitor monitor) throws CoreException;

	void open(IProgressMonitor monitor) throws CoreException;

	void delete(boolean force, IProgressMonitor monitor) throws CoreException;
}
