// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    /**
     * These fields are read directly here; Google Maps exposes getters instead.
     */
    LatLng position;
    String title;
    boolean visible = true;

    public MarkerOptions position( LatLng position )
    {
        this.position = position;
        return this;
    }

    public MarkerOptions title( String title )
    {
        this.title = title;
        return this;
    }

    public MarkerOptions visible( boolean visible )
    {
        this.visible = visible;
        return this;
    }
}
