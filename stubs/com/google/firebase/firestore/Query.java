// Stand-in for the Firestore SDK's Query: filters, orderBy clauses, cursors and a limit over one
// collection's documents. Documents order by the orderBy fields, then by id in the direction of
// the last orderBy; a document without an orderBy field is left out.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Each builder call copies the query and changes only the copy, so a query is never altered once
 * made. get and listeners hand the query to FirebaseFirestore, which gives select the collection's
 * documents.
 */
public class Query
{
    public enum Direction
    {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    /** The collection's path. */
    final String path;
    private final List<Filter> _filters = new ArrayList<>();
    private final List<FieldPath> _orderFields = new ArrayList<>();
    private final List<Direction> _directions = new ArrayList<>();
    private long _limit = -1;
    /** Cursor values, matched in turn to the orderBy fields and then the id. */
    private Object[] _start, _end;
    private boolean _startInclusive, _endInclusive;

    Query( FirebaseFirestore firestore, String path )
    {
        this.firestore = firestore;
        this.path = path;
    }

    public Query where( Filter filter )
    {
        Query query = copy();
        query._filters.add( filter );
        return query;
    }

    public Query whereEqualTo( String field, Object value )
    {
        return where( Filter.equalTo( field, value ) );
    }

    public Query whereEqualTo( FieldPath field, Object value )
    {
        return where( new Filter( field, "==", value ) );
    }

    public Query whereGreaterThan( String field, Object value )
    {
        return where( Filter.greaterThan( field, value ) );
    }

    public Query whereGreaterThan( FieldPath field, Object value )
    {
        return where( new Filter( field, ">", value ) );
    }

    public Query whereGreaterThanOrEqualTo( String field, Object value )
    {
        return where( Filter.greaterThanOrEqualTo( field, value ) );
    }

    public Query whereGreaterThanOrEqualTo( FieldPath field, Object value )
    {
        return where( new Filter( field, ">=", value ) );
    }

    public Query whereLessThan( String field, Object value )
    {
        return where( Filter.lessThan( field, value ) );
    }

    public Query whereLessThan( FieldPath field, Object value )
    {
        return where( new Filter( field, "<", value ) );
    }

    public Query whereLessThanOrEqualTo( String field, Object value )
    {
        return where( Filter.lessThanOrEqualTo( field, value ) );
    }

    public Query whereLessThanOrEqualTo( FieldPath field, Object value )
    {
        return where( new Filter( field, "<=", value ) );
    }

    public Query orderBy( String field, Direction direction )
    {
        return orderBy( FieldPath.fromDotted( field ), direction );
    }

    /**
     * This adds the clause even after a cursor is set, where the SDK throws
     * IllegalArgumentException for an orderBy after startAt, startAfter, endAt or endBefore.
     */
    public Query orderBy( FieldPath field, Direction direction )
    {
        Query query = copy();
        query._orderFields.add( field );
        query._directions.add( direction );
        return query;
    }

    /**
     * Any limit is kept as given: a negative one means no limit and zero gives no documents, while
     * the SDK throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit( long limit )
    {
        Query query = copy();
        query._limit = limit;
        return query;
    }

    public Query startAt( Object... fieldValues )
    {
        return bound( checked( fieldValues ), true, true );
    }

    public Query startAt( DocumentSnapshot snapshot )
    {
        return bound( valuesOf( snapshot ), true, true );
    }

    public Query startAfter( Object... fieldValues )
    {
        return bound( checked( fieldValues ), true, false );
    }

    public Query startAfter( DocumentSnapshot snapshot )
    {
        return bound( valuesOf( snapshot ), true, false );
    }

    public Query endAt( Object... fieldValues )
    {
        return bound( checked( fieldValues ), false, true );
    }

    public Query endAt( DocumentSnapshot snapshot )
    {
        return bound( valuesOf( snapshot ), false, true );
    }

    public Query endBefore( Object... fieldValues )
    {
        return bound( checked( fieldValues ), false, false );
    }

    public Query endBefore( DocumentSnapshot snapshot )
    {
        return bound( valuesOf( snapshot ), false, false );
    }

    public Task<QuerySnapshot> get( Source source )
    {
        return firestore.task( () -> firestore.run( this, source ) );
    }

    public ListenerRegistration addSnapshotListener( MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener )
    {
        // metadataChanges is never read here.
        return firestore.listen( this::holds, () -> firestore.run( this, Source.DEFAULT ), listener );
    }

    /** Whether the document path names a document of this query's collection. */
    boolean holds( String documentPath )
    {
        return documentPath.startsWith( path + "/" ) && documentPath.indexOf( '/', path.length() + 1 ) < 0;
    }

    /** The documents of the collection that this query gives, in its order. */
    List<DocumentSnapshot> select( List<DocumentSnapshot> documents )
    {
        List<DocumentSnapshot> selected = new ArrayList<>();
        for (DocumentSnapshot document : documents)
        {
            if (matches( document )
                    && (_start == null || compare( document, _start ) >= (_startInclusive ? 0 : 1))
                    && (_end == null || compare( document, _end ) <= (_endInclusive ? 0 : -1)))
            {
                selected.add( document );
            }
        }
        selected.sort( ( a, b ) -> compare( a, valuesOf( b ) ) );
        return _limit >= 0 && selected.size() > _limit ? selected.subList( 0, (int) _limit ) : selected;
    }

    private boolean matches( DocumentSnapshot document )
    {
        for (FieldPath field : _orderFields)
        {
            if (document.value( field ) == Values.MISSING) return false;
        }
        for (Filter filter : _filters)
        {
            if (!filter.matches( document )) return false;
        }
        return true;
    }

    /** The sign of the document's place against the values, in this query's order. */
    private int compare( DocumentSnapshot document, Object[] values )
    {
        for (int i = 0; i < values.length; i++)
        {
            int order = Integer.signum( Values.compare( document.value( field( i ) ), values[ i ] ) );
            int last = _directions.size() - 1;
            if (order != 0) return last >= 0 && _directions.get( Math.min( i, last ) ) == Direction.DESCENDING ? -order : order;
        }
        return 0;
    }

    /** The orderBy fields, then the document id. */
    private FieldPath field( int i )
    {
        return i < _orderFields.size() ? _orderFields.get( i ) : FieldPath.documentId();
    }

    private Object[] checked( Object[] fieldValues )
    {
        if (fieldValues.length > _orderFields.size())
        {
            throw new IllegalArgumentException( "Too many arguments provided to the cursor: the number of values must be at most the number of orderBy clauses" );
        }
        return fieldValues;
    }

    private Object[] valuesOf( DocumentSnapshot snapshot )
    {
        Object[] values = new Object[ _orderFields.size() + 1 ];
        for (int i = 0; i < values.length; i++)
        {
            values[ i ] = snapshot.value( field( i ) );
            if (values[ i ] == Values.MISSING)
            {
                throw new IllegalArgumentException( "The cursor's document has no value for an orderBy field" );
            }
        }
        return values;
    }

    private Query bound( Object[] values, boolean start, boolean inclusive )
    {
        Query query = copy();
        if (start)
        {
            query._start = values;
            query._startInclusive = inclusive;
        }
        else
        {
            query._end = values;
            query._endInclusive = inclusive;
        }
        return query;
    }

    private Query copy()
    {
        Query query = new Query( firestore, path );
        query._filters.addAll( _filters );
        query._orderFields.addAll( _orderFields );
        query._directions.addAll( _directions );
        query._limit = _limit;
        query._start = _start;
        query._startInclusive = _startInclusive;
        query._end = _end;
        query._endInclusive = _endInclusive;
        return query;
    }
}
