/*
 * Maps a caller-supplied field value to a Firestore FieldPath; only the exact string "%fpdi%"
 * yields the document-id path.
 */
package com.elsarix.extension.firebase.firestore.utils;

import com.google.firebase.firestore.FieldPath;

public class FieldPathUtils
{


    public static FieldPath toFieldPath( Object field )
    {
        if (field instanceof String)
        {
            if (field.equals("%fpdi%"))
            {
                return FieldPath.documentId();
            }
        }
        // Non-strings, other strings and null all end up here.
        return null;
    }


}
