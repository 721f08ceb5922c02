/*
 * Drives the native maps extension through the generic Host, building arguments with Host.object
 * as objects with named properties. Each function answers at once with an id, a boolean, -1 or
 * null. A null answer comes with an extension:error event, while arguments that cannot be read
 * give false or -1 and dispatch nothing.
 */
package com.elsarix.extension.nativemaps;

import com.adobe.fre.FREObject;
import com.elsarix.extension.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elsarix.extension.Host.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith( RobolectricTestRunner.class )
public class NativeMapsExtensionTest
{
    private Host host;

    @Before
    public void start()
    {
        host = new Host( new NativeMapsExtension() );
    }

    private int addMarker( int id, double latitude, double longitude ) throws Exception
    {
        // addMarker answers with the id it was given.
        return host.call( "addMarker", id, object( "latitude", latitude, "longitude", longitude, "title", "m" + id, "visible", true ) ).getAsInt();
    }

    private FREObject position( int id ) throws Exception
    {
        return host.call( "getMarkerScreenPosition", id );
    }

    @Test
    public void circlesAreAddedAndRemoved() throws Exception
    {
        FREObject circle = object( "latitude", 41.9, "longitude", -87.6, "radius", 500.0, "strokeWidth", 2.0, "zIndex", 1.0, "visible", true );
        circle.setProperty( "strokeColour", FREObject.newObject( 0xff0000ff ) );
        circle.setProperty( "fillColour", FREObject.newObject( 0x400000ff ) );

        // The circle is added under the caller's id, 7, which the call echoes back.
        assertEquals( 7, host.call( "addCircleOverlay", 7, circle ).getAsInt() );
        assertTrue( host.call( "removeCircleOverlay", 7 ).getAsBool() );
        assertTrue( host.events.isEmpty() );
    }

    @Test
    public void markersAreAddedShownAndRemoved() throws Exception
    {
        assertEquals( 1, addMarker( 1, 0, 0 ) );
        assertTrue( host.call( "showMarker", 1, false ).getAsBool() );
        assertTrue( host.call( "removeMarker", 1 ).getAsBool() );

        // A removed marker has no screen position; the answer is null plus an extension:error.
        assertNull( position( 1 ) );
        host.next( "extension:error" );
        assertNull( host.call( "showMarker", 1, true ) );
    }

    @Test
    public void infoWindowsShowAndHideOnMarkersOnly() throws Exception
    {
        addMarker( 2, 10, 20 );
        assertTrue( host.call( "showInfoWindow", 2 ).getAsBool() );
        assertTrue( host.call( "hideInfoWindow", 2 ).getAsBool() );
        // Id 3 was never added, so showInfoWindow answers null with an error event.
        assertNull( host.call( "showInfoWindow", 3 ) );
        host.next( "extension:error" );
    }

    @Test
    public void markerScreenPositionIsProjectedFromItsLocation() throws Exception
    {
        addMarker( 4, 0, 0 );
        addMarker( 5, 45, 90 );
        // The expected numbers fit a linear map of longitude onto 1024 pixels and latitude onto
        // 512: for marker 5, x = (90 + 180) / 360 × 1024 = 768 and y = (90 − 45) / 180 × 512 =
        // 128.
        assertEquals( 512, position( 4 ).getProperty( "x" ).getAsInt() );
        assertEquals( 256, position( 4 ).getProperty( "y" ).getAsInt() );
        assertEquals( 768, position( 5 ).getProperty( "x" ).getAsInt() );
        assertEquals( 128, position( 5 ).getProperty( "y" ).getAsInt() );
    }

    @Test
    public void clearMapRemovesEveryMarker() throws Exception
    {
        addMarker( 6, 1, 1 );
        // clearMap answers true, and marker 6 is gone afterwards.
        assertTrue( host.call( "clearMap" ).getAsBool() );
        assertNull( position( 6 ) );
        host.next( "extension:error" );
    }

    @Test
    public void unreadableArgumentsAnswerWithoutTouchingTheMap() throws Exception
    {
        addMarker( 8, 0, 0 );
        for (String name : new String[] { "showMarker", "removeMarker", "showInfoWindow", "hideInfoWindow", "removeCircleOverlay" })
        {
            // "eight" cannot be read as a marker id, so each function answers false instead of
            // failing.
            assertFalse( name, host.call( name, "eight", true ).getAsBool() );
        }
        // An object with only a latitude lacks the other properties, so both adds answer -1.
        assertEquals( -1, host.call( "addCircleOverlay", 9, object( "latitude", 1.0 ) ).getAsInt() );
        assertEquals( -1, host.call( "addMarker", 9, object( "latitude", 1.0 ) ).getAsInt() );
        // Marker 8 is still at its place, which shows the failed calls did not touch the map.
        assertEquals( 512, position( 8 ).getProperty( "x" ).getAsInt() );
        assertTrue( host.events.isEmpty() );
    }
}
