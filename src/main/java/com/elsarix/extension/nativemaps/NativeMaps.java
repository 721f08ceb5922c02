/*
 * Holds identifying constants for the maps extension and a static slot for its native context.
 */
package com.elsarix.extension.nativemaps;

import com.adobe.fre.FREContext;

public class NativeMaps
{
	public static final String ID 			= "com.elsarix.Maps";
	public static final String IMPLEMENTATION = "Android";
	public static final String VERSION 		= "3.1";
	
	/**
	 * Static, so a single slot is shared process-wide; it is null until some code assigns it.
	 */
	public static FREContext context;

}
