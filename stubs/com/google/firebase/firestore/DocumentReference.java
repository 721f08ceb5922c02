// Stand-in for the Firestore SDK's DocumentReference: a document path in the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference
{
    private final FirebaseFirestore _firestore;
    private final String _path;

    DocumentReference( FirebaseFirestore firestore, String path )
    {
        // Empty segments such as "a//b" pass here, but Firestore rejects them.
        if (path.split( "/" ).length % 2 != 0)
        {
            throw new IllegalArgumentException( "Invalid document reference. Document references must have an even number of segments, but " + path + " has an odd number" );
        }
        _firestore = firestore;
        _path = path;
    }

    public String getId()
    {
        return _path.substring( _path.lastIndexOf( '/' ) + 1 );
    }

    public String getPath()
    {
        return _path;
    }

    public CollectionReference getParent()
    {
        return new CollectionReference( _firestore, _path.substring( 0, _path.lastIndexOf( '/' ) ) );
    }

    public CollectionReference collection( String collectionPath )
    {
        return new CollectionReference( _firestore, _path + "/" + collectionPath );
    }

    public Task<DocumentSnapshot> get( Source source )
    {
        return _firestore.task( () -> _firestore.read( this, source ) );
    }

    public Task<Void> set( Map<String, Object> data )
    {
        return write( data, null, false );
    }

    public Task<Void> set( Map<String, Object> data, SetOptions options )
    {
        return write( data, options, false );
    }

    public Task<Void> update( Map<String, Object> data )
    {
        return write( data, null, true );
    }

    public Task<Void> delete()
    {
        return write( null, null, false );
    }

    public ListenerRegistration addSnapshotListener( MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener )
    {
        // The metadataChanges argument is ignored, and the listener runs on the writing thread
        // rather than Android's main thread as in Firestore.
        return _firestore.listen( _path::equals, () -> _firestore.read( this, Source.DEFAULT ), listener );
    }

    private Task<Void> write( Map<String, Object> data, SetOptions options, boolean update )
    {
        return _firestore.commit( Collections.singletonList( new Write( this, data, options, update ) ) );
    }
}
