/*
 * Drives the Maps and Firestore extensions through Host and prints a trace instead of asserting
 * anything. call and string print each function name with its answer. await drains the host's
 * event queue, printing every event, until one with the wanted code arrives or five seconds pass
 * with none. Identifiers returned by one call, such as a collection, document or batch, are passed
 * as arguments to later calls.
 */
import com.adobe.fre.FREObject;
import com.elsarix.extension.Host;
import com.elsarix.extension.firebase.firestore.FirestoreExtension;
import com.elsarix.extension.nativemaps.NativeMapsExtension;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static com.elsarix.extension.Host.object;

/**
 * Plays the AIR runtime's part for both extensions (through the tests' Host): starts each one,
 * calls its functions by name with FREObject arguments, and prints each answer and status event.
 * Run with: mvn -q test -Dtest=ExtensionsExample
 */
@RunWith( RobolectricTestRunner.class )
public class ExtensionsExample
{
    private Host host;

    /**
     * Prints the name with no line break, so the caller finishes the line with whatever it reads
     * from the answer.
     */
    private FREObject call( String name, Object... args ) throws Exception
    {
        FREObject answer = host.call( name, args );
        System.out.print( name + " -> " );
        return answer;
    }

    private String string( String name, Object... args ) throws Exception
    {
        String answer = call( name, args ).getAsString();
        System.out.println( answer );
        return answer;
    }

    /** Prints the events up to the first with this code, whose level is returned. */
    private String await( String code ) throws Exception
    {
        String[] event;
        do
        {
            // Events whose code differs are printed and dropped, so they cannot be awaited
            // afterwards. A null from poll means five seconds passed with no event, and it ends
            // the loop.
            event = host.events.poll( 5, TimeUnit.SECONDS );
            System.out.println( event == null ? "  no event" : "  event " + event[ 0 ] + ": " + event[ 1 ] );
        }
        while (event != null && !event[ 0 ].equals( code ));
        // Returns null on timeout, and otherwise the level string of the matching event.
        return event == null ? null : event[ 1 ];
    }

    @Test
    public void nativeMaps() throws Exception
    {
        host = new Host( new NativeMapsExtension() );
        // The first argument is the id that later calls use: markers 1 and 2, and circle 3.
        System.out.println( call( "addMarker", 1, object( "latitude", 41.88, "longitude", -87.63, "title", "Clark/Lake", "visible", true ) ).getAsInt() );
        System.out.println( call( "addMarker", 2, object( "latitude", 0, "longitude", 0, "title", "Null Island", "visible", true ) ).getAsInt() );
        FREObject circle = object( "latitude", 41.88, "longitude", -87.63, "radius", 400, "strokeWidth", 2, "zIndex", 0, "visible", true );
        circle.setProperty( "strokeColour", FREObject.newObject( 0xff0000ff ) );
        circle.setProperty( "fillColour", FREObject.newObject( 0x400000ff ) );
        System.out.println( call( "addCircleOverlay", 3, circle ).getAsInt() );
        for (int id = 1; id <= 2; id++)
        {
            FREObject point = call( "getMarkerScreenPosition", id );
            System.out.println( "x " + point.getProperty( "x" ).getAsInt() + ", y " + point.getProperty( "y" ).getAsInt() );
        }
        System.out.println( call( "showInfoWindow", 1 ).getAsBool() );
        System.out.println( call( "hideInfoWindow", 1 ).getAsBool() );
        System.out.println( call( "removeMarker", 2 ).getAsBool() );
        // Marker 2 was removed on the line above. This answer is printed as an object rather than
        // read as a point, and the test then waits for an extension:error event.
        System.out.println( call( "getMarkerScreenPosition", 2 ) );
        await( "extension:error" );
        System.out.println( call( "clearMap" ).getAsBool() );
    }

    @Test
    public void firestore() throws Exception
    {
        host = new Host( new FirestoreExtension() );
        String stations = string( "collection", "stations" );
        string( "collection_add", stations, "{\"name\":\"Clark/Lake\",\"riders\":12000}" );
        // The add:success level is JSON whose documentIdentifier names the new document. It is
        // kept as clark for the get, update and transaction steps below.
        String clark = new JSONObject( await( "add:success" ) ).getString( "documentIdentifier" );
        string( "collection_add", stations, "{\"name\":\"Howard\",\"riders\":5000}" );
        await( "add:success" );

        string( "query_query", stations, null, "{\"options\":[{\"type\":\"orderBy\",\"field\":\"riders\",\"direction\":0}]}" );
        await( "query:success" );

        string( "document_get", clark, null );
        await( "get:success" );
        string( "document_update", clark, "{\"riders\":12500}" );
        await( "update:success" );
        string( "document_get", clark, null );
        await( "get:success" );

        // The transaction steps run in call order: a read, then an update, then finish, which lets
        // it commit.
        string( "transaction_runTransaction" );
        string( "transaction_getDocument", clark );
        await( "transaction:get:success" );
        string( "transaction_update", clark, "{\"riders\":13000}" );
        System.out.println( call( "transaction_finish" ) );
        await( "transaction:success" );

        String batch = string( "writebatch_batch" );
        // The inner document call is evaluated first, so its trace line prints before the one for
        // writebatch_setDocument. Its answer is the document identifier the batch writes to.
        string( "writebatch_setDocument", batch, string( "document", "stations/belmont" ), "{\"name\":\"Belmont\",\"riders\":8000}" );
        string( "writebatch_commit", batch );
        await( "commit:success" );

        string( "query_query", stations, "server", "{\"options\":[{\"type\":\"whereGreaterThan\",\"field\":\"riders\",\"value\":6000}]}" );
        await( "query:success" );
    }
}
