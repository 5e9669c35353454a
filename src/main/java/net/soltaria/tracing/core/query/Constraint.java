package net.soltaria.tracing.core.query;

import org.eclipse.emf.ecore.EObject;

/**
 * A condition on a trace item; Constraints makes them.
 */
public interface Constraint {

	/**
	 * True when the item meets the condition; the item may be of any trace class.
	 */
	boolean matches(EObject item);
}
