/*
 * Reports an exception: prints its stack trace when DEBUG_ENABLED is true, then sends
 * extension:error with its message, or "unknown" for null, to NativeMaps.context if one is set,
 * swallowing any failure while reporting.
 */
package com.elsarix.extension.nativemaps.utils;

import com.adobe.fre.FREContext;
import com.elsarix.extension.nativemaps.NativeMaps;

public class Errors
{
	public static Boolean DEBUG_ENABLED = true;


	static public void handleException( Throwable e )
	{
		try
		{
			if (Errors.DEBUG_ENABLED && e != null)
			{
				e.printStackTrace();
			}

			FREContext context = NativeMaps.context;
			if (context != null)
			{
				context.dispatchStatusEventAsync( "extension:error", e == null ? "unknown" : e.getMessage() );
			}
		}
		catch (Throwable e2) { }
	}

}
