package net.soltaria.tracing.core.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Base of the trace model classes: every feature is held reflectively, by its name in the model.
 */
public abstract class TraceItemImpl extends MinimalEObjectImpl.Container {

	/**
	 * No feature is compiled into these classes, so every feature is resolved through the EClass
	 * at run time.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The name must be a feature of the item's class; it is looked up again on every call.
	 */
	protected Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	public String getUuid() {
		return (String) get("uuid");
	}

	public void setUuid(String uuid) {
		set("uuid", uuid);
	}
}
