/*
 * Wraps a Google Maps fragment and tracks the markers and circles it adds in two HashMaps keyed by
 * integer ids the caller chooses. The constructor asks for the GoogleMap asynchronously and
 * onMapReady stores it; until then _map is null, so adding, projecting and clearing throw
 * NullPointerException. Adding under an id first removes any overlay already held under that id,
 * and clearMap empties both the map and the tables, so the tables and the map hold the same
 * overlays.
 */
package com.elsarix.extension.nativemaps.controller;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Map fragment that keeps the markers and circles it puts on the map under the caller's ids. A
 * call naming an id that is not on the map throws a NullPointerException, except the removals.
 */
public class NativeMapFragment extends MapFragment
		implements OnMapReadyCallback
{

	private GoogleMap _map;
	/**
	 * Keys are the ids passed to the add methods, not the map library's own marker ids; only
	 * overlays added through this class appear here.
	 */
	private Map<Integer, Marker> _markers = new HashMap<>();
	private Map<Integer, Circle> _circles = new HashMap<>();


	public NativeMapFragment()
	{
		getMapAsync( this );
	}


	@Override
	public void onMapReady( GoogleMap map )
	{
		_map = map;
	}


	public int addMarker( int id, LatLng position, String title, boolean visible )
	{
		// A marker added again under the same id replaces the earlier one.
		removeMarker( id );
		// For example, calling addMarker(7, ...) twice leaves one marker under 7: the first is
		// taken off the map and out of the table before the second is put.
		_markers.put( id, _map.addMarker( new MarkerOptions().position( position ).title( title ).visible( visible ) ) );
		return id;
	}


	public void removeMarker( int id )
	{
		Marker marker = _markers.remove( id );
		if (marker != null)
		{
			marker.remove();
		}
	}


	public void showMarker( int id, boolean show )
	{
		_markers.get( id ).setVisible( show );
	}


	public void showInfoWindow( int id, boolean show )
	{
		Marker marker = _markers.get( id );
		if (show)
		{
			marker.showInfoWindow();
		}
		else
		{
			marker.hideInfoWindow();
		}
	}


	public Point getScreenPositionOfMarker( int id )
	{
		// toScreenLocation gives the marker's pixel position in the map view for the current
		// camera, so the Point changes as the map pans or zooms.
		return _map.getProjection().toScreenLocation( _markers.get( id ).getPosition() );
	}


	public int addCircleOverlay( int id, LatLng centre, float radius, float strokeWidth, int strokeColour, int fillColour, float zIndex, boolean visible )
	{
		removeCircleOverlay( id );
		// radius is in metres and the colours are ARGB ints, as CircleOptions takes them; a circle
		// with a higher zIndex is drawn above ones with a lower value.
		_circles.put( id, _map.addCircle( new CircleOptions().center( centre ).radius( radius ).strokeWidth( strokeWidth )
				.strokeColor( strokeColour ).fillColor( fillColour ).zIndex( zIndex ).visible( visible ) ) );
		return id;
	}


	public void removeCircleOverlay( int id )
	{
		Circle circle = _circles.remove( id );
		if (circle != null)
		{
			circle.remove();
		}
	}


	public void clearMap()
	{
		_map.clear();
		// Emptying the tables as well makes later removals of old ids find nothing and do nothing,
		// and lets those ids be reused.
		_markers.clear();
		_circles.clear();
	}

}
