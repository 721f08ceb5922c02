import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreExtension;
import com.elsarix.extension.nativemaps.NativeMapsExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the AIR runtime's part for both extensions: starts each one, calls its functions by name
 * with FREObject arguments, and prints each answer and status event.
 * Run with: mvn -q test -Dtest=ExtensionsExample
 */
@RunWith( RobolectricTestRunner.class )
public class ExtensionsExample
{
    private FREContext context;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private void start( FREExtension extension )
    {
        extension.initialize();
        context = extension.createContext( "" );
        context.statusEventListener = ( code, level ) -> events.add( code + " " + level );
    }

    private FREObject call( String name, Object... args ) throws Exception
    {
        FREObject[] freArgs = new FREObject[ args.length ];
        for (int i = 0; i < args.length; i++)
        {
            if (args[ i ] instanceof String) freArgs[ i ] = FREObject.newObject( (String) args[ i ] );
            else if (args[ i ] instanceof Integer) freArgs[ i ] = FREObject.newObject( (Integer) args[ i ] );
            else if (args[ i ] instanceof Boolean) freArgs[ i ] = FREObject.newObject( (Boolean) args[ i ] );
            else freArgs[ i ] = (FREObject) args[ i ];
        }
        return context.getFunctions().get( name ).call( context, freArgs );
    }

    private String string( String name, Object... args ) throws Exception
    {
        String answer = call( name, args ).getAsString();
        System.out.println( name + " -> " + answer );
        return answer;
    }

    /** Prints the events up to the first with this code, which is returned. */
    private String await( String code ) throws Exception
    {
        String event;
        do
        {
            event = events.poll( 5, TimeUnit.SECONDS );
            System.out.println( "  event: " + event );
        }
        while (event != null && !event.startsWith( code + " " ));
        return event;
    }

    private static FREObject object( Object... properties ) throws Exception
    {
        FREObject object = FREObject.newObject( "Object", null );
        for (int i = 0; i < properties.length; i += 2)
        {
            Object value = properties[ i + 1 ];
            object.setProperty( (String) properties[ i ], value instanceof String ? FREObject.newObject( (String) value )
                    : value instanceof Boolean ? FREObject.newObject( (Boolean) value ) : FREObject.newObject( ((Number) value).doubleValue() ) );
        }
        return object;
    }

    @Test
    public void nativeMaps() throws Exception
    {
        start( new NativeMapsExtension() );
        System.out.println( "addMarker -> " + call( "addMarker", 1, object( "latitude", 41.88, "longitude", -87.63, "title", "Clark/Lake", "visible", true ) ).getAsInt() );
        System.out.println( "addMarker -> " + call( "addMarker", 2, object( "latitude", 0.0, "longitude", 0.0, "title", "Null Island", "visible", true ) ).getAsInt() );
        FREObject circle = object( "latitude", 41.88, "longitude", -87.63, "radius", 400.0, "strokeWidth", 2.0, "zIndex", 0.0, "visible", true );
        circle.setProperty( "strokeColour", FREObject.newObject( 0xff0000ff ) );
        circle.setProperty( "fillColour", FREObject.newObject( 0x400000ff ) );
        System.out.println( "addCircleOverlay -> " + call( "addCircleOverlay", 3, circle ).getAsInt() );
        for (int id = 1; id <= 2; id++)
        {
            FREObject point = call( "getMarkerScreenPosition", id );
            System.out.println( "getMarkerScreenPosition " + id + " -> x " + point.getProperty( "x" ).getAsInt() + ", y " + point.getProperty( "y" ).getAsInt() );
        }
        System.out.println( "showInfoWindow -> " + call( "showInfoWindow", 1 ).getAsBool() );
        System.out.println( "hideInfoWindow -> " + call( "hideInfoWindow", 1 ).getAsBool() );
        System.out.println( "removeMarker -> " + call( "removeMarker", 2 ).getAsBool() );
        System.out.println( "getMarkerScreenPosition 2 -> " + call( "getMarkerScreenPosition", 2 ) );
        await( "extension:error" );
        System.out.println( "clearMap -> " + call( "clearMap" ).getAsBool() );
    }

    @Test
    public void firestore() throws Exception
    {
        start( new FirestoreExtension() );
        String stations = string( "collection", "stations" );
        string( "collection_add", stations, "{\"name\":\"Clark/Lake\",\"riders\":12000}" );
        String clark = new org.json.JSONObject( await( "add:success" ).substring( 12 ) ).getString( "documentIdentifier" );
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

        string( "transaction_runTransaction" );
        string( "transaction_getDocument", clark );
        await( "transaction:get:success" );
        string( "transaction_update", clark, "{\"riders\":13000}" );
        call( "transaction_finish" );
        await( "transaction:success" );

        String batch = string( "writebatch_batch" );
        string( "writebatch_setDocument", batch, string( "document", "stations/belmont" ), "{\"name\":\"Belmont\",\"riders\":8000}" );
        string( "writebatch_commit", batch );
        await( "commit:success" );

        string( "query_query", stations, "server", "{\"options\":[{\"type\":\"whereGreaterThan\",\"field\":\"riders\",\"value\":6000}]}" );
        await( "query:success" );
    }
}
