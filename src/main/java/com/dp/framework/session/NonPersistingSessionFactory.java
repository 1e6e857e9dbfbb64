package com.dp.framework.session;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link SessionFactory} that keeps its sessions in memory only: each starts with a new entity
 * and nothing is stored.
 *
 * @param <T> a type extending SessionEntity.
 */
public class NonPersistingSessionFactory<T extends SessionEntity> implements SessionFactory<T>
{
	private final Class<T> mEntityClass;
	private final Map<String, Session<T>> mSessions = new HashMap<String, Session<T>>();

	/**
	 * @param entityClass class of the entities, made through its no-argument constructor.
	 */
	public NonPersistingSessionFactory( Class<T> entityClass )
	{
		mEntityClass = entityClass;
	}

	@Override
	public synchronized Session<T> getOrMakeSession( String identifier )
	{
		Session<T> session = mSessions.get( identifier );
		if( session == null )
		{
			final T entity;
			try
			{
				entity = mEntityClass.newInstance();
			}
			catch( Exception e )
			{
				throw new RuntimeException( "Unable to create instance of a class", e );
			}
			final SessionImpl<T> made = new SessionImpl<T>( identifier, entity );
			made.setIsReadyForUse( true );
			mSessions.put( identifier, made );
			session = made;
		}
		return session;
	}

	@Override
	public void storeSession( Session<T> session )
	{
		// Nothing is persisted; the session lives as long as this factory.
	}
}
