// Stand-in for the Firestore SDK's DocumentSnapshot: a copy of a document's data at one moment.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot
{
    private final DocumentReference _reference;
    /** Null when the document does not exist. */
    private final Map<String, Object> _data;

    @SuppressWarnings( "unchecked" )
    DocumentSnapshot( DocumentReference reference, Map<String, Object> data )
    {
        _reference = reference;
        _data = (Map<String, Object>) Values.copy( data );
    }

    public boolean exists()
    {
        return _data != null;
    }

    public String getId()
    {
        return _reference.getId();
    }

    public DocumentReference getReference()
    {
        return _reference;
    }

    public Map<String, Object> getData()
    {
        return _data;
    }

    /** The field's value, the id for FieldPath.documentId(), or Values.MISSING. */
    Object value( FieldPath field )
    {
        return field == FieldPath.documentId() ? getId() : Values.get( _data, field );
    }
}
