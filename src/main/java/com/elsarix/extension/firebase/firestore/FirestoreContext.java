/*
 * Bridges ActionScript calls to Firestore on Android as an AIR native extension context. It maps
 * function names to FREFunction objects, and those objects cast this context and call
 * controller(). The controller is created on that first call and then shared by every function and
 * callback. The constructor registers the context with the AIR activity wrapper, which forwards
 * activity results, lifecycle states and configuration changes to the controller once it exists.
 * dispose removes those registrations. dispatchEvent lets native code send status events back to
 * ActionScript.
 */
package com.elsarix.extension.firebase.firestore;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.controller.FirestoreController;
import com.elsarix.extension.firebase.firestore.functions.CollectionFunction;
import com.elsarix.extension.firebase.firestore.functions.DisableNetworkFunction;
import com.elsarix.extension.firebase.firestore.functions.EnableNetworkFunction;
import com.elsarix.extension.firebase.firestore.functions.GetFirestoreSettingsFunction;
import com.elsarix.extension.firebase.firestore.functions.ImplementationFunction;
import com.elsarix.extension.firebase.firestore.functions.IsSupportedFunction;
import com.elsarix.extension.firebase.firestore.functions.SetFirestoreSettingsFunction;
import com.elsarix.extension.firebase.firestore.functions.SetLoggingEnabledFunction;
import com.elsarix.extension.firebase.firestore.functions.VersionFunction;
import com.elsarix.extension.firebase.firestore.functions.transaction.GetDocumentFunction;
import com.elsarix.extension.firebase.firestore.functions.transaction.SetDocumentFunction;
import com.elsarix.extension.firebase.firestore.functions.writebatch.BatchFunction;
import com.elsarix.extension.firebase.firestore.functions.writebatch.CommitFunction;
import com.elsarix.extension.firebase.firestore.functions.writebatch.DeleteDocumentFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the FREContext handed to every function, as the activity callback target, and as the
 * IExtensionContext through which events are dispatched.
 */
