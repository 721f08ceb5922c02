// Stand-in for the Firestore SDK's SetOptions: merge every given field, or only the named ones.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public final class SetOptions
{
    /** Null merges every field of the data. */
    final List<FieldPath> fields;

    private SetOptions( List<FieldPath> fields )
    {
        this.fields = fields;
    }

    public static SetOptions merge()
    {
        return new SetOptions( null );
    }

    public static SetOptions mergeFields( List<String> fields )
    {
        List<FieldPath> paths = new ArrayList<>();
        for (String field : fields)
        {
            paths.add( FieldPath.fromDotted( field ) );
        }
        return new SetOptions( paths );
    }
}
