/*
 * Turns a query result, or its error, into the JSON level of a query event. Each document goes
 * through DocumentReferenceEvent.snapshotToJSONObject, so it carries the same id, path, exists,
 * data and reference fields as a single document event.
 */
package com.elsarix.extension.firebase.firestore.events;

import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the JSON level of a query event: the collection identifier, the query identifier, and
 * the documents and error where there are any.
 */
public class QueryEvent
{

    public static String formatQuerySnapshotForEvent( String identifier, String queryIdentifier, QuerySnapshot snapshot )
    {
        return formatQuerySnapshotForEvent( identifier, queryIdentifier, snapshot, null );
    }


    public static String formatErrorForEvent( String identifier, String queryIdentifier, String error )
    {
        return formatQuerySnapshotForEvent( identifier, queryIdentifier, null, error );
    }


    public static String formatQuerySnapshotForEvent( String identifier, String queryIdentifier, QuerySnapshot snapshot, String error )
    {
        JSONObject event = new JSONObject();
        try
        {
            event.put( "identifier", identifier );
            event.put( "queryIdentifier", queryIdentifier );
            if (snapshot != null)
            {
                // Documents keep the snapshot's order, as set by any orderBy option. A query that
                // matches nothing yields an empty documents array rather than a missing key.
                JSONArray documents = new JSONArray();
                for (DocumentSnapshot document : snapshot.getDocuments())
                {
                    documents.put( DocumentReferenceEvent.snapshotToJSONObject( document ) );
                }
                event.put( "documents", documents );
            }
            // The error key appears only when error is non-null, and an error level from
            // formatErrorForEvent has no documents key.
            event.putOpt( "error", error );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return event.toString();
    }

}
