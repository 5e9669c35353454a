package net.soltaria.tracing.core.query;

import java.util.ArrayList;
import java.util.List;

import net.soltaria.tracing.core.PersistenceManager;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * A query over the stored items of one class: it gives those that meet every added constraint.
 */
public class Query<T> {

	private final PersistenceManager persistenceManager;

	private final EClass eClass;

	private final List<Constraint> constraints = new ArrayList<Constraint>();

	/**
	 * T must be the instance class of eClass; only the cast to EObject is checked.
	 */
	public Query(PersistenceManager persistenceManager, EClass eClass) {
		this.persistenceManager = persistenceManager;
		this.eClass = eClass;
	}

	public Query<T> add(Constraint constraint) {
		constraints.add(constraint);
		return this;
	}

	public List<T> execute() {
		List<T> result = new ArrayList<T>();
		// Taken as an array, so constraints added during a run do not affect it; with none, every
		// item matches.
		Constraint all = Constraints.and(constraints.toArray(new Constraint[0]));
		for (T item : persistenceManager.<T>getItems(eClass)) {
			if (all.matches((EObject) item)) {
				result.add(item);
			}
		}
		return result;
	}

	/** The only match, or null when nothing matches; more than one match is an error. */
	public T executeUnique() {
		// The whole query runs, so every match is counted before the check.
		List<T> result = execute();
		if (result.size() > 1) {
			throw new IllegalStateException(result.size() + " items match a query for a unique result");
		}
		return result.isEmpty() ? null : result.get(0);
	}
}
