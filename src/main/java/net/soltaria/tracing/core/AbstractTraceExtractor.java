package net.soltaria.tracing.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Names and parameters of an extractor. One that was never named is named after its class; a
 * parameter that was not declared takes any value.
 */
public abstract class AbstractTraceExtractor implements TraceExtractor {

	/**
	 * Null until setName is called; getName then falls back to the class name.
	 */
	private String name;

	/**
	 * Only declared parameters have a type; setParameterValue checks against it and lets any value
	 * through for the others.
	 */
	private final Map<String, TraceExtractorParameterTypes> parameterTypes = new HashMap<String, TraceExtractorParameterTypes>();

	private final Map<String, Object> parameterValues = new HashMap<String, Object>();

	public String getName() {
		return name != null ? name : getClass().getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getParameterValue(String name) {
		return parameterValues.get(name);
	}

	public void setParameterValue(String name, Object value) {
		TraceExtractorParameterTypes type = parameterTypes.get(name);
		// A declared parameter refuses null, as accepts is an isInstance test; an undeclared one
		// takes null too.
		if (type != null && !type.accepts(value)) {
			throw new IllegalArgumentException("parameter " + name + " of " + getName() + " takes a value of type " + type);
		}
		parameterValues.put(name, value);
	}

	public void declareParameter(String name, TraceExtractorParameterTypes type, Object value) {
		// The type check is skipped here, so the first value is stored as given.
		parameterTypes.put(name, type);
		parameterValues.put(name, value);
	}

	public void createMetamodel() {
	}
}
