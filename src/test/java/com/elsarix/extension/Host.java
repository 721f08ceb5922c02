package com.elsarix.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Plays the AIR runtime for a test: starts an extension, calls its context's functions by name
 * and collects the status events the context sends.
 */
public class Host
{
    public final FREExtension extension;
    public final FREContext context;
    public final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();

    public Host( FREExtension extension )
    {
        this.extension = extension;
        extension.initialize();
        context = extension.createContext( "" );
        context.statusEventListener = ( code, level ) -> events.add( new String[] { code, level } );
    }

    /** Strings, Integers, Doubles and Booleans become FREObjects; null stays null. */
    public FREObject call( String name, Object... args ) throws Exception
    {
        FREObject[] freArgs = new FREObject[ args.length ];
        for (int i = 0; i < args.length; i++)
        {
            Object arg = args[ i ];
            if (arg instanceof String) freArgs[ i ] = FREObject.newObject( (String) arg );
            else if (arg instanceof Integer) freArgs[ i ] = FREObject.newObject( (Integer) arg );
            else if (arg instanceof Double) freArgs[ i ] = FREObject.newObject( (Double) arg );
            else if (arg instanceof Boolean) freArgs[ i ] = FREObject.newObject( (Boolean) arg );
            else freArgs[ i ] = (FREObject) arg;
        }
        return context.getFunctions().get( name ).call( context, freArgs );
    }

    /** An ActionScript Object: Strings and Booleans as they are, other numbers as Numbers. */
    public static FREObject object( Object... properties ) throws Exception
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

    public String string( String name, Object... args ) throws Exception
    {
        return call( name, args ).getAsString();
    }

    /** The next status event, which must have this code; its level parsed. */
    public JSONObject next( String code ) throws Exception
    {
        String[] event = events.poll( 5, TimeUnit.SECONDS );
        assertNotNull( "no event, waiting for " + code, event );
        assertEquals( event[ 1 ], code, event[ 0 ] );
        return event[ 1 ].startsWith( "{" ) ? new JSONObject( event[ 1 ] ) : null;
    }
}