public class FirestoreContext
        extends FREContext
        implements IExtensionContext, ActivityResultCallback, StateChangeCallback
{

    /**
     * When false, the collection, document, network and logging functions skip the controller and
     * return an empty string or null. IsSupportedFunction, GetFirestoreSettingsFunction and
     * SetFirestoreSettingsFunction call the controller whatever this holds.
     */
    public boolean enabled = true;


    public FirestoreContext()
    {
        // The wrapper is kept in a field so dispose can unregister this same instance from the
        // same wrapper it was added to.
        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener( this );
        _aaw.addActivityStateChangeListner( this );
    }



    @Override
    public void dispose()
    {
        // The null check and the reset below make a second dispose call do nothing instead of
        // unregistering twice.
        if (_aaw != null)
        {
            _aaw.removeActivityResultListener( this );
            _aaw.removeActivityStateChangeListner( this );
            _aaw = null;
        }
    }



    /**
     * Map FREFunctions to function names that can be called on this context.
     *
     * @return a Map of <String, FREFunction>
     */
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map and new function objects are built on each call. Because HashMap.put replaces
        // values, a repeated key would silently keep only the last function registered under it.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

//		Firestore Functions

        functionMap.put( "isSupported", new IsSupportedFunction() );
        // Each key is the exact name the ActionScript side passes to call(), so renaming a key
        // breaks that caller.
        functionMap.put( "version", new VersionFunction() );
        functionMap.put( "implementation", new ImplementationFunction() );


        functionMap.put( "disableNetwork", new DisableNetworkFunction() );
        functionMap.put( "enableNetwork", new EnableNetworkFunction() );

        functionMap.put( "setLoggingEnabled", new SetLoggingEnabledFunction() );

        functionMap.put( "getFirestoreSettings", new GetFirestoreSettingsFunction() );
        functionMap.put( "setFirestoreSettings", new SetFirestoreSettingsFunction() );

        // The top-level "collection" entry starts from a path. The collection_ entries below act
        // on a collection already created.
        functionMap.put( "collection", new CollectionFunction() );

//		Collection Functions

        functionMap.put( "collection_dispose", new com.elsarix.extension.firebase.firestore.functions.collection.DisposeFunction() );

        // Several packages reuse the same simple class names (DisposeFunction, GetIdFunction,
        // QueryFunction, UpdateFunction, SetDocumentFunction), so these entries use fully
        // qualified names to avoid import clashes.
        functionMap.put( "collection_getId", new com.elsarix.extension.firebase.firestore.functions.collection.GetIdFunction() );
        functionMap.put( "collection_getPath", new com.elsarix.extension.firebase.firestore.functions.collection.GetPathFunction() );
        functionMap.put( "collection_getParent", new com.elsarix.extension.firebase.firestore.functions.collection.GetParentFunction() );

        functionMap.put( "collection_add", new com.elsarix.extension.firebase.firestore.functions.collection.AddFunction() );
        functionMap.put( "collection_document", new com.elsarix.extension.firebase.firestore.functions.collection.DocumentFunction() );
        functionMap.put( "collection_query", new com.elsarix.extension.firebase.firestore.functions.collection.QueryFunction() );

//		Query Functions

        functionMap.put( "query_query", new com.elsarix.extension.firebase.firestore.functions.query.QueryFunction() );

        functionMap.put( "query_addEventListener", new com.elsarix.extension.firebase.firestore.functions.query.AddEventListenerFunction() );
        functionMap.put( "query_removeEventListener", new com.elsarix.extension.firebase.firestore.functions.query.RemoveEventListenerFunction() );


//		Document Functions

        functionMap.put( "document", new com.elsarix.extension.firebase.firestore.functions.DocumentFunction() );

        // The document_ functions act on a document reference that earlier "document" or
        // "collection_document" calls produced.
        functionMap.put( "document_dispose", new com.elsarix.extension.firebase.firestore.functions.document.DisposeFunction() );

        functionMap.put( "document_getId", new com.elsarix.extension.firebase.firestore.functions.document.GetIdFunction() );
        functionMap.put( "document_getPath", new com.elsarix.extension.firebase.firestore.functions.document.GetPathFunction() );

        functionMap.put( "document_getParent", new com.elsarix.extension.firebase.firestore.functions.document.GetParentFunction() );
        functionMap.put( "document_collection", new com.elsarix.extension.firebase.firestore.functions.document.CollectionFunction() );

        functionMap.put( "document_delete", new com.elsarix.extension.firebase.firestore.functions.document.DeleteFunction() );
        functionMap.put( "document_get", new com.elsarix.extension.firebase.firestore.functions.document.GetFunction() );
        functionMap.put( "document_set", new com.elsarix.extension.firebase.firestore.functions.document.SetFunction() );
        functionMap.put( "document_update", new com.elsarix.extension.firebase.firestore.functions.document.UpdateFunction() );

        functionMap.put( "document_addEventListener", new com.elsarix.extension.firebase.firestore.functions.document.AddEventListenerFunction() );
        functionMap.put( "document_removeEventListener", new com.elsarix.extension.firebase.firestore.functions.document.RemoveEventListenerFunction() );

//		Transaction Functions

        functionMap.put( "transaction_runTransaction", new com.elsarix.extension.firebase.firestore.functions.transaction.RunTransactionFunction() );
        functionMap.put( "transaction_abort", new com.elsarix.extension.firebase.firestore.functions.transaction.AbortFunction() );
        functionMap.put( "transaction_finish", new com.elsarix.extension.firebase.firestore.functions.transaction.FinishFunction() );

        functionMap.put( "transaction_deleteDocument", new com.elsarix.extension.firebase.firestore.functions.transaction.DeleteFunction() );
        // GetDocumentFunction and SetDocumentFunction are the transaction versions imported above,
        // not the write batch or document ones.
        functionMap.put( "transaction_getDocument", new GetDocumentFunction() );
        functionMap.put( "transaction_setDocument", new SetDocumentFunction() );
        functionMap.put( "transaction_update", new com.elsarix.extension.firebase.firestore.functions.transaction.UpdateFunction() );


//		Write Batch Functions

        functionMap.put( "writebatch_batch", new BatchFunction() );
        // CommitFunction and DeleteDocumentFunction come from the writebatch package imports.
        functionMap.put( "writebatch_commit", new CommitFunction() );

        functionMap.put( "writebatch_update", new com.elsarix.extension.firebase.firestore.functions.writebatch.UpdateFunction() );
        functionMap.put( "writebatch_setDocument", new com.elsarix.extension.firebase.firestore.functions.writebatch.SetDocumentFunction() );
        functionMap.put( "writebatch_deleteDocument", new DeleteDocumentFunction() );


        return functionMap;
    }



    ////////////////////////////////////////////////////////
    //
    // FIRESTORE
    //
    ////////////////////////////////////////////////////////

    private FirestoreController _controller = null;

    /**
     * Lazily creates the single controller, passing this context so it can dispatch events. Later
     * calls return the same instance until the context itself is gone.
     */
    public FirestoreController controller()
    {
        if (_controller == null)
        {
            _controller = new FirestoreController( this );
        }
        return _controller;
    }





    ////////////////////////////////////////////////////////
    //
    // INTERFACE ACTIVITYRESULTCALLBACK
    //
    ////////////////////////////////////////////////////////

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Reads the field rather than calling controller(), so an activity result that arrives
        // before any function has run is dropped instead of creating a controller.
        if (_controller != null)
        {
            _controller.onActivityResult( requestCode, resultCode, data );
        }
    }



    ////////////////////////////////////////////////////////
    //
    // INTERFACE StateChangeCallback
    //
    ////////////////////////////////////////////////////////

    /**
     * Forwards activity state changes to the controller, if one has been created.
     */
    @Override
    public void onActivityStateChanged( AndroidActivityWrapper.ActivityState state )
    {
        // Lifecycle changes before the first controller() call are ignored. The controller
        // therefore does not see states that happened before it was created.
        if (_controller == null) return;

        // Any state not matched below falls through the switch with no action.
        switch (state)
        {
            case STARTED:
                _controller.onStart();
                break;
            case RESTARTED:
                _controller.onRestart();
                break;
            case RESUMED:
                _controller.onResume();
                break;
            case PAUSED:
                _controller.onPause();
                break;
            case STOPPED:
                _controller.onStop();
                break;
            case DESTROYED:
                _controller.onDestroy();
                break;
        }
    }


    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // Configuration changes are dropped in the same way until the controller exists.
        if (_controller != null)
            _controller.onConfigurationChanged( newConfig );
    }



    ////////////////////////////////////////////////////////
    //
    // DISPATCH EVENT
    //
    ////////////////////////////////////////////////////////

    @Override
    public void dispatchEvent( String code, String root )
    {
        // dispatchStatusEventAsync queues a StatusEvent for ActionScript, with the second argument
        // as its level. Any exception is discarded here, so a failed dispatch loses the event
        // without reaching the caller.
        try
        {
            dispatchStatusEventAsync( code, root );
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Becomes null after dispose, which is how dispose knows the listeners are already removed.
     */
    private AndroidActivityWrapper _aaw;
}
