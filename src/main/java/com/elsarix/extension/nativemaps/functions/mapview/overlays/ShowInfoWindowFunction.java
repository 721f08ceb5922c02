/*
 * Native function that opens the info window of the marker whose integer id is in args[0]. It uses
 * the same showInfoWindow call that HideInfoWindowFunction makes with false. It returns false for
 * an unreadable id, true once the call returns, and null after an exception in the call.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;

public class ShowInfoWindowFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject		returnValue = null;

		int	markerId = -1;
		boolean parsed = false;
		try 
		{
			markerId = args[0].getAsInt();
			parsed = true;
		}
		catch (Exception e) { }
		
		// The -1 default is never passed on, because the call is reached only after a successful
		// read.
		if (!parsed)
		{
			try 
			{ 
				returnValue = FREObject.newObject(false);
			} 
			catch (Exception e) { }
			return returnValue;
		}
		
		try 
		{
			((NativeMapsContext)context).controller().getMapFragment().showInfoWindow(markerId, true);
			returnValue = FREObject.newObject(true);
		}
		catch (Exception e)
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
	}
}
