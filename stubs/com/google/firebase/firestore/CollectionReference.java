// Stand-in for the Firestore SDK's CollectionReference: a collection path in the in-memory
// database, and the query for all of its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query
{
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference( FirebaseFirestore firestore, String path )
    {
        super( firestore, path );
        // Only the segment count is checked here; Firestore also rejects empty segments, as in
        // "a//b".
        if (path.split( "/" ).length % 2 == 0)
        {
            throw new IllegalArgumentException( "Invalid collection reference. Collection references must have an odd number of segments, but " + path + " has an even number" );
        }
    }

    public String getId()
    {
        return path.substring( path.lastIndexOf( '/' ) + 1 );
    }

    public String getPath()
    {
        return path;
    }

    /** Null for a root collection. */
    public DocumentReference getParent()
    {
        int slash = path.lastIndexOf( '/' );
        return slash < 0 ? null : new DocumentReference( firestore, path.substring( 0, slash ) );
    }

    /** A document with a new random id of 20 letters and digits. */
    public DocumentReference document()
    {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++)
        {
            id.append( ID_CHARACTERS.charAt( RANDOM.nextInt( ID_CHARACTERS.length() ) ) );
        }
        return document( id.toString() );
    }

    public DocumentReference document( String documentPath )
    {
        return new DocumentReference( firestore, path + "/" + documentPath );
    }

    public Task<DocumentReference> add( Map<String, Object> data )
    {
        DocumentReference document = document();
        Task<DocumentReference> task = new Task<>();
        document.set( data )
                .addOnSuccessListener( aVoid -> task.setResult( document ) )
                .addOnFailureListener( task::setException );
        return task;
    }
}
