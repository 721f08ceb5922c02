// Stand-in for Google Maps' Projection: a fixed equirectangular view of the whole world on a
// 1024 x 512 pixel screen, longitude -180 at x 0 and latitude 90 at y 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection
{
    Projection()
    {
    }

    public Point toScreenLocation( LatLng location )
    {
        return new Point( (int) Math.round( (location.longitude + 180) * 1024 / 360 ),
                          (int) Math.round( (90 - location.latitude) * 512 / 180 ) );
    }
}
