/*
 * Native function that looks up a marker's screen position by the integer id in args[0] and
 * returns it as a plain object with x and y properties.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import android.graphics.Point;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;

public class GetMarkerScreenPositionFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject		returnValue = null;
		
		try 
		{
			// If getScreenPositionOfMarker returns null, reading p.x throws, the handler runs and
			// the result stays null.
			Point p = ((NativeMapsContext)context).controller().getMapFragment().getScreenPositionOfMarker(args[0].getAsInt());

			// A generic Object is built first so the coordinates can be set as properties, e.g.
			// {x: 120, y: 45}.
			returnValue = FREObject.newObject("Object", null);
			returnValue.setProperty("x", FREObject.newObject(p.x));
			returnValue.setProperty("y", FREObject.newObject(p.y));
		}
		catch (Exception e) 
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
    }
}
