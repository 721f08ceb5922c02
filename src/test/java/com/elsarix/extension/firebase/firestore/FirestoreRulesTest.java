/*
 * Checks the rules the Firestore jobs rest on: how JSON option lists become query filters,
 * orderings and cursors, how set options merge fields, which error event each failing call answers
 * with, and what a disabled context returns. The stations helper writes four documents, and the
 * query helper wraps option strings into an options list. Each query then runs from the server
 * through FirestoreHost.query, which answers with the result's document ids joined in order.
 * Option JSON is written with single quotes throughout.
 */
package com.elsarix.extension.firebase.firestore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the Firestore jobs rest on: query building, set options, and the error and default
 * answers.
 */
@RunWith( RobolectricTestRunner.class )
public class FirestoreRulesTest
{
    FirestoreHost host;

    @Before
    public void start() throws Exception
    {
        host = new FirestoreHost();
    }

    /** Stations s1 to s4, with n from 1 to 4. */
    void stations( String collection ) throws Exception
    {
        // Ids and n rise together, so id order and ascending n order give the same sequence. s4
        // has no tags, which matters to the array filters.
        host.set( collection + "/s1", "{'name':'Addison','line':'red','n':1,'tags':['a','b']}" );
        host.set( collection + "/s2", "{'name':'Belmont','line':'brown','n':2,'tags':['b']}" );
        host.set( collection + "/s3", "{'name':'Clark','line':'red','n':3,'tags':['c']}" );
        host.set( collection + "/s4", "{'name':'Damen','line':'blue','n':4}" );
    }

    String query( String... options ) throws Exception
    {
        // With no arguments, String.join gives an empty options list.
        return host.query( "stations", "{'options':[" + String.join( ",", options ) + "]}" );
    }

    /**
     * With no direction given, the results below show an ascending sort.
     */
    static final String BY_N = "{'type':'orderBy','field':'n'}";

    @Test
    public void queryOptionsBuildTheQuery() throws Exception
    {
        stations( "stations" );
        // Null options apply no filters, and the documents come back in id order.
        assertEquals( "s1s2s3s4", host.query( "stations", null ) );
        assertEquals( "s1s3", query( "{'type':'whereEqualTo','field':'line','value':'red'}" ) );
        assertEquals( "s3s4", query( "{'type':'whereGreaterThanOrEqualTo','field':'n','value':3}" ) );
        assertEquals( "s1", query( "{'type':'whereLessThan','field':'n','value':2}" ) );
        assertEquals( "s1s2", query( "{'type':'whereLessThanOrEqualTo','field':'n','value':2}" ) );
        assertEquals( "s2", query( "{'type':'whereEqualTo','field':'%fpdi%','value':'s2'}" ) );
        // Unknown option types are skipped.
        assertEquals( "s4s3s2s1", query( "{'type':'nearby'}", "{'type':'orderBy','field':'n','direction':1}" ) );
    }

    @Test
    public void whereFiltersCombineWithAndAndOr() throws Exception
    {
        stations( "stations" );
        // The or keeps s4 (line blue) and s3 (tags contain c). The and with n != 4 then leaves s3,
        // and the unknown 'bogus' filter does not change that.
        assertEquals( "s3", query( "{'type':'where','filter':{'type':'and','filters':["
                + "{'type':'or','filters':[{'type':'equalTo','field':'line','value':'blue'},{'type':'arrayContains','field':'tags','value':'c'}]},"
                + "{'type':'notEqualTo','field':'n','value':4},{'type':'bogus'}]}}" ) );
        // inArray on brown gives s2, and arrayContainsAny with a or x gives s1; the orderBy on n
        // sorts them.
        assertEquals( "s1s2", query( "{'type':'where','filter':{'type':'or','filters':["
                + "{'type':'inArray','field':'line','values':['brown']},{'type':'arrayContainsAny','field':'tags','values':['a','x']}]}}", BY_N ) );
        // notInArray leaves only s4 (blue). Its n = 4 also meets every range in the list (>1, >=2,
        // <5, <=4).
        assertEquals( "s4", query( "{'type':'where','filter':{'type':'and','filters':["
                + "{'type':'notInArray','field':'line','values':['red','brown']},{'type':'greaterThan','field':'n','value':1},"
                + "{'type':'greaterThanOrEqualTo','field':'n','value':2},{'type':'lessThan','field':'n','value':5},"
                + "{'type':'lessThanOrEqualTo','field':'n','value':4}]}}" ) );
    }

