/*
 * Turns string-keyed calls into Firebase Firestore Android SDK operations and returns UUID strings
 * in place of CollectionReference and DocumentReference objects. Callers pass those strings back,
 * and the class turns them into references through two maps. Reads, writes and query work are
 * posted to one background HandlerThread and return a fresh task or query identifier at once. The
 * success or error event later dispatched through the extension context carries that identifier
 * back. Query options arrive as lists of maps and are folded into a Query one option at a time.
 * Snapshot listener registrations are kept in a shared map so that the remove methods and
 * document_dispose can detach them.
 */
package com.elsarix.extension.firebase.firestore.controller;

import android.os.Handler;
import android.os.HandlerThread;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.controller.batches.WriteBatchController;
import com.elsarix.extension.firebase.firestore.controller.transactions.TransactionController;
import com.elsarix.extension.firebase.firestore.events.CollectionReferenceEvent;
import com.elsarix.extension.firebase.firestore.events.DocumentReferenceEvent;
import com.elsarix.extension.firebase.firestore.events.QueryEvent;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.FieldPathUtils;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;
import com.elsarix.extension.firebase.firestore.utils.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.LocalCacheSettings;
import com.google.firebase.firestore.MemoryCacheSettings;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.PersistentCacheSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FirestoreController extends ActivityStateListener
{

    /**
     * Tag passed to every Logger call in this class.
     */
    public final static String TAG = "FirestoreController";


    /**
     * Receives every dispatched event and is handed to the transaction and batch controllers when
     * they are first created.
     */
    private IExtensionContext _extContext;

    /**
     * Maps the UUID strings returned to callers onto collection references. Entries are added only
     * by identifierForCollection and removed only by collection_dispose.
     */
    private Map<String, CollectionReference> _collectionReferences;
    /**
     * Maps the UUID strings returned to callers onto document references. Entries are added by
     * identifierForDocument and by collection_add's success callback, and removed only by
     * document_dispose.
     */
    private Map<String, DocumentReference> _documentReferences;
    /**
     * Holds two kinds of keys in one map: document identifiers from document_addEventListener and
     * query identifiers from query_addSnapshotListener. Both kinds are random UUIDs, so each
     * remove call detaches only the listener registered under its own key.
     */
    private Map<String, ListenerRegistration> _listenerRegistrations;

    /**
     * Created on first use by transactions(); stays null until then.
     */
    private TransactionController _transactions;
    /**
     * Created on first use by batches(); stays null until then.
     */
    private WriteBatchController _batches;

    /**
     * Bound to the looper of the dedicated thread started in the constructor. Runnables posted
     * here run one at a time in posting order, off the caller's thread.
     */
    private Handler _handler;


    public FirestoreController( IExtensionContext extContext )
    {
        _extContext = extContext;
        // Read and written both by the caller's thread and by _handler's thread.
        _collectionReferences = new ConcurrentHashMap<>();
        _documentReferences = new ConcurrentHashMap<>();
        _listenerRegistrations = new ConcurrentHashMap<>();

        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive, and the Handler could not be built from it.
        HandlerThread ht = new HandlerThread( "FirestoreControllerBackgroundThread" );
        ht.start();
        _handler = new Handler( ht.getLooper() );

    }


    //
    // EXTENSION STATUS
    //

    public String version()
    {
        // Returns a fixed string that is built into this class; nothing is asked of the SDK.
        return "26.1.0";
    }


    public boolean isSupported()
    {
        // Reports support on every call with no device or SDK check.
        return true;
    }


    //
    // FIRESTORE
    //

    public void disableNetwork()
    {
        // The Task returned by disableNetwork is ignored, so its completion or failure is never
        // reported. Only exceptions thrown synchronously reach Errors.handleException.
        Logger.d( TAG, "disableNetwork()" );
        try
        {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.disableNetwork();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public void enableNetwork()
    {
        // As with disableNetwork, the returned Task is dropped and no event is dispatched for this
        // call.
        Logger.d( TAG, "enableNetwork()" );
        try
        {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.enableNetwork();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public void setLoggingEnabled( boolean enabled )
    {
        // setLoggingEnabled is static on FirebaseFirestore, so it applies to the SDK as a whole
        // and not to one instance.
        Logger.d( TAG, "setLoggingEnabled( %b )", enabled );
        try
        {
            FirebaseFirestore.setLoggingEnabled( enabled );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public JSONObject getFirestoreSettings()
    {
        // This method has no try block, unlike its neighbours. An exception from getInstance or
        // getFirestoreSettings therefore reaches the caller.
        Logger.d( TAG, "getFirestoreSettings()" );
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = firestore.getFirestoreSettings();
        return firestoreSettingsToJSONObject( settings );
    }

    public JSONObject firestoreSettingsToJSONObject( FirebaseFirestoreSettings settings )
    {
        // If a put throws, the catch keeps the object as built so far. The caller then receives a
        // partial result holding only the keys written before the failure.
        JSONObject result = new JSONObject();
        try
        {
            result.put( "isSslEnabled", settings.isSslEnabled() );
            result.put( "host", settings.getHost() );
            result.put( "isPersistenceEnabled", settings.isPersistenceEnabled() );
            result.put( "cacheSizeBytes", settings.getCacheSizeBytes() );
            // Nested object whose shape depends on the cache settings type; see
            // cacheSettingsToJSONObject.
            result.put( "cacheSettings", cacheSettingsToJSONObject( settings.getCacheSettings() ) );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }

    public JSONObject cacheSettingsToJSONObject( LocalCacheSettings cacheSettings )
    {
        JSONObject result = new JSONObject();
        try {
            // Persistent settings give type "persistent" plus cacheSizeBytes. Memory settings give
            // only type "memory". Any other value gives "unknown", and so does null, because
            // instanceof is false for null.
            if (cacheSettings instanceof PersistentCacheSettings) {
                PersistentCacheSettings persistentCacheSettings = (PersistentCacheSettings) cacheSettings;
                result.put("type", "persistent");
                result.put("cacheSizeBytes", persistentCacheSettings.getSizeBytes());
            }
            else if (cacheSettings instanceof MemoryCacheSettings) {
                result.put("type", "memory");
            }
            else {
                result.put("type", "unknown");
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }


    public void setFirestoreSettings( FirebaseFirestoreSettings settings )
    {
        // Firestore rejects new settings once the instance has been used. The
        // IllegalStateException it throws then goes to Errors.handleException, and no error value
        // is returned to the caller.
        Logger.d( TAG, "setFirestoreSettings()" );
        try
        {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.setFirestoreSettings( settings );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public String collection( String path )
    {
        // Runs synchronously on the caller's thread. The path is resolved by the SDK and the
        // reference is registered or matched by identifierForCollection. An invalid path makes the
        // SDK throw, which is handled here, and the caller gets "".
        Logger.d( TAG, "collection( %s )", path );
        try
        {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            CollectionReference ref = firestore.collection( path );
            return identifierForCollection( ref );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    public CollectionReference collectionByIdentifier( String identifier )
    {
        // Plain map lookup that returns null for an unknown identifier. A null identifier makes
        // ConcurrentHashMap.get throw NullPointerException; the catch handles it and the method
        // returns null.
        Logger.d( TAG, "collectionByIdentifier( %s )", identifier );
        try
        {
            return _collectionReferences.get( identifier );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return null;
    }


    public void collection_dispose( String identifier )
    {
        // Removes only the mapping. Document identifiers derived from this collection stay
        // registered, and so do query listeners built on it. A later call with this identifier
        // takes the "reference not found" branches.
        Logger.d( TAG, "collection_dispose( %s )", identifier );
        try
        {
            _collectionReferences.remove( identifier );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    /**
     * Returns taskIdentifier at once. The add runs later on the handler thread, and its outcome
     * arrives as an "add:success" or "add:error" event carrying this identifier.
     */
    public String collection_add( final String identifier, final Map<String, Object> data )
    {
        Logger.d( TAG, "collection_add( %s )", identifier );
        final String taskIdentifier = UUID.randomUUID().toString();

        // The collection is looked up inside the posted task. A collection_dispose that runs
        // before the task therefore produces the "add:error" branch below.
        _handler.post( () -> {
            try
            {
                CollectionReference ref = collectionByIdentifier( identifier );
                if (ref != null)
                {
                    // Listeners added without an executor run on the main thread, so the add
                    // events below are dispatched from there, not from the handler thread.
                    ref.add( data )
                       .addOnSuccessListener( new OnSuccessListener<DocumentReference>()
                       {
                           @Override
                           public void onSuccess( DocumentReference documentReference )
                           {
                               Logger.d( TAG, "collection_add: document added with ID: %s", documentReference.getId() );
                               // The new reference is stored under a fresh UUID directly, without
                               // identifierForDocument's path check. The identifier in the success
                               // event is therefore always new.
                               String documentIdentifier = UUID.randomUUID().toString();
                               _documentReferences.put( documentIdentifier, documentReference );
                               _extContext.dispatchEvent( "add:success",
                                                          CollectionReferenceEvent.formatDocumentReferenceForEvent( identifier, documentIdentifier, taskIdentifier ) );
                           }
                       } )
                       .addOnFailureListener( new OnFailureListener()
                       {
                           @Override
                           public void onFailure( Exception e )
                           {
                               Logger.d( TAG, "collection_add: ERROR: %s", e.getLocalizedMessage() );
                               _extContext.dispatchEvent( "add:error",
                                                          CollectionReferenceEvent.formatErrorForEvent( identifier, e
                                                                  .getLocalizedMessage(), taskIdentifier ) );
                           }
                       } );
                }
                else
                {
                    // An unknown collection identifier is reported through the same event name as
                    // an SDK failure, with a fixed message.
                    _extContext.dispatchEvent( "add:error",
                                               CollectionReferenceEvent.formatErrorForEvent( identifier, "Error getting reference", taskIdentifier ) );
                }
            }
            catch (Exception e)
            {
                // Exceptions thrown while setting up the add are only handled here; no event is
                // dispatched, so the caller never hears back about taskIdentifier.
                Errors.handleException( e );
            }
        } );

        return taskIdentifier;
    }


    public String collection_document( String identifier, String path )
    {
        // Runs synchronously, and an unknown collection identifier gives "".
        Logger.d( TAG, "collection_document( %s, %s )", identifier, (path == null ? "null" : path) );
        try
        {
            CollectionReference ref = collectionByIdentifier( identifier );
            if (ref != null)
            {
                // With a null path the SDK creates a reference with a generated ID, for a document
                // that does not exist yet. Any other path is resolved relative to the collection.
                if (path == null)
                {
                    DocumentReference docRef = ref.document();
                    return identifierForDocument( docRef );
                }
                else
                {
                    DocumentReference docRef = ref.document( path );
                    return identifierForDocument( docRef );
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    public String collection_getParent( String identifier )
    {
        Logger.d( TAG, "collection_getParent( %s )", identifier );
        try
        {
            // A collection at the root has no parent document. For example, "users" gives a null
            // parent and this method returns "", while "users/u1/posts" gives "users/u1".
            CollectionReference ref = collectionByIdentifier( identifier );
            if (ref != null)
            {
                DocumentReference docRef = ref.getParent();
                if (docRef != null)
                {
                    return identifierForDocument( docRef );
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    /**
     * Runs a one-shot query. The returned queryIdentifier comes back in the "query:success" or
     * "query:error" event, together with the collection identifier.
     */
    public String query_query( final String identifier, final String sourceStr, final Map<String, Object> options )
    {
        Logger.d( TAG, "query_query( %s, %s )", identifier, sourceStr );
        final String queryIdentifier = UUID.randomUUID().toString();

        _handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The lookup happens on the handler thread, so a collection disposed before
                    // this task runs yields "Error getting reference".
                    CollectionReference ref = collectionByIdentifier( identifier );
                    if (ref != null)
                    {
                        try
                        {
                            // Building the query may block on the cache for snapshot cursors (see
                            // snapshotFromObject); that is allowed only because this code runs on
                            // the handler thread. SDK rejections of option combinations surface as
                            // IllegalArgumentException and are reported below with their message.
                            Query query = generateQueryFromCollection( ref, options );
                            // sourceFromString maps the caller's string to SERVER, CACHE or
                            // DEFAULT before the get.
                            query.get( sourceFromString( sourceStr ) )
                                 .addOnSuccessListener( new OnSuccessListener<QuerySnapshot>()
                                 {
                                     @Override
                                     public void onSuccess( QuerySnapshot snapshot )
                                     {
                                         Logger.d( TAG, "query_query:onSuccess" );
                                         _extContext.dispatchEvent( "query:success",
                                                                    QueryEvent.formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot ) );
                                     }
                                 } )
                                 .addOnFailureListener( new OnFailureListener()
                                 {
                                     @Override
                                     public void onFailure( Exception e )
                                     {
                                         Logger.d( TAG, "query_query:onFailure: %s", e.getLocalizedMessage() );
                                         _extContext.dispatchEvent( "query:error",
                                                                    QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getLocalizedMessage() ) );
                                     }
                                 } );
                        }
                        catch (IllegalArgumentException e)
                        {
                            _extContext.dispatchEvent( "query:error",
                                                       QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                        }
                        catch (Exception e)
                        {
                            // Other exceptions while building or running the query, such as a
                            // ClassCastException from a wrongly typed option value, are logged
                            // and reported the same way.
                            Logger.d( TAG, "query_query: option ERROR" );
                            e.printStackTrace();
                            _extContext.dispatchEvent( "query:error",
                                                       QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                        }
                    }
                    else
                    {
                        _extContext.dispatchEvent( "query:error",
                                                   QueryEvent.formatErrorForEvent( identifier, queryIdentifier, "Error getting reference" ) );
                    }
                }
                catch (Exception e)
                {
                    // The outer catch both handles the exception and dispatches "query:error", so
                    // the caller still gets a reply for queryIdentifier.
                    Errors.handleException( e );
                    _extContext.dispatchEvent( "query:error",
                                               QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                }
            }
        } );
        return queryIdentifier;
    }


    public String query_addEventListener( final String identifier, final String type, final Map<String, Object> options, final int metadataChanges )
    {
        Logger.d( TAG, "query_addEventListener( %s, %s )", identifier, type );
        try
        {
            // Only "query:snapshot:event" is recognised; any other type returns "" and registers
            // nothing. A null type throws NullPointerException in equals, which is caught, and ""
            // is returned.
            if (type.equals( "query:snapshot:event" ))
            {
                return query_addSnapshotListener( identifier, options, metadataChanges );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    public String query_removeEventListener( String identifier, String type, String queryIdentifier )
    {
        // Always returns "", whether or not a listener was found and removed.
        Logger.d( TAG, "query_removeEventListener( %s, %s )", identifier, type );
        try
        {
            if (type.equals( "query:snapshot:event" ))
            {
                // Looked up by the identifier that query_addEventListener returned. The collection
                // identifier is only logged. Posted to _handler so that it runs after the
                // registration that query_addSnapshotListener posted.
                _handler.post( () -> {
                    try
                    {
                        // remove returns null when no registration exists, for example when the
                        // collection was missing at add time or an IllegalArgumentException
                        // prevented registration. The null check makes that case a no-op.
                        ListenerRegistration listener = _listenerRegistrations.remove( queryIdentifier );
                        if (listener != null)
                        {
                            listener.remove();
                        }
                    }
                    catch (Exception e)
                    {
                        Errors.handleException( e );
                    }
                } );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    /**
     * Returns queryIdentifier at once; the registration itself is made on the handler thread.
     */
    public String query_addSnapshotListener( String identifier, Map<String, Object> options, final int metadataChanges )
    {
        Logger.d( TAG, "query_addSnapshotListener( %s )", identifier );
        final String queryIdentifier = UUID.randomUUID().toString();

        _handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    CollectionReference ref = collectionByIdentifier( identifier );
                    // A missing collection leaves no registration and dispatches no event. The
                    // returned queryIdentifier then refers to nothing.
                    if (ref != null)
                    {
                        try
                        {
                            // The same option parsing as query_query, so the same
                            // ClassCastException and IllegalArgumentException paths apply.
                            Query query = generateQueryFromCollection( ref, options );

                            // A metadataChanges of 0 selects EXCLUDE, and any other value selects
                            // INCLUDE. For example, 1 or -1 both include metadata-only changes.
                            ListenerRegistration listener = query.addSnapshotListener( metadataChanges == 0 ? MetadataChanges.EXCLUDE : MetadataChanges.INCLUDE,
                                                                                       new EventListener<QuerySnapshot>()
                                                                                       {
                                                                                           @Override
                                                                                           public void onEvent( QuerySnapshot snapshot, FirebaseFirestoreException e )
                                                                                           {
                                                                                               Logger.d( TAG, "query_addSnapshotListener:onEvent" );
                                                                                               // Each listener event is dispatched under
                                                                                               // "query:snapshot:event". Its error message is null
                                                                                               // when the SDK passed no exception; otherwise the
                                                                                               // message is filled in and the snapshot may be null.
                                                                                               _extContext.dispatchEvent( "query:snapshot:event",
                                                                                                                          QueryEvent.formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot, e == null ? null : e.getMessage() ) );
                                                                                           }
                                                                                       } );

                            // The put happens after the listener is attached. A removal posted to
                            // the same handler later in order therefore finds the registration.
                            _listenerRegistrations.put( queryIdentifier, listener );
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Registration failures are dispatched as "query:error", not as
                            // "query:snapshot:event".
                            _extContext.dispatchEvent( "query:error",
                                                       QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                        }
                        catch (Exception e)
                        {
                            Logger.d( TAG, "query_addSnapshotListener: option ERROR" );
                            e.printStackTrace();
                            _extContext.dispatchEvent( "query:error",
                                                       QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                        }
                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                    _extContext.dispatchEvent( "query:error",
                                               QueryEvent.formatErrorForEvent( identifier, queryIdentifier, e.getMessage() ) );
                }
            }
        } );

        return queryIdentifier;
    }


    public String document( String path )
    {
        // Runs synchronously. The path must name a document; the SDK throws otherwise, which is
        // caught, and "" is returned.
        Logger.d( TAG, "document( %s )", path );
        try
        {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            DocumentReference ref = firestore.document( path );
            if (ref != null)
            {
                return identifierForDocument( ref );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    public DocumentReference documentByIdentifier( String identifier )
    {
        // Same lookup rules as collectionByIdentifier: an unknown identifier gives null, and a
        // null identifier is caught and gives null.
        Logger.d( TAG, "documentByIdentifier( %s )", identifier );
        try
        {
            return _documentReferences.get( identifier );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return null;
    }


    public void document_dispose( String identifier )
    {
        // Removes the reference and any document snapshot listener stored under the same
        // identifier. Query listeners are keyed by query identifiers, so they are not touched.
        Logger.d( TAG, "document_dispose( %s )", identifier );
        try
        {
            _documentReferences.remove( identifier );
            ListenerRegistration listener = _listenerRegistrations.remove( identifier );
            if(listener!=null)
            {
                listener.remove();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public String document_collection( String identifier, String path )
    {
        // Runs synchronously and registers the subcollection through identifierForCollection. An
        // unknown document identifier gives "".
        Logger.d( TAG, "document_collection( %s, %s )", identifier, (path == null ? "null" : path) );
        try
        {
            DocumentReference ref = documentByIdentifier( identifier );
            if (ref != null)
            {
                CollectionReference collectionRef = ref.collection( path );
                return identifierForCollection( collectionRef );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    public void document_delete( String identifier )
    {
        Logger.d( TAG, "document_delete( %s )", identifier );
        try
        {
            // Runs on the caller's thread, not the handler thread.
            DocumentReference ref = documentByIdentifier( identifier );
            if (ref != null)
            {
                // The returned Task is dropped, so neither success nor failure of the delete is
                // reported to the caller.
                ref.delete();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    public String document_getParent( String identifier )
    {
        Logger.d( TAG, "document_getParent( %s )", identifier );
        try
        {
            DocumentReference ref = documentByIdentifier( identifier );
            if (ref != null)
            {
                // A document's parent is a collection, so the result is handed straight to
                // identifierForCollection.
                CollectionReference collectionRef = ref.getParent();
                return identifierForCollection( collectionRef );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return "";
    }


    /**
     * Reads one document. The outcome arrives as "get:success" or "get:error" carrying
     * taskIdentifier.
     */
    public String document_get( final String identifier, final String sourceStr )
    {
        Logger.d( TAG, "document_get( %s, %s )", identifier, sourceStr == null ? "null" : sourceStr );
        final String taskIdentifier = UUID.randomUUID().toString();

        _handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DocumentReference ref = documentByIdentifier( identifier );
                    if (ref != null)
                    {
                        // The source string chooses server, cache or the default behaviour for
                        // this read.
                        ref.get( sourceFromString( sourceStr ) )
                           .addOnSuccessListener( new OnSuccessListener<DocumentSnapshot>()
                           {
                               @Override
                               public void onSuccess( DocumentSnapshot snapshot )
                               {
                                   Logger.d( TAG, "document_get::onSuccess" );
                                   _extContext.dispatchEvent( "get:success",
                                                              DocumentReferenceEvent.formatDocumentSnapshotForEvent( identifier, snapshot, taskIdentifier ) );
                               }
                           } )
                           .addOnFailureListener( new OnFailureListener()
                           {
                               @Override
                               public void onFailure( Exception e )
                               {
                                   Logger.d( TAG, "document_get::onFailure: %s", e.getLocalizedMessage() );
                                   _extContext.dispatchEvent( "get:error",
                                                              DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier ) );
                               }
                           } );
                    }
                    else
                    {
                        // An unknown document identifier is reported through the same event name
                        // as an SDK failure.
                        _extContext.dispatchEvent( "get:error",
                                                   DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier ) );
                    }
                }
                catch (Exception e)
                {
                    // Exceptions here are only handled, and no event is sent for taskIdentifier.
                    Errors.handleException( e );
                }
            }
        } );

        return taskIdentifier;
    }


    /**
     * Writes a whole document or merges into it. The outcome arrives as "set:success" or
     * "set:error" carrying taskIdentifier.
     */
    public String document_set( final String identifier, final Map<String, Object> data, Map<String, Object> optionsData )
    {
        Logger.d( TAG, "document_set( %s )", identifier );
        final String taskIdentifier = UUID.randomUUID().toString();

        _handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DocumentReference ref = documentByIdentifier( identifier );
                    if (ref != null)
                    {
                        // Both listeners are built once and shared by the two branches below, so
                        // the overwrite and merge paths report identically.
                        OnSuccessListener<Void> onSuccess = new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess( Void aVoid )
                            {
                                Logger.d( TAG, "document_set::onSuccess" );
                                _extContext.dispatchEvent( "set:success",
                                                           DocumentReferenceEvent.formatForEvent( identifier, taskIdentifier ) );
                            }
                        };
                        OnFailureListener onFailure = new OnFailureListener()
                        {
                            @Override
                            public void onFailure( Exception e )
                            {
                                Logger.d( TAG, "document_set::onFailure: %s", e.getLocalizedMessage() );
                                _extContext.dispatchEvent( "set:error",
                                                           DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier ) );
                            }
                        };

                        // A null optionsData means a plain set that replaces the whole document.
                        if (optionsData == null)
                        {
                            ref.set( data )
                               .addOnSuccessListener( onSuccess )
                               .addOnFailureListener( onFailure );
                        }
                        else
                        {
                            // Selects merge options. Type "mergeFields" with a fields list writes
                            // only those fields; for example, fields ["a", "b.c"] changes only a
                            // and the nested b.c. Any other type, a missing type, or "mergeFields"
                            // without fields falls back to a full merge. A type value that is not
                            // a String throws ClassCastException, which reaches the outer catch,
                            // so no event is sent.
                            String type = (String) optionsData.get( "type" );
                            SetOptions options;
                            if (type != null && type.equals( "mergeFields" ))
                            {
                                // The list is cast without element checks, so elements that are
                                // not strings fail only when the SDK reads them.
                                List<String> fields = (List<String>) optionsData.get( "fields" );
                                if (fields != null)
                                {
                                    options = SetOptions.mergeFields( fields );
                                }
                                else
                                {
                                    options = SetOptions.merge();
                                }
                            }
                            else
                            {
                                options = SetOptions.merge();
                            }

                            ref.set( data, options )
                               .addOnSuccessListener( onSuccess )
                               .addOnFailureListener( onFailure );
                        }
                    }
                    else
                    {
                        _extContext.dispatchEvent( "set:error",
                                                   DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier ) );
                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
            }
        } );

        return taskIdentifier;
    }


    /**
     * Changes fields of an existing document. Firestore fails an update on a document that does
     * not exist, and that failure arrives as "update:error" with the SDK's message.
     */
    public String document_update( final String identifier, final Map<String, Object> data )
    {
        Logger.d( TAG, "document_update( %s )", identifier );

        final String taskIdentifier = UUID.randomUUID().toString();
        _handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DocumentReference ref = documentByIdentifier( identifier );
                    if (ref != null)
                    {
                        // The data map's keys are used as field paths by the SDK; the map is
                        // passed as given.
                        ref.update( data )
                           .addOnSuccessListener( new OnSuccessListener<Void>()
                           {
                               @Override
                               public void onSuccess( Void aVoid )
                               {
                                   Logger.d( TAG, "document_update::onSuccess" );
                                   _extContext.dispatchEvent( "update:success",
                                                              DocumentReferenceEvent.formatForEvent( identifier, taskIdentifier ) );
                               }
                           } )
                           .addOnFailureListener( new OnFailureListener()
                           {
                               @Override
                               public void onFailure( Exception e )
                               {
                                   Logger.d( TAG, "document_update::onFailure: %s", e.getLocalizedMessage() );
                                   _extContext.dispatchEvent( "update:error",
                                                              DocumentReferenceEvent.formatErrorForEvent( identifier, e.getLocalizedMessage(), taskIdentifier ) );
                               }
                           } );
                    }
                    else
                    {
                        // An unknown document identifier is reported with a fixed message under
                        // "update:error".
                        _extContext.dispatchEvent( "update:error",
                                                   DocumentReferenceEvent.formatErrorForEvent( identifier, "Document reference not found", taskIdentifier ) );
                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
            }
        } );

        return taskIdentifier;
    }


    /**
     * Unlike the query listener, this registers synchronously on the caller's thread. An unknown
     * identifier, or a type other than "snapshot:event", does nothing.
     */
    public void document_addEventListener( final String identifier, String type, final int metadataChanges )
    {
        Logger.d( TAG, "document_addEventListener( %s, %s, %d )", identifier, type, metadataChanges );
        try
        {
            DocumentReference ref = documentByIdentifier( identifier );
            if (ref != null)
            {
                if (type.equals( "snapshot:event" ))
                {
                    // At most one listener exists per document identifier. A second call while one
                    // is registered is ignored, even with a different metadataChanges value.
                    if (_listenerRegistrations.containsKey( identifier ) == false)
                    {
                        // A metadataChanges of 0 excludes metadata-only changes, and any other
                        // value includes them.
                        ListenerRegistration listener = ref.addSnapshotListener( metadataChanges == 0 ? MetadataChanges.EXCLUDE : MetadataChanges.INCLUDE,
                                                                                 new EventListener<DocumentSnapshot>()
                                                                                 {
                                                                                     @Override
                                                                                     public void onEvent( DocumentSnapshot snapshot, FirebaseFirestoreException e )
                                                                                     {
                                                                                         // The empty string takes the place of a task
                                                                                         // identifier because these events do not belong to a
                                                                                         // task; the error message is null when the SDK
                                                                                         // passed no exception.
                                                                                         _extContext.dispatchEvent( "snapshot:event",
                                                                                                                    DocumentReferenceEvent.formatDocumentSnapshotForEvent( identifier, snapshot, "", e == null ? null : e.getMessage() ) );
                                                                                     }
                                                                                 } );

                        _listenerRegistrations.put( identifier, listener );
                    }
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    /**
     * Synchronous counterpart of document_addEventListener. Removing an identifier that has no
     * listener is a no-op.
     */
    public void document_removeEventListener( final String identifier, String type )
    {
        Logger.d( TAG, "document_removeEventListener( %s, %s )", identifier, type );
        try
        {
            if (type.equals( "snapshot:event" ))
            {
                ListenerRegistration listener = _listenerRegistrations.remove( identifier );
                if (listener != null)
                {
                    listener.remove();
                }
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    //
    //  COLLECTION HELPERS
    //


    private String identifierForCollection( CollectionReference ref )
    {
        // Scans every stored collection and compares paths, so two calls with the same path return
        // the same identifier. For example, collection("users") called twice yields one UUID. The
        // loop does not break, so if several entries share a path, the last one seen is returned.
        if (ref != null)
        {
            String identifier = null;
            for (Map.Entry<String, CollectionReference> entry : _collectionReferences.entrySet())
            {
                if (entry.getValue().getPath().equals( ref.getPath() ))
                {
                    identifier = entry.getKey();
                }
            }

            if (identifier == null)
            {
                // No stored reference has this path, so the reference is registered under a fresh
                // UUID.
                identifier = UUID.randomUUID().toString();
                Logger.d( TAG, "identifierForCollection: new reference: %s", identifier );
                _collectionReferences.put( identifier, ref );
            }
            else
            {
                Logger.d( TAG, "identifierForCollection: existing reference: %s", identifier );
            }
            return identifier;
        }
        // A null reference gives "" and stores nothing.
        return "";
    }


    public String identifierForDocument( DocumentReference ref )
    {
        // Same path-matching scheme as identifierForCollection, over the document map. References
        // stored by collection_add skip this check, so they can share a path with an entry found
        // here.
        if (ref != null)
        {
            String identifier = null;
            for (Map.Entry<String, DocumentReference> entry : _documentReferences.entrySet())
            {
                if (entry.getValue().getPath().equals( ref.getPath() ))
                {
                    identifier = entry.getKey();
                }
            }

            if (identifier == null)
            {
                identifier = UUID.randomUUID().toString();
                Logger.d( TAG, "identifierForDocument: new reference: %s", identifier );
                _documentReferences.put( identifier, ref );
            }
            else
            {
                Logger.d( TAG, "identifierForDocument: existing reference: %s", identifier );
            }
            return identifier;
        }
        return "";
    }


    //
    //   QUERY HELPERS
    //

    public static Source sourceFromString( String source )
    {
        // Case-sensitive mapping: "server" gives SERVER and "cache" gives CACHE. null and every
        // other string, such as "Server" or "default", give DEFAULT.
        Source result = Source.DEFAULT;
        if (source != null)
        {
            if (source.equals( "server" ))
            {
                result = Source.SERVER;
            }

            if (source.equals( "cache" ))
            {
                result = Source.CACHE;
            }
        }
        return result;
    }


    /**
     * Folds the list under the "options" key into a query, in list order, replacing query with
     * each returned Query. Order therefore matters, for example orderBy before cursor values.
     * Elements must be HashMap instances; LinkedHashMap qualifies as a subclass, while other Map
     * types are logged and skipped. Unknown type strings are skipped without a log line.
     */
    private Query generateQueryFromCollection( CollectionReference ref, Map<String, Object> options )
    {
        Query query = ref;
        if (options != null && options.containsKey( "options" ))
        {
            // "options" holds the list of query option objects
            List<Object> list = (List<Object>) options.get( "options" );
            // A key present with a null list throws NullPointerException here. The exception
            // reaches the calling method's catch and becomes a "query:error".
            Logger.d( TAG, "generateQueryFromCollection: has %d options", list.size() );
            for (Object o : list)
            {
                if (o instanceof HashMap)
                {
                    HashMap<String, Object> op = (HashMap<String, Object>) o;
                    String type = (String) op.get( "type" );

                    Logger.d( TAG, "generateQueryFromCollection: option: %s :: %s", type, JSONUtils.toJsonValue( o ).toString() );

                    if ("limit".equals( type ))
                    {
                        // The cast unboxes an Integer only. A Long or Double value throws
                        // ClassCastException, and a missing value throws NullPointerException;
                        // both reach the caller's catch.
                        int limit = (int) op.get( "limit" );
                        Logger.d( TAG, "generateQueryFromCollection: option: %s( %d )", type, limit );
                        query = query.limit( limit );
                    }
                    else if ("orderBy".equals( type ))
                    {
                        String fieldStr = (String) op.get( "field" );
                        // If FieldPathUtils yields a FieldPath it is used. Otherwise the raw
                        // string goes to the String overload, and if both are null the option is
                        // skipped.
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( fieldStr );
                        Object dirObj = op.get( "direction" );
                        // A missing direction counts as 0, which is ascending; any non-zero
                        // integer, for example 1, is descending.
                        int direction = dirObj == null ? 0 : (int) dirObj;
                        Logger.d( TAG, "generateQueryFromCollection: option: %s( %s, %d )", type, fieldStr, direction );
                        if (fieldPath != null)
                        {
                            query = query.orderBy( fieldPath, direction == 0 ? Query.Direction.ASCENDING : Query.Direction.DESCENDING );
                        }
                        else if (fieldStr != null)
                        {
                            query = query.orderBy( fieldStr, direction == 0 ? Query.Direction.ASCENDING : Query.Direction.DESCENDING );
                        }
                    }
                    else if ("whereEqualTo".equals( type ))
                    {
                        // Each comparison option below follows this pattern: prefer a FieldPath,
                        // fall back to the field string, and skip the option when neither exists.
                        // The value is passed to the SDK as given.
                        String field = (String) op.get( "field" );
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( field );
                        Object value = op.get( "value" );
                        if (fieldPath != null)
                        {
                            query = query.whereEqualTo( fieldPath, value );
                        }
                        else if (field != null)
                        {
                            query = query.whereEqualTo( field, value );
                        }
                    }
                    else if ("whereGreaterThan".equals( type ))
                    {
                        String field = (String) op.get( "field" );
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( field );
                        Object value = op.get( "value" );
                        if (fieldPath != null)
                        {
                            query = query.whereGreaterThan( fieldPath, value );
                        }
                        else if (field != null)
                        {
                            query = query.whereGreaterThan( field, value );
                        }
                    }
                    else if ("whereGreaterThanOrEqualTo".equals( type ))
                    {
                        String field = (String) op.get( "field" );
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( field );
                        Object value = op.get( "value" );
                        if (fieldPath != null)
                        {
                            query = query.whereGreaterThanOrEqualTo( fieldPath, value );
                        }
                        else if (field != null)
                        {
                            query = query.whereGreaterThanOrEqualTo( field, value );
                        }
                    }
                    else if ("whereLessThan".equals( type ))
                    {
                        String field = (String) op.get( "field" );
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( field );
                        Object value = op.get( "value" );
                        if (fieldPath != null)
                        {
                            query = query.whereLessThan( fieldPath, value );
                        }
                        else if (field != null)
                        {
                            query = query.whereLessThan( field, value );
                        }
                    }
                    else if ("whereLessThanOrEqualTo".equals( type ))
                    {
                        String field = (String) op.get( "field" );
                        FieldPath fieldPath = FieldPathUtils.toFieldPath( field );
                        Object value = op.get( "value" );
                        if (fieldPath != null)
                        {
                            query = query.whereLessThanOrEqualTo( fieldPath, value );
                        }
                        else if (field != null)
                        {
                            query = query.whereLessThanOrEqualTo( field, value );
                        }
                    }
                    else if ("endAt".equals( type ))
                    {
                        // Cursor values are matched by position to the orderBy clauses already
                        // applied. A missing fieldValues list throws NullPointerException, which
                        // the calling method reports.
                        List<Object> fieldValues = (List<Object>) op.get( "fieldValues" );
                        Object[] fieldVals = fieldValues.toArray( new Object[fieldValues.size()] );
                        Logger.d( TAG, "generateQueryFromCollection: option: %s [%d] [%d]", type, fieldValues.size(), fieldVals.length );
                        query = query.endAt( fieldVals );
                    }
                    else if ("endBefore".equals( type ))
                    {
                        List<Object> fieldValues = (List<Object>) op.get( "fieldValues" );
                        query = query.endBefore( fieldValues.toArray( new Object[fieldValues.size()] ) );
                    }
                    else if ("startAt".equals( type ))
                    {
                        List<Object> fieldValues = (List<Object>) op.get( "fieldValues" );
                        query = query.startAt( fieldValues.toArray( new Object[fieldValues.size()] ) );
                    }
                    else if ("startAfter".equals( type ))
                    {
                        List<Object> fieldValues = (List<Object>) op.get( "fieldValues" );
                        query = query.startAfter( fieldValues.toArray( new Object[fieldValues.size()] ) );
                    }
                    else if ("endAtSnapshot".equals( type ))
                    {
                        // Cursors by document snapshot resolve through snapshotFromObject. When it
                        // returns null, the option is skipped and the query runs without that
                        // bound, with no error event.
                        DocumentSnapshot snapshot = snapshotFromObject( (HashMap<String, Object>) op.get( "snapshot" ) );
                        if (snapshot != null)
                        {
                            query = query.endAt( snapshot );
                        }
                    }
                    else if ("endBeforeSnapshot".equals( type ))
                    {
                        DocumentSnapshot snapshot = snapshotFromObject( (HashMap<String, Object>) op.get( "snapshot" ) );
                        if (snapshot != null)
                        {
                            query = query.endBefore( snapshot );
                        }
                    }
                    else if ("startAtSnapshot".equals( type ))
                    {
                        DocumentSnapshot snapshot = snapshotFromObject( (HashMap<String, Object>) op.get( "snapshot" ) );
                        if (snapshot != null)
                        {
                            query = query.startAt( snapshot );
                        }
                    }
                    else if ("startAfterSnapshot".equals( type ))
                    {
                        DocumentSnapshot snapshot = snapshotFromObject( (HashMap<String, Object>) op.get( "snapshot" ) );
                        if (snapshot != null)
                        {
                            query = query.startAfter( snapshot );
                        }
                    }
                    else if ("where".equals( type ))
                    {
                        // Composite filters are built by filterFromObject. When it returns null,
                        // the where option is dropped.
                        HashMap<String, Object> filterObject = (HashMap<String, Object>) op.get( "filter" );
                        Filter filter = filterFromObject( filterObject );
                        if (filter != null)
                        {
                            query = query.where( filter );
                        }
                    }
                }
                else
                {
                    Logger.d( TAG, "generateQueryFromCollection: NOT AN OPTION OBJECT?" );
                }
            }
        }
        return query;
    }


    /**
     * Expects a map shaped like {"reference": {"identifier": id}}. It resolves the document and
     * reads it from the local cache only, blocking until that read finishes. The result is null
     * when the identifier is unknown, when the cache read fails, or when the document does not
     * exist.
     */
    public DocumentSnapshot snapshotFromObject( HashMap<String, Object> snapshotObj )
    {
        try
        {
            Logger.d( TAG, "snapshotFromObject: %s", JSONUtils.toJsonValue( snapshotObj ).toString() );
            // A missing "reference" map throws NullPointerException here. The catch below handles
            // it, and the method returns null.
            DocumentReference ref = documentByIdentifier( (String) ((HashMap<String, Object>) snapshotObj.get( "reference" )).get( "identifier" ) );
            if (ref != null)
            {
                Task<DocumentSnapshot> task = ref.get( Source.CACHE );
                // Tasks.await throws IllegalStateException on the main thread, so this call is
                // meant for the handler thread, where generateQueryFromCollection runs. A cache
                // miss fails the task, and await then throws ExecutionException, which is caught.
                DocumentSnapshot snap = Tasks.await( task );
                if (snap.exists())
                {
                    return snap;
                }
            }
            else
            {
                Logger.d( TAG, "snapshotFromObject: reference not found" );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return null;
    }


    /**
     * Builds a Filter from a map with a "type" key; "and" and "or" recurse through
     * filtersFromArray. Field names go to the String overloads, with no FieldPathUtils step. An
     * unknown type returns null; a null obj throws before the try block.
     */
    public Filter filterFromObject( HashMap<String, Object> obj )
    {
        Filter filter = null;
        String type = (String) obj.get( "type" );

        try
        {
            // Switching on a null type string throws NullPointerException. That happens inside the
            // try, so the result is null.
            switch (type)
            {
                case "and":
                    // For "and" and "or", a missing "filters" list makes filtersFromArray throw.
                    // The catch here handles it, and the filter stays null.
                    List<HashMap<String, Object>> andfilters = (List<HashMap<String, Object>>) obj.get( "filters" );
                    filter = Filter.and( filtersFromArray( andfilters ) );
                    break;
                case "or":
                    List<HashMap<String, Object>> orfilters = (List<HashMap<String, Object>>) obj.get( "filters" );
                    filter = Filter.or( filtersFromArray( orfilters ) );
                    break;
                case "arrayContains":
                    // Single-value filters read "value", while arrayContainsAny, inArray and
                    // notInArray read a "values" list.
                    filter = Filter.arrayContains( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "arrayContainsAny":
                    filter = Filter.arrayContainsAny( (String) obj.get( "field" ), ((List<Object>)obj.get( "values" )) );
                    break;
                case "equalTo":
                    filter = Filter.equalTo( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "greaterThan":
                    filter = Filter.greaterThan( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "greaterThanOrEqualTo":
                    filter = Filter.greaterThanOrEqualTo( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "lessThan":
                    filter = Filter.lessThan( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "lessThanOrEqualTo":
                    filter = Filter.lessThanOrEqualTo( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "inArray":
                    filter = Filter.inArray( (String) obj.get( "field" ), (List<?>)obj.get( "values" ) );
                    break;
                case "notEqualTo":
                    filter = Filter.notEqualTo( (String) obj.get( "field" ), obj.get( "value" ) );
                    break;
                case "notInArray":
                    filter = Filter.notInArray( (String) obj.get( "field" ), (List<?>)obj.get( "values" ) );
                    break;
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return filter;
    }


    /**
     * Converts each map with filterFromObject and drops the nulls. For example, an "and" over one
     * valid map and one map with an unknown type becomes an "and" of a single filter.
     */
    public Filter[] filtersFromArray( List<HashMap<String, Object>> obj )
    {
        List<Filter> filters = new ArrayList<Filter>();
        for (HashMap<String, Object> f : obj) {
            Filter filter = filterFromObject( f );
            if (filter != null) {
                filters.add(filter);
            }
        }
        // Passing a zero-length array lets toArray allocate one of the right size.
        return filters.toArray( new Filter[0] );
    }


    //
    // SUBCOMPONENTS
    //


    public TransactionController transactions()
    {
        // Creates the controller on the first call; later calls return the same instance.
        if (_transactions == null)
        {
            _transactions = new TransactionController( _extContext );
        }
        return _transactions;
    }


    public WriteBatchController batches()
    {
        // Same lazy creation as transactions(): built on first call with the shared extension
        // context, then reused.
        if (_batches == null)
        {
            _batches = new WriteBatchController( _extContext );
        }
        return _batches;
    }

}
