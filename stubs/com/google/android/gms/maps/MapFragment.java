// Stand-in for Google Maps' MapFragment: nothing is drawn; the map is ready at once.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment
{
    private final GoogleMap _map = new GoogleMap();

    public void getMapAsync( OnMapReadyCallback callback )
    {
        callback.onMapReady( _map );
    }
}
