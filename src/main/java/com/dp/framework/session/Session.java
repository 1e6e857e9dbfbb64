package com.dp.framework.session;

/**
 * A session that guards a {@link SessionEntity} shared among its users. The entity can be had
 * once the session is ready for use.
 *
 * @param <T> a type extending SessionEntity.
 */
public interface Session<T extends SessionEntity>
{
	/**
	 * Registers interface to perform notifications of session status.
	 *
	 * @param sessionStatusNotification is the interface by which the session will perform status notifications.
	 * @throws IllegalStateException when the session has already been given an interface to perform status notifications.
	 */
	void setSessionStatusNotification( SessionStatusNotification sessionStatusNotification ) throws IllegalStateException;

	/**
	 * @return whether the entity can be had.
	 */
	boolean isReadyForUse();

	/**
	 * @return the entity, or null while the session is not ready for use.
	 */
	T getSessionEntity();

	/**
	 * @return the string that uniquely identifies the session.
	 */
	String getIdentifier();

	/**
	 * @return when the session started, in milliseconds since the epoch.
	 */
	long getSessionStartTime();

	/**
	 * @return when the entity was last handed out to a notified user, in milliseconds since the epoch; 0 if never.
	 */
	long getSessionEntityLastObservableAccessTime();

	/**
	 * Starts the session anew: ready, started now, never accessed, with the entity's state reset.
	 */
	void resetSession();
}
