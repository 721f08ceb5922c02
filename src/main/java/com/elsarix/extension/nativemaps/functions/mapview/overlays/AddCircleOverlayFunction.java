/*
 * Native function that adds a circle overlay to the map fragment. args[0] is an integer id, and
 * args[1] is an object whose properties give the colours, radius, stroke width, z-index,
 * visibility and centre coordinates. If any of these cannot be read, the call returns -1 without
 * touching the map. Otherwise it returns whatever addCircleOverlay returns.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;
import com.google.android.gms.maps.model.LatLng;

public class AddCircleOverlayFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject		returnValue = null;
		
		try
		{
            // These defaults are never passed on, since the map call happens only after every
            // property has been read.
            int id = -1;

            LatLng centre = new LatLng(0.0, 0.0);
            float radius = 1f;
            int fillColour = 0xff000000;
            int strokeColour = 0xff000000;
            float strokeWidth = 10;
            float zIndex = 0.0f;
            boolean visible = false;
            boolean parsed = false;

            // A missing property or a wrong type throws here, and the empty catch turns that into
            // parsed == false instead of an error report.
            try {
                id = args[0].getAsInt();

                FREObject freOverlay = args[1];

                strokeColour = freOverlay.getProperty("strokeColour").getAsInt();
                fillColour = freOverlay.getProperty("fillColour").getAsInt();
                // Radius, stroke width and z-index arrive as doubles and are narrowed to float.
                radius = (float)freOverlay.getProperty("radius").getAsDouble();
                strokeWidth = (float)freOverlay.getProperty("strokeWidth").getAsDouble();
                zIndex = (float)freOverlay.getProperty("zIndex").getAsDouble();
                visible = freOverlay.getProperty("visible").getAsBool();

                double lat = freOverlay.getProperty("latitude").getAsDouble();
                double lon = freOverlay.getProperty("longitude").getAsDouble();
                centre = new LatLng(lat, lon);
                parsed = true;
            } catch (Exception e) {
            }


            if (parsed)
			    returnValue = FREObject.newObject(((NativeMapsContext)context).controller().getMapFragment().addCircleOverlay(id, centre, radius, strokeWidth, strokeColour, fillColour, zIndex, visible));
            else
                returnValue = FREObject.newObject(-1);
                
		}
		catch (Exception e) 
		{ 
			Errors.handleException(e);
		}
		
		return returnValue;
    }
}
