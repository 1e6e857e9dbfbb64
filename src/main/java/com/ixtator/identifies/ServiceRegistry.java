/*
 * Static facade over one eagerly created registry instance. The private constructor keeps it the
 * only instance.
 */
package com.ixtator.identifies;

public class ServiceRegistry extends AbstractServiceRegistry
{
	private static ServiceRegistry sInstance = new ServiceRegistry();

	private ServiceRegistry() {}

	public static <T> T getService( Class<T> clazz )
	{
		return sInstance.get( clazz );
	}

	public static <T> boolean hasService( Class<T> clazz )
	{
		return sInstance.has( clazz );
	}

	public static void waitForServiceInitialized( Class<?> clazz )
	{
		sInstance.waitForInitialized( clazz );
	}
	
	public static void waitForServiceInitialized( Class<?> clazz, long timeoutMilliseconds )
	{
		sInstance.waitForInitialized( clazz, timeoutMilliseconds );
	}

	public static void waitForRegistryInitialized()
	{
		try
		{
			sInstance.waitForInitialized();
		}
		catch( InterruptedException e )
		{
			// Turns the checked interruption into the unchecked ConfigException, as the
			// per-service waits already do.
			throw new ConfigException( "Thread interrupted while waiting for init", e );
		}
	}

	public static boolean isRegistryInitialized()
	{
		return sInstance.isInitialized();
	}

	/*package*/
	static ServiceRegistry getInstance()
	{
		// Package-private, so outside code reaches the mutable instance only through
		// MutableServiceRegistryHelper.
		return sInstance;
	}
}
