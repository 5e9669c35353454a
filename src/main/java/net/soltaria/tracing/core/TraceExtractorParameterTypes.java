package net.soltaria.tracing.core;

import java.io.File;

/**
 * The types of extractor parameters, each with the class of its values.
 */
public enum TraceExtractorParameterTypes {

	/**
	 * RESOURCE takes a File, not a path string.
	 */
	STRING(String.class), BOOLEAN(Boolean.class), INT(Integer.class), FLOAT(Float.class), RESOURCE(File.class);

	private final Class<?> valueClass;

	TraceExtractorParameterTypes(Class<?> valueClass) {
		this.valueClass = valueClass;
	}

	public boolean accepts(Object value) {
		// Null is never accepted, whatever the type.
		return valueClass.isInstance(value);
	}

	/** The value that a text stands for, as a contribution gives a default value. */
	public Object parse(String text) {
		// Example: INT turns "12" into 12, and a non-number throws NumberFormatException. BOOLEAN
		// gives false for any text but "true", in any case.
		switch (this) {
		case BOOLEAN:
			return Boolean.valueOf(text);
		case INT:
			return Integer.valueOf(text);
		case FLOAT:
			return Float.valueOf(text);
		case RESOURCE:
			return new File(text);
		default:
			return text;
		}
	}
}
