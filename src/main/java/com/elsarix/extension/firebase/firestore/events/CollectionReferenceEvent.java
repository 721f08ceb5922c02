/*
 * Both public formatters go through format, and they differ only in whether the document
 * identifier or the error is passed as null.
 */
package com.elsarix.extension.firebase.firestore.events;

import com.elsarix.extension.firebase.firestore.utils.Errors;

import org.json.JSONObject;

/**
 * Makes the JSON level of a collection event: the collection identifier, the task identifier, and
 * the added document's identifier or the error.
 */
public class CollectionReferenceEvent
{

    public static String formatDocumentReferenceForEvent( String identifier, String documentIdentifier, String taskIdentifier )
    {
        return format( identifier, documentIdentifier, taskIdentifier, null );
    }


    public static String formatErrorForEvent( String identifier, String error, String taskIdentifier )
    {
        return format( identifier, null, taskIdentifier, error );
    }


    private static String format( String identifier, String documentIdentifier, String taskIdentifier, String error )
    {
        JSONObject event = new JSONObject();
        try
        {
            event.put( "identifier", identifier );
            event.put( "taskIdentifier", taskIdentifier );
            // putOpt leaves a key out when its value is null, so a success level has no error key
            // and an error level has no documentIdentifier.
            event.putOpt( "documentIdentifier", documentIdentifier );
            event.putOpt( "error", error );
        }
        catch (Exception e)
        {
            // If a put fails, the object built so far is still returned.
            Errors.handleException( e );
        }
        return event.toString();
    }

}
