package com.elsarix.extension.nativemaps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NativeMapsExtension implements FREExtension
{
	/**
	 * Callback for starting extension
	 */
	@Override
	public void initialize()
	{
	}


	@Override
	public FREContext createContext( String type )
	{
		// Each new context replaces the static reference.
		NativeMaps.context = new NativeMapsContext();
		return NativeMaps.context;
	}


	@Override
	public void dispose()
	{
		NativeMaps.context = null;
	}


}
