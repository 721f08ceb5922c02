/*
 * Gives the AIR runtime a table of nine map functions by name and holds the one controller they
 * share. The functions reach the map through controller(), which builds a NativeMapsController,
 * and with it its NativeMapFragment, the first time it is asked, and returns that same instance
 * after that.
 */
package com.elsarix.extension.nativemaps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.nativemaps.controller.NativeMapsController;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.AddCircleOverlayFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.AddMarkerFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.ClearMapFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.GetMarkerScreenPositionFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.HideInfoWindowFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.RemoveCircleOverlayFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.RemoveMarkerFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.ShowInfoWindowFunction;
import com.elsarix.extension.nativemaps.functions.mapview.overlays.ShowMarkerFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * FRE context that exposes the map functions by name.
 */
public class NativeMapsContext extends FREContext
{

	/**
	 * Releases nothing; the controller and its fragment stay referenced by this context.
	 */
	@Override
	public void dispose()
	{
	}


	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each call builds a fresh map with fresh function objects; the keys are the names the AIR
		// side calls the functions by.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put( "addCircleOverlay", new AddCircleOverlayFunction() );
		functionMap.put( "removeCircleOverlay", new RemoveCircleOverlayFunction() );

		functionMap.put( "addMarker", new AddMarkerFunction() );
		functionMap.put( "showMarker", new ShowMarkerFunction() );
		functionMap.put( "removeMarker", new RemoveMarkerFunction() );

		functionMap.put( "showInfoWindow", new ShowInfoWindowFunction() );
		functionMap.put( "hideInfoWindow", new HideInfoWindowFunction() );

		functionMap.put( "getMarkerScreenPosition", new GetMarkerScreenPositionFunction() );
		functionMap.put( "clearMap", new ClearMapFunction() );

		return functionMap;
	}


	/**
	 * Null until controller() first runs, and dispose does not reset it.
	 */
	private NativeMapsController _controller = null;

	/**
	 * The controller, and with it the map, is created on the first function call.
	 */
	public NativeMapsController controller()
	{
		if (_controller == null)
		{
			_controller = new NativeMapsController();
		}
		return _controller;
	}

}
