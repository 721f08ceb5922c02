// Stand-in for the Firestore SDK's FieldPath: the field names from the document's top level down,
// or the document id.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public final class FieldPath
{
    private static final FieldPath DOCUMENT_ID = new FieldPath( "__name__" );

    final List<String> segments;

    private FieldPath( String... segments )
    {
        this.segments = Arrays.asList( segments );
    }

    public static FieldPath documentId()
    {
        return DOCUMENT_ID;
    }

    /** "a.b" names field b of map a. */
    static FieldPath fromDotted( String field )
    {
        return new FieldPath( field.split( "\\." ) );
    }
}
