package com.dp.framework.session;

/**
 * Told by a {@link Session} about its status.
 */
public interface SessionStatusNotification
{
	/**
	 * The session became ready for use.
	 */
	void notifySessionIsReady();

	/**
	 * The session's entity was handed out.
	 */
	void notifySessionAccessed();
}
