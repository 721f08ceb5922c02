// Stand-in for the AIR runtime's FREObject: holds a String, Integer, Double, Boolean or, for
// "Object", a map of properties.
package com.adobe.fre;

import java.util.HashMap;

public class FREObject
{
    private final Object _value;

    private FREObject( Object value )
    {
        _value = value;
    }

    public static FREObject newObject( String value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public static FREObject newObject( int value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public static FREObject newObject( double value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    public static FREObject newObject( boolean value ) throws FREWrongThreadException
    {
        return new FREObject( value );
    }

    /** Only the plain "Object" class exists here; its constructor arguments are ignored. */
    public static FREObject newObject( String className, FREObject[] args ) throws FRETypeMismatchException, FREWrongThreadException
    {
        if (!"Object".equals( className )) throw new FRETypeMismatchException( "No class " + className );
        return new FREObject( new HashMap<String, FREObject>() );
    }

    public String getAsString() throws FRETypeMismatchException, FREWrongThreadException
    {
        return as( String.class );
    }

    public int getAsInt() throws FRETypeMismatchException, FREWrongThreadException
    {
        return as( Integer.class );
    }

    public double getAsDouble() throws FRETypeMismatchException, FREWrongThreadException
    {
        // An ActionScript int is a Number too.
        return _value instanceof Integer ? (Integer) _value : as( Double.class );
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREWrongThreadException
    {
        return as( Boolean.class );
    }

    /** A property that was never set reads as null, as undefined does in ActionScript. */
    public FREObject getProperty( String name ) throws FRETypeMismatchException, FREWrongThreadException
    {
        return properties().get( name );
    }

    public void setProperty( String name, FREObject value ) throws FRETypeMismatchException, FREWrongThreadException
    {
        properties().put( name, value );
    }

    @SuppressWarnings( "unchecked" )
    private HashMap<String, FREObject> properties() throws FRETypeMismatchException
    {
        return as( HashMap.class );
    }

    private <T> T as( Class<T> type ) throws FRETypeMismatchException
    {
        if (!type.isInstance( _value )) throw new FRETypeMismatchException( "Not a " + type.getSimpleName() + ": " + _value );
        return type.cast( _value );
    }
}
