/*
 * Adds a marker from AIR: the first argument is an integer id and the second an object whose
 * title, visible, latitude and longitude properties are read, then the map fragment's addMarker
 * places the marker and its id is returned.
 */
package com.elsarix.extension.nativemaps.functions.mapview.overlays;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.nativemaps.NativeMapsContext;
import com.elsarix.extension.nativemaps.utils.Errors;
import com.google.android.gms.maps.model.LatLng;

public class AddMarkerFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
		FREObject		returnValue = null;

		try
		{
            int id = -1;
            LatLng position = null;
            String title = null;
            boolean visible = false;
            // Set only after every read has succeeded.
            boolean parsed = false;

            // Any failure reading the arguments leaves parsed false, and nothing reaches the map.
            try {
                id = args[0].getAsInt();

                FREObject freMarker = args[1];

                title = freMarker.getProperty("title").getAsString();
                visible = freMarker.getProperty("visible").getAsBool();

                double lat = freMarker.getProperty("latitude").getAsDouble();
                double lon = freMarker.getProperty("longitude").getAsDouble();
                position = new LatLng(lat, lon);
                parsed = true;
            } catch (Exception e) {
            }


            // For example, id 4 with latitude 51.5 and longitude -0.1 returns 4, and a read that
            // throws returns -1. addMarker runs outside the inner try, so its failures, such as a
            // map not yet ready, reach the outer catch: the call returns null and an
            // extension:error status event is sent when NativeMaps.context is set.
            if (parsed)
			    returnValue = FREObject.newObject(((NativeMapsContext)context).controller().getMapFragment().addMarker(id, position, title, visible));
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
