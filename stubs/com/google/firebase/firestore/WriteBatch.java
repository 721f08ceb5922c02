// Stand-in for the Firestore SDK's WriteBatch: writes kept until commit makes them all at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands its writes to FirebaseFirestore.commit; adding writes after commit is allowed here, which
 * the SDK rejects.
 */
public class WriteBatch
{
    private final FirebaseFirestore _firestore;
    private final List<Write> _writes = new ArrayList<>();

    WriteBatch( FirebaseFirestore firestore )
    {
        _firestore = firestore;
    }

    public WriteBatch set( DocumentReference documentRef, Map<String, Object> data )
    {
        _writes.add( new Write( documentRef, data, null, false ) );
        return this;
    }

    public WriteBatch update( DocumentReference documentRef, Map<String, Object> data )
    {
        _writes.add( new Write( documentRef, data, null, true ) );
        return this;
    }

    public WriteBatch delete( DocumentReference documentRef )
    {
        _writes.add( new Write( documentRef, null, null, false ) );
        return this;
    }

    public Task<Void> commit()
    {
        return _firestore.commit( _writes );
    }
}
