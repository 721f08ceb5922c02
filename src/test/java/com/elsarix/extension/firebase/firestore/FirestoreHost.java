package com.elsarix.extension.firebase.firestore;

import com.elsarix.extension.Host;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;

/**
 * The host with the Firestore extension started, and the round trips the tests repeat.
 */
public class FirestoreHost extends Host
{
    public FirestoreHost()
    {
        super( new FirestoreExtension() );
    }

    /** Overwrites the document at the path; answers its identifier. */
    public String set( String path, String json ) throws Exception
    {
        String document = string( "document", path );
        string( "document_set", document, json, null );
        next( "set:success" );
        return document;
    }

    public JSONObject get( String document, String source ) throws Exception
    {
        String task = string( "document_get", document, source );
        JSONObject event = next( "get:success" );
        assertEquals( task, event.getString( "taskIdentifier" ) );
        return event.getJSONObject( "snapshot" );
    }

    /** The ids of the documents the query gave, run from the server. */
    public String query( String collection, String options ) throws Exception
    {
        String query = string( "query_query", string( "collection", collection ), "server", options );
        JSONObject event = next( "query:success" );
        assertEquals( query, event.getString( "queryIdentifier" ) );
        return ids( event );
    }

    public static String ids( JSONObject event ) throws Exception
    {
        StringBuilder ids = new StringBuilder();
        JSONArray documents = event.getJSONArray( "documents" );
        for (int i = 0; i < documents.length(); i++)
        {
            ids.append( documents.getJSONObject( i ).getString( "id" ) );
        }
        return ids.toString();
    }
}
