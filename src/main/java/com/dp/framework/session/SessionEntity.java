package com.dp.framework.session;

import java.util.Map;

/**
 * The data a {@link Session} guards. Its state travels as a flat string map, so a
 * {@link SessionFactory} can store and restore it. Implementations need a public no-argument
 * constructor: factories make them from their class.
 */
public interface SessionEntity
{
	/**
	 * @return the entity's state as a new map.
	 */
	Map<String, String> getSessionEntityState();

	/**
	 * Replaces the entity's state.
	 *
	 * @param sessionEntityState a map from getSessionEntityState, or null for no stored state.
	 */
	void setSessionEntityState( Map<String, String> sessionEntityState );

	/**
	 * Returns the entity to its starting state.
	 */
	void resetSessionEntityState();
}
