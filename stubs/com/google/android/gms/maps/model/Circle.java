// Stand-in for Google Maps' Circle: keeps its options until it is removed from the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle
{
    private final List<Object> _map;
    private final CircleOptions _options;

    public Circle( List<Object> map, CircleOptions options )
    {
        _map = map;
        _options = options;
    }

    public void remove()
    {
        _map.remove( this );
    }
}
