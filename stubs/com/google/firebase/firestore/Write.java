// Part of the Firestore stand-in: one set, update or delete of a document, as batches,
// transactions and the document calls make them.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

final class Write
{
    final String path;
    /** Null deletes the document. */
    private final Map<String, Object> _data;
    /** Null overwrites the document. */
    private final SetOptions _options;
    private final boolean _update;

    Write( DocumentReference document, Map<String, Object> data, SetOptions options, boolean update )
    {
        path = document.getPath();
        _data = data;
        _options = options;
        _update = update;
    }

    /** The document's data after this write; old is null for a missing document. */
    @SuppressWarnings( "unchecked" )
    Map<String, Object> apply( Map<String, Object> old ) throws FirebaseFirestoreException
    {
        if (_data == null) return null;
        if (_update && old == null)
        {
            throw new FirebaseFirestoreException( "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND );
        }
        if (!_update && _options == null) return (Map<String, Object>) Values.copy( _data );

        Map<String, Object> result = old == null ? new HashMap<>() : (Map<String, Object>) Values.copy( old );
        if (_update)
        {
            // Update keys are dotted field names.
            for (Map.Entry<String, Object> entry : _data.entrySet())
            {
                Values.set( result, FieldPath.fromDotted( entry.getKey() ), entry.getValue() );
            }
        }
        else if (_options.fields == null)
        {
            Values.merge( result, _data );
        }
        else
        {
            for (FieldPath field : _options.fields)
            {
                Object value = Values.get( _data, field );
                if (value == Values.MISSING)
                {
                    throw new IllegalArgumentException( "Field " + String.join( ".", field.segments ) + " is in the field mask but not in the data" );
                }
                Values.set( result, field, value );
            }
        }
        return result;
    }
}
