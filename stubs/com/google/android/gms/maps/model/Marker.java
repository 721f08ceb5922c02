// Stand-in for Google Maps' Marker: keeps its options and whether its info window shows.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker
{
    private final List<Object> _map;
    private final MarkerOptions _options;
    private boolean _infoWindowShown;

    public Marker( List<Object> map, MarkerOptions options )
    {
        _map = map;
        _options = options;
    }

    public LatLng getPosition()
    {
        return _options.position;
    }

    /**
     * This writes into the given MarkerOptions, which Google Maps' Marker leaves unchanged.
     */
    public void setVisible( boolean visible )
    {
        _options.visible = visible;
    }

    public void showInfoWindow()
    {
        _infoWindowShown = true;
    }

    public void hideInfoWindow()
    {
        _infoWindowShown = false;
    }

    public void remove()
    {
        _map.remove( this );
    }
}
