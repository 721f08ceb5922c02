/*
 * Native function that clears the map through the context's map fragment and returns true. If the
 * cast or the clear call throws, the error goes to Errors.handleException and the caller receives
 * null.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;

public class ClearMapFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject		returnValue = null;
		
		try
		{
			((NativeMapsContext)context).controller().getMapFragment().clearMap();
			returnValue = FREObject.newObject(true);
		}
		catch (Exception e) 
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
    }
}
