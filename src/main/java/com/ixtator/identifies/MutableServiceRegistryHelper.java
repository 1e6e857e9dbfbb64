/*
 * Public route to the singleton registry from outside its package.
 */
package com.ixtator.identifies;

public class MutableServiceRegistryHelper
{
	private MutableServiceRegistryHelper() {}
	public static ServiceRegistry getMutableRegistry()
	{
		return ServiceRegistry.getInstance();
	}
}
