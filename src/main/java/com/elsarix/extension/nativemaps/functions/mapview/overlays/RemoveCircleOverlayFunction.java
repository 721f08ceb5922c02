/*
 * Native function that removes the circle overlay with the integer id in args[0]. Parsing and
 * calling sit in separate try blocks. A bad argument therefore yields false quietly, while a
 * failure inside removeCircleOverlay goes to Errors.handleException and leaves the result null.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;

public class RemoveCircleOverlayFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject		returnValue = null;

		int	circleId= -1;
		boolean parsed = false;
		try 
		{
			circleId = args[0].getAsInt();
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
			((NativeMapsContext)context).controller().getMapFragment().removeCircleOverlay(circleId);
			// True is returned whenever removeCircleOverlay does not throw, whatever id was given.
			returnValue = FREObject.newObject(true);
		}
		catch (Exception e)
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
	}
}
