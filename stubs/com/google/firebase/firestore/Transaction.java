// Stand-in for the Firestore SDK's Transaction: reads go to the server; writes are kept until the
// transaction's function returns, then made all at once.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects writes for FirebaseFirestore to apply; a read after a write is allowed here, which the
 * SDK fails.
 */
public class Transaction
{
    public interface Function<TResult>
    {
        TResult apply( Transaction transaction ) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore _firestore;
    final List<Write> writes = new ArrayList<>();

    Transaction( FirebaseFirestore firestore )
    {
        _firestore = firestore;
    }

    public DocumentSnapshot get( DocumentReference documentRef ) throws FirebaseFirestoreException
    {
        return _firestore.read( documentRef, Source.SERVER );
    }

    public Transaction set( DocumentReference documentRef, Map<String, Object> data )
    {
        writes.add( new Write( documentRef, data, null, false ) );
        return this;
    }

    public Transaction update( DocumentReference documentRef, Map<String, Object> data )
    {
        writes.add( new Write( documentRef, data, null, true ) );
        return this;
    }

    public Transaction delete( DocumentReference documentRef )
    {
        writes.add( new Write( documentRef, null, null, false ) );
        return this;
    }
}
