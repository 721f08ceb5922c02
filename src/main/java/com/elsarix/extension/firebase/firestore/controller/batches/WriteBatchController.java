/*
 * Keeps Firestore write batches in a map under random UUID identifiers, so the ActionScript side
 * can refer to them by string. batch() creates an entry, the three write methods add to the batch
 * stored under that identifier, and commit takes the entry out and commits it. Outcomes come back
 * only as events on the extension context. Each event carries the batch identifier and a task
 * identifier made for that commit.
 */
package com.elsarix.extension.firebase.firestore.controller.batches;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.events.DocumentReferenceEvent;
import com.elsarix.extension.firebase.firestore.utils.Logger;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands out identifiers for write batches. Writes go into the batch named by its identifier, and
 * commit applies them all at once, or none.
 */
public class WriteBatchController
{

    public final static String TAG = "WriteBatchController";


    private IExtensionContext _extContext;

    /**
     * Entries live from batch() until commit removes them; no other method shown here removes one.
     */
    private Map<String, WriteBatch> _batches = new HashMap<>();


    public WriteBatchController( IExtensionContext extContext )
    {
        _extContext = extContext;
    }


    public String batch()
    {
        String identifier = UUID.randomUUID().toString();
        Logger.d( TAG, "batch(): %s", identifier );
        _batches.put( identifier, FirebaseFirestore.getInstance().batch() );
        return identifier;
    }


    // The writes below skip an unknown batch identifier. Its commit sends commit:error.

    public void setDocument( String identifier, DocumentReference doc, Map<String, Object> data )
    {
        WriteBatch batch = _batches.get( identifier );
        if (batch != null)
        {
            // This only queues the write; nothing reaches Firestore until commit.
            batch.set( doc, data );
        }
    }


    public void update( String identifier, DocumentReference doc, Map<String, Object> data )
    {
        WriteBatch batch = _batches.get( identifier );
        if (batch != null)
        {
            batch.update( doc, data );
        }
    }


    public void deleteDocument( String identifier, DocumentReference doc )
    {
        WriteBatch batch = _batches.get( identifier );
        if (batch != null)
        {
            batch.delete( doc );
        }
    }


    /**
     * Commits the batch and forgets its identifier. The task identifier returned here comes back
     * with commit:success or commit:error.
     */
    public String commit( final String identifier )
    {
        Logger.d( TAG, "commit( %s )", identifier );
        // It is made before the lookup so that the not-found path also returns a task identifier
        // and puts the same one in its event.
        final String taskIdentifier = UUID.randomUUID().toString();
        // The entry is removed rather than read, so a second commit of the same identifier finds
        // nothing and sends commit:error.
        WriteBatch batch = _batches.remove( identifier );
        if (batch == null)
        {
            _extContext.dispatchEvent( "commit:error", DocumentReferenceEvent.formatErrorForEvent( identifier, "Write batch not found", taskIdentifier ) );
        }
        else
        {
            // The listeners run after commit has returned, and the caller matches their event to
            // this call by taskIdentifier.
            batch.commit()
                 .addOnSuccessListener( aVoid -> _extContext.dispatchEvent( "commit:success", DocumentReferenceEvent.formatForEvent( identifier, taskIdentifier ) ) )
                 .addOnFailureListener( e -> _extContext.dispatchEvent( "commit:error", DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier ) ) );
        }
        return taskIdentifier;
    }

}
