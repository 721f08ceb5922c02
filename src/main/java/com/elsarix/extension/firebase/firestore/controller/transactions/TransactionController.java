package com.elsarix.extension.firebase.firestore.controller.transactions;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.events.DocumentReferenceEvent;
import com.elsarix.extension.firebase.firestore.utils.Logger;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs one Firestore transaction at a time. Its function runs off the main thread and takes the
 * caller's steps from a queue, in call order, until finish lets it commit or abort makes it fail.
 * Every event carries the identifier that transaction_runTransaction returned.
 */
public class TransactionController
{

    public final static String TAG = "TransactionController";


    private IExtensionContext _extContext;

    /**
     * Steps of the running transaction. Each answers true when the transaction is done. Null while
     * no transaction runs.
     */
    private BlockingQueue<Transaction.Function<Boolean>> _steps;
    private String _identifier;


    public TransactionController( IExtensionContext extContext )
    {
        _extContext = extContext;
    }


    public String runTransaction()
    {
        Logger.d( TAG, "runTransaction()" );
        // A transaction still running is aborted, as only one takes steps at a time.
        if (_steps != null)
        {
            abort();
        }
        final String identifier = UUID.randomUUID().toString();
        final BlockingQueue<Transaction.Function<Boolean>> steps = new LinkedBlockingQueue<>();
        _steps = steps;
        _identifier = identifier;

        FirebaseFirestore.getInstance().runTransaction( new Transaction.Function<Void>()
        {
            @Override
            public Void apply( Transaction transaction ) throws FirebaseFirestoreException
            {
                try
                {
                    while (!steps.take().apply( transaction )) { }
                }
                catch (InterruptedException e)
                {
                    throw new FirebaseFirestoreException( "Transaction interrupted", FirebaseFirestoreException.Code.ABORTED );
                }
                return null;
            }
        } )
        .addOnSuccessListener( aVoid -> _extContext.dispatchEvent( "transaction:success", DocumentReferenceEvent.formatForEvent( identifier, "" ) ) )
        .addOnFailureListener( e -> _extContext.dispatchEvent( "transaction:error", DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), "" ) ) );

        return identifier;
    }


    /**
     * Reads the document through the transaction and sends its snapshot. A failed read is sent as
     * an error and the transaction goes on.
     */
    public void getDocument( final DocumentReference doc )
    {
        Logger.d( TAG, "getDocument( %s )", doc.getPath() );
        final String identifier = _identifier;
        step( transaction -> {
            try
            {
                DocumentSnapshot snapshot = transaction.get( doc );
                _extContext.dispatchEvent( "transaction:get:success", DocumentReferenceEvent.formatDocumentSnapshotForEvent( identifier, snapshot, "" ) );
            }
            catch (FirebaseFirestoreException e)
            {
                _extContext.dispatchEvent( "transaction:get:error", DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), "" ) );
            }
            return false;
        } );
    }


    public void setDocument( final DocumentReference doc, final Map<String, Object> data )
    {
        step( transaction -> {
            transaction.set( doc, data );
            return false;
        } );
    }


    public void update( final DocumentReference doc, final Map<String, Object> data )
    {
        step( transaction -> {
            transaction.update( doc, data );
            return false;
        } );
    }


    public void deleteDocument( final DocumentReference doc )
    {
        step( transaction -> {
            transaction.delete( doc );
            return false;
        } );
    }


    /**
     * Lets the transaction commit its writes; the outcome arrives as transaction:success or
     * transaction:error.
     */
    public void finish()
    {
        step( transaction -> true );
        _steps = null;
    }


    /**
     * Makes the transaction fail, so none of its writes are made, and transaction:error is sent.
     */
    public void abort()
    {
        step( transaction -> {
            throw new FirebaseFirestoreException( "Transaction aborted", FirebaseFirestoreException.Code.ABORTED );
        } );
        _steps = null;
    }


    private void step( Transaction.Function<Boolean> step )
    {
        if (_steps != null)
        {
            _steps.add( step );
        }
        else
        {
            _extContext.dispatchEvent( "transaction:error", DocumentReferenceEvent.formatErrorForEvent( "", "No transaction running", "" ) );
        }
    }

}
