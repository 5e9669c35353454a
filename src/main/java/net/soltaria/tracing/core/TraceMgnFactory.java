package net.soltaria.tracing.core;

/**
 * Creates the managers that work on trace items in memory.
 */
public class TraceMgnFactory {

	public static final TraceMgnFactory eINSTANCE = new TraceMgnFactory();

	/**
	 * A new manager on each call; ItemManager holds no state, so any instance will do.
	 */
	public ItemManager createItemManager() {
		return new ItemManager();
	}
}
