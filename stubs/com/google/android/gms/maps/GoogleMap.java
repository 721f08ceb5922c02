// Stand-in for Google Maps' GoogleMap: keeps the markers and circles on the map and renders nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap
{
    private final List<Object> _overlays = new CopyOnWriteArrayList<>();
    private final Projection _projection = new Projection();

    GoogleMap()
    {
    }

    public Marker addMarker( MarkerOptions options )
    {
        Marker marker = new Marker( _overlays, options );
        _overlays.add( marker );
        return marker;
    }

    public Circle addCircle( CircleOptions options )
    {
        Circle circle = new Circle( _overlays, options );
        _overlays.add( circle );
        return circle;
    }

    public void clear()
    {
        _overlays.clear();
    }

    /**
     * The same fixed projection is always returned here, whereas Google Maps returns a snapshot of
     * the current camera's projection.
     */
    public Projection getProjection()
    {
        return _projection;
    }
}
