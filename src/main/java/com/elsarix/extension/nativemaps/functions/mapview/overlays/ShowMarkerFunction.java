/*
 * Native function that shows or hides a marker. args[0] is the integer marker id and args[1] a
 * boolean flag, and both are handed to showMarker on the map fragment. If either argument cannot
 * be read, the call returns false, so a missing args[1] does not fall back to the default of true.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;

public class ShowMarkerFunction implements FREFunction 
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject		returnValue = null;
		
		int	markerId = -1;
		boolean show = true;
		boolean parsed = false;
		try 
		{
			markerId = args[0].getAsInt();
			show = args[1].getAsBool();
			parsed = true;
		}
		catch (Exception e) { }
		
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
			((NativeMapsContext)context).controller().getMapFragment().showMarker(markerId, show);
			// True is returned for hiding as well as showing, so show = false still yields true.
			returnValue = FREObject.newObject(true);
		}
		catch (Exception e) 
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
	}

}
