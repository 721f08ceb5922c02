// Part of the Firestore stand-in: reads, writes and orders field values as Firestore does. Values
// order by kind first (null, booleans, numbers of any Java type, strings, lists, maps), then within
// the kind.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values
{
    /** What get gives for a field the data does not have. */
    static final Object MISSING = new Object();

    static Object get( Map<String, Object> data, FieldPath field )
    {
        Object value = data;
        for (String segment : field.segments)
        {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey( segment )) return MISSING;
            value = ((Map<?, ?>) value).get( segment );
        }
        return value;
    }

    /** Sets the field, making the maps on its way that are missing. */
    @SuppressWarnings( "unchecked" )
    static void set( Map<String, Object> data, FieldPath field, Object value )
    {
        int last = field.segments.size() - 1;
        for (String segment : field.segments.subList( 0, last ))
        {
            Object child = data.get( segment );
            if (!(child instanceof Map))
            {
                child = new HashMap<String, Object>();
                data.put( segment, child );
            }
            data = (Map<String, Object>) child;
        }
        data.put( field.segments.get( last ), copy( value ) );
    }

    /** Nested maps merge field by field; every other value replaces the target's. */
    @SuppressWarnings( "unchecked" )
    static void merge( Map<String, Object> target, Map<String, Object> source )
    {
        for (Map.Entry<String, Object> entry : source.entrySet())
        {
            Object old = target.get( entry.getKey() );
            if (old instanceof Map && entry.getValue() instanceof Map)
            {
                merge( (Map<String, Object>) old, (Map<String, Object>) entry.getValue() );
            }
            else
            {
                target.put( entry.getKey(), copy( entry.getValue() ) );
            }
        }
    }

    /** A deep copy of maps and lists, so stored documents never share them with a caller. */
    static Object copy( Object value )
    {
        if (value instanceof Map)
        {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                copy.put( (String) entry.getKey(), copy( entry.getValue() ) );
            }
            return copy;
        }
        if (value instanceof List)
        {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value)
            {
                copy.add( copy( item ) );
            }
            return copy;
        }
        return value;
    }

    static int rank( Object value )
    {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }

    static int compare( Object a, Object b )
    {
        int order = Integer.compare( rank( a ), rank( b ) );
        if (order != 0 || a == null) return order;
        if (a instanceof Boolean) return ((Boolean) a).compareTo( (Boolean) b );
        if (a instanceof Number) return Double.compare( ((Number) a).doubleValue(), ((Number) b).doubleValue() );
        if (a instanceof String) return ((String) a).compareTo( (String) b );
        if (a instanceof List)
        {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            for (int i = 0; i < Math.min( x.size(), y.size() ); i++)
            {
                int c = compare( x.get( i ), y.get( i ) );
                if (c != 0) return c;
            }
            return Integer.compare( x.size(), y.size() );
        }
        return compare( entries( (Map<?, ?>) a ), entries( (Map<?, ?>) b ) );
    }

    /** A map's keys and values in key order, to compare maps as lists. */
    private static List<Object> entries( Map<?, ?> map )
    {
        List<Object> entries = new ArrayList<>();
        for (Map.Entry<?, ?> entry : new TreeMap<>( map ).entrySet())
        {
            entries.add( entry.getKey() );
            entries.add( entry.getValue() );
        }
        return entries;
    }
}