    @Test
    public void cursorsTakeValuesOrSnapshots() throws Exception
    {
        stations( "stations" );
        // Cursor values follow the orderBy on n: startAt 2 includes s2, startAfter 2 excludes it,
        // endAt 3 includes s3 and endBefore 3 excludes it.
        assertEquals( "s2s3s4", query( BY_N, "{'type':'startAt','fieldValues':[2]}" ) );
        assertEquals( "s3s4", query( BY_N, "{'type':'startAfter','fieldValues':[2]}" ) );
        assertEquals( "s1s2s3", query( BY_N, "{'type':'endAt','fieldValues':[3]}" ) );
        assertEquals( "s1s2", query( BY_N, "{'type':'endBefore','fieldValues':[3]}" ) );

        // A snapshot JSON from a get can be passed back as a cursor; s2 is the anchor for the four
        // checks below.
        String snapshot = host.get( host.string( "document", "stations/s2" ), null ).toString();
        assertEquals( "s3s4", query( BY_N, "{'type':'startAfterSnapshot','snapshot':" + snapshot + "}" ) );
        assertEquals( "s2s3s4", query( BY_N, "{'type':'startAtSnapshot','snapshot':" + snapshot + "}" ) );
        assertEquals( "s1s2", query( BY_N, "{'type':'endAtSnapshot','snapshot':" + snapshot + "}" ) );
        assertEquals( "s1", query( BY_N, "{'type':'endBeforeSnapshot','snapshot':" + snapshot + "}" ) );

        // Firestore refuses more cursor values than orderBy fields.
        host.string( "query_query", host.string( "collection", "stations" ), null, "{'options':[" + BY_N + ",{'type':'startAt','fieldValues':[1,2]}]}" );
        // Two cursor values against one orderBy field make Firestore refuse the query, and its
        // message reaches the error event.
        assertTrue( host.next( "query:error" ).getString( "error" ).contains( "Too many" ) );
    }

    @Test
    public void setOverwritesOrMerges() throws Exception
    {
        String document = host.set( "merged/a", "{'a':1,'m':{'x':1,'y':1}}" );
        host.string( "document_set", document, "{'b':2,'m':{'y':2}}", "{'type':'merge'}" );
        host.next( "set:success" );
        // Merge keeps a, adds b and merges into m field by field, so x stays 1 while y becomes 2.
        assertEquals( "{\"a\":1,\"b\":2,\"m\":{\"x\":1,\"y\":2}}", host.get( document, null ).getJSONObject( "data" ).toString() );

        host.string( "document_set", document, "{'a':5,'b':5,'m':{'x':5}}", "{'type':'mergeFields','fields':['a','m.x']}" );
        host.next( "set:success" );
        // mergeFields writes only a and m.x, so b stays 2 even though the data holds b = 5.
        assertEquals( "{\"a\":5,\"b\":2,\"m\":{\"x\":5,\"y\":2}}", host.get( document, null ).getJSONObject( "data" ).toString() );
    }

    @Test
    public void failuresAnswerWithTheirErrorEvent() throws Exception
    {
        String missing = host.string( "document", "errors/missing" );
        host.string( "document_update", missing, "{'a':1}" );
        // Updating a document that does not exist fails, and the error names its path.
        assertTrue( host.next( "update:error" ).getString( "error" ).contains( "errors/missing" ) );
        host.string( "document_get", missing, "cache" );
        // Nothing is cached for this path, so a cache-only read fails.
        host.next( "get:error" );

        host.string( "collection_add", "unknown", "{'a':1}" );
        // An identifier that resolves to no reference gives this fixed error text.
        assertEquals( "Error getting reference", host.next( "add:error" ).getString( "error" ) );
        host.string( "query_query", "unknown", null, null );
        host.next( "query:error" );
        // A limit given as a string is the wrong type and fails the query.
        host.string( "query_query", host.string( "collection", "errors" ), null, "{'options':[{'type':'limit','limit':'2'}]}" );
        host.next( "query:error" );
        host.string( "document_get", "unknown", null );
        host.next( "get:error" );
        host.string( "document_set", "unknown", "{}", null );
        host.next( "set:error" );
        host.string( "document_update", "unknown", "{}" );
        host.next( "update:error" );
        host.string( "writebatch_commit", "unknown" );
        host.next( "commit:error" );
    }

    @Test
    public void disabledContextAnswersItsDefaults() throws Exception
    {
        String document = host.set( "disabled/a", "{'a':1}" );
        ((FirestoreContext) host.context).enabled = false;
        assertEquals( "", host.string( "collection", "disabled" ) );
        assertEquals( "", host.string( "document_get", document, null ) );
        assertEquals( "", host.string( "transaction_runTransaction" ) );
        assertEquals( "", host.string( "transaction_getDocument", document ) );
        assertNull( host.call( "document_delete", document ) );
        // Each function answers an empty string or null, and none dispatches an event.
        assertTrue( host.events.isEmpty() );

        ((FirestoreContext) host.context).enabled = true;
        // Re-enabling shows the stored data was left untouched.
        assertTrue( host.get( document, null ).getBoolean( "exists" ) );
    }

    @Test
    public void abortedTransactionWritesNothing() throws Exception
    {
        String document = host.set( "aborted/a", "{'n':1}" );
        String transaction = host.string( "transaction_runTransaction" );
        host.string( "transaction_setDocument", document, "{'n':2}" );
        host.string( "transaction_deleteDocument", host.string( "document", "aborted/b" ) );
        host.call( "transaction_abort" );
        // Abort answers with transaction:error, tied to the transaction identifier, and drops both
        // the queued set and the queued delete.
        assertEquals( transaction, host.next( "transaction:error" ).getString( "identifier" ) );
        assertEquals( 1, host.get( document, null ).getJSONObject( "data" ).getInt( "n" ) );

        // No transaction is in progress after the abort, so finish fails too.
        host.call( "transaction_finish" );
        host.next( "transaction:error" );
    }
}
