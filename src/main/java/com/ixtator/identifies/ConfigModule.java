/*
 * Callback through which init lets each module register its services.
 */
package com.ixtator.identifies;

import android.content.Context;

public interface ConfigModule
{
	void configure( Context context, AbstractServiceRegistry registry );
}
