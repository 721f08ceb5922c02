/*
 * Every formatter ends in the four-argument formatDocumentSnapshotForEvent. It fills identifier
 * and taskIdentifier, and adds snapshot and error only when they are non-null. QueryEvent also
 * uses snapshotToJSONObject, so a document has the same form in document, transaction and query
 * events.
 */
package com.elsarix.extension.firebase.firestore.events;

import com.elsarix.extension.firebase.firestore.Firestore;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;
import com.google.firebase.firestore.DocumentSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the JSON level of a document event: the document identifier, the task identifier, and
 * the snapshot and error where there are any.
 */
public class DocumentReferenceEvent
{

    public static String formatForEvent( String identifier, String taskIdentifier )
    {
        return formatDocumentSnapshotForEvent( identifier, null, taskIdentifier, null );
    }


    public static String formatErrorForEvent( String identifier, String error, String taskIdentifier )
    {
        return formatDocumentSnapshotForEvent( identifier, null, taskIdentifier, error );
    }


    public static String formatDocumentSnapshotForEvent( String identifier, DocumentSnapshot snapshot, String taskIdentifier )
    {
        return formatDocumentSnapshotForEvent( identifier, snapshot, taskIdentifier, null );
    }


    public static String formatDocumentSnapshotForEvent( String identifier, DocumentSnapshot snapshot, String taskIdentifier, String error )
    {
        JSONObject event = new JSONObject();
        try
        {
            event.put( "identifier", identifier );
            event.put( "taskIdentifier", taskIdentifier );
            // With a null snapshot, as from formatForEvent and formatErrorForEvent, the level has
            // no snapshot key.
            if (snapshot != null)
            {
                event.put( "snapshot", snapshotToJSONObject( snapshot ) );
            }
            event.putOpt( "error", error );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return event.toString();
    }


    /**
     * The reference identifier is the one the controller holds for the document's path, so the
     * document functions and the snapshot cursors accept it.
     */
    public static JSONObject snapshotToJSONObject( DocumentSnapshot snapshot ) throws JSONException
    {
        JSONObject reference = new JSONObject();
        // This reads the static Firestore.context, so that field must be set before any snapshot
        // is formatted.
        reference.put( "identifier", Firestore.context.controller().identifierForDocument( snapshot.getReference() ) );

        JSONObject result = new JSONObject();
        // For a snapshot of stations/belmont the result holds id belmont, path stations/belmont,
        // exists, data and the reference identifier.
        result.put( "id", snapshot.getId() );
        result.put( "path", snapshot.getReference().getPath() );
        result.put( "exists", snapshot.exists() );
        // Firestore's getData is null for a document that does not exist, and the exists field
        // tells the two cases apart.
        result.put( "data", JSONUtils.toJsonValue( snapshot.getData() ) );
        result.put( "reference", reference );
        return result;
    }

}
