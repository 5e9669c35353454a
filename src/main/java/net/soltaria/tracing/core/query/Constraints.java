/*
 * Static factories of Constraint lambdas for queries. Most reduce to on, which looks a feature up
 * by name on the item's own class and tests its value, so one constraint can be applied to
 * artefacts, links and types alike. and and or combine constraints, stopping at the first result
 * that settles the answer; the name, URI and link constraints are thin wrappers over on and onUri.
 */
package net.soltaria.tracing.core.query;

import java.net.URI;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.soltaria.tracing.core.ItemManager;
import net.soltaria.tracing.core.TraceLink;
import net.soltaria.tracing.core.TraceLinkType;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The constraints of queries. A constraint on a feature that an item does not have (a name for a
 * link, say) does not match it; regular expressions must match the whole string.
 */
public final class Constraints {

	private Constraints() {
	}

	/**
	 * Stops at the first failing constraint; with no constraints it matches every item, which
	 * gives Query with nothing added all items of its class.
	 */
	public static Constraint and(Constraint... constraints) {
		return item -> {
			for (Constraint constraint : constraints) {
				if (!constraint.matches(item)) {
					return false;
				}
			}
			return true;
		};
	}

	/**
	 * Stops at the first match; with no constraints it matches nothing.
	 */
	public static Constraint or(Constraint... constraints) {
		return item -> {
			for (Constraint constraint : constraints) {
				if (constraint.matches(item)) {
					return true;
				}
			}
			return false;
		};
	}

	public static Constraint hasName(String name) {
		return onName(name::equals);
	}

	public static Constraint nameStartsWith(String prefix) {
		// The name is never null here, since on rejects a null value before the test.
		return onName(name -> name.startsWith(prefix));
	}

	public static Constraint nameEndsWith(String suffix) {
		return onName(name -> name.endsWith(suffix));
	}

	public static Constraint nameContains(String part) {
		return onName(name -> name.contains(part));
	}

	public static Constraint nameMatches(String regex) {
		// String.matches needs the whole name to match: "model" matches "mod.*" but not "mod".
		return onName(name -> name.matches(regex));
	}

	public static Constraint hasUuid(String uuid) {
		return on("uuid", uuid::equals);
	}

	public static Constraint hasProperty(String key) {
		// Types and artefacts have properties as an EMap; links lack the feature and never match.
		return on("properties", (EMap<?, ?> properties) -> properties.containsKey(key));
	}

	public static Constraint hasPropertyValue(String key, String value) {
		// value goes first, so a missing key, for which get gives null, just fails; value itself
		// must not be null.
		return on("properties", (EMap<?, ?> properties) -> value.equals(properties.get(key)));
	}

	/** An artefact of this artefact type, or a link of this link type. */
	public static Constraint isOfType(EObject type) {
		// Matches artefacts and links; types have no type feature, so they never match.
		return on("type", (EObject itemType) -> ItemManager.isSameItem(itemType, type));
	}

	public static Constraint hasUri(URI uri) {
		return onUri(uri::equals);
	}

	public static Constraint hasUriScheme(String scheme) {
		// A URI without a scheme gives null here, which onUriPart rejects before the test.
		return onUriPart(URI::getScheme, scheme::equals);
	}

	public static Constraint hasUriAuthority(String authority) {
		return onUriPart(URI::getAuthority, authority::equals);
	}

	public static Constraint hasUriPath(String path) {
		return onUriPart(URI::getPath, path::equals);
	}

	public static Constraint hasUriQuery(String query) {
		return onUriPart(URI::getQuery, query::equals);
	}

	public static Constraint hasUriFragment(String fragment) {
		return onUriPart(URI::getFragment, fragment::equals);
	}

	/** The regular expression against the whole URI string. */
	public static Constraint uriMatches(String regex) {
		// Compares against the full string, so "file:/a/b" matches "file:.*" but not "/a/.*".
		return onUri(uri -> uri.toString().matches(regex));
	}

	public static Constraint uriPathMatches(String regex) {
		return onUriPart(URI::getPath, path -> path.matches(regex));
	}

	public static Constraint uriPathStartsWith(String prefix) {
		return onUriPart(URI::getPath, path -> path.startsWith(prefix));
	}

	public static Constraint uriPathEndsWith(String suffix) {
		return onUriPart(URI::getPath, path -> path.endsWith(suffix));
	}

	public static Constraint hasNoIncomingLinks() {
		// Only artefacts have this feature; an empty list matches.
		return on("incomingLinks", (List<?> links) -> links.isEmpty());
	}

	public static Constraint hasNoOutgoingLinks() {
		return on("outgoingLinks", (List<?> links) -> links.isEmpty());
	}

	public static Constraint hasIncomingLinkOfType(TraceLinkType type) {
		// With no incoming links, anyMatch is false and the artefact does not match.
		return on("incomingLinks", (List<TraceLink> links) -> links.stream().anyMatch(link -> ItemManager.isSameItem(link.getType(), type)));
	}

	public static Constraint hasOutgoingLinkOfType(TraceLinkType type) {
		return on("outgoingLinks", (List<TraceLink> links) -> links.stream().anyMatch(link -> ItemManager.isSameItem(link.getType(), type)));
	}

	private static Constraint onName(Predicate<String> test) {
		return on("name", test);
	}

	private static Constraint onUri(Predicate<URI> test) {
		return on("resourceURI", test);
	}

	private static <P> Constraint onUriPart(Function<URI, P> part, Predicate<P> test) {
		// The part is taken twice, once for the null check and once for the test; a URI without
		// the part, no query say, does not match.
		return onUri(uri -> part.apply(uri) != null && test.test(part.apply(uri)));
	}

	/** Tests the value of the named feature; an item without it, or with no value, does not match. */
	@SuppressWarnings("unchecked")
	private static <V> Constraint on(String feature, Predicate<V> test) {
		return item -> {
			// The feature is looked up on each item's class at match time, so one constraint
			// serves every class.
			EStructuralFeature eFeature = item.eClass().getEStructuralFeature(feature);
			Object value = eFeature == null ? null : item.eGet(eFeature);
			// The cast is unchecked: a test whose type does not fit the feature's value throws
			// ClassCastException only when it runs.
			return value != null && test.test((V) value);
		};
	}
}
