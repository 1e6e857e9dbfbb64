package com.dp.framework.session;

/**
 * Makes the sessions for one {@link SessionEntity} type, one per identifier.
 *
 * @param <T> a type extending SessionEntity.
 */
public interface SessionFactory<T extends SessionEntity>
{
	/**
	 * @param identifier a non-null, non-empty string that uniquely identifies the session.
	 * @return the session with that identifier, made ready for use on the first call.
	 */
	Session<T> getOrMakeSession( String identifier );

	/**
	 * Stores the session's state, where the factory keeps any.
	 */
	void storeSession( Session<T> session );
}
