// Stand-in for the Firestore SDK's Filter: a condition on one field, or an and / or of filters.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class Filter
{
    private final FieldPath _field;
    private final String _operator;
    private final Object _value;
    /** The parts of an "and" or "or"; null for a field filter. */
    private final List<Filter> _filters;

    Filter( FieldPath field, String operator, Object value )
    {
        _field = field;
        _operator = operator;
        _value = value;
        _filters = null;
    }

    private Filter( String operator, Filter[] filters )
    {
        _field = null;
        _operator = operator;
        _value = null;
        _filters = Arrays.asList( filters );
    }

    public static Filter and( Filter... filters )
    {
        return new Filter( "and", filters );
    }

    public static Filter or( Filter... filters )
    {
        return new Filter( "or", filters );
    }

    public static Filter equalTo( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), "==", value );
    }

    public static Filter notEqualTo( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), "!=", value );
    }

    public static Filter greaterThan( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), ">", value );
    }

    public static Filter greaterThanOrEqualTo( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), ">=", value );
    }

    public static Filter lessThan( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), "<", value );
    }

    public static Filter lessThanOrEqualTo( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), "<=", value );
    }

    public static Filter arrayContains( String field, Object value )
    {
        return new Filter( FieldPath.fromDotted( field ), "array-contains", value );
    }

    /**
     * No list is checked here, but Firestore rejects an empty list for array-contains-any, in and
     * not-in and caps the list's length. In this stub an empty in list matches nothing, and an
     * empty not-in list matches every document that has the field.
     */
    public static Filter arrayContainsAny( String field, List<? extends Object> values )
    {
        return new Filter( FieldPath.fromDotted( field ), "array-contains-any", values );
    }

    public static Filter inArray( String field, List<? extends Object> values )
    {
        return new Filter( FieldPath.fromDotted( field ), "in", values );
    }

    public static Filter notInArray( String field, List<? extends Object> values )
    {
        return new Filter( FieldPath.fromDotted( field ), "not-in", values );
    }

    /** A document without the field matches no field filter. Ranges match values of one kind. */
    boolean matches( DocumentSnapshot document )
    {
        if (_filters != null)
        {
            boolean and = _operator.equals( "and" );
            for (Filter filter : _filters)
            {
                if (filter.matches( document ) != and) return !and;
            }
            return and;
        }

        Object value = document.value( _field );
        if (value == Values.MISSING) return false;
        int order = Values.compare( value, _value );
        boolean sameKind = Values.rank( value ) == Values.rank( _value );
        switch (_operator)
        {
            case "==": return order == 0;
            case "!=": return order != 0;
            case ">": return sameKind && order > 0;
            case ">=": return sameKind && order >= 0;
            case "<": return sameKind && order < 0;
            case "<=": return sameKind && order <= 0;
            case "array-contains": return value instanceof List && contains( (List<?>) value, _value );
            case "array-contains-any":
                for (Object item : (List<?>) _value)
                {
                    if (value instanceof List && contains( (List<?>) value, item )) return true;
                }
                return false;
            case "in": return contains( (List<?>) _value, value );
            default: return !contains( (List<?>) _value, value );
        }
    }

    private static boolean contains( List<?> list, Object value )
    {
        for (Object item : list)
        {
            if (Values.compare( item, value ) == 0) return true;
        }
        return false;
    }
}
