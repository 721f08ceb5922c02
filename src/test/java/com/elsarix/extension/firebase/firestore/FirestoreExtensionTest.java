/*
 * Drives the Firestore extension end to end under Robolectric by calling its functions by name
 * through a FirestoreHost, then checking the answers and the status events it dispatches. Most
 * calls answer with an identifier string for a reference, task, query or transaction, and later
 * calls take that identifier as an argument. Each test therefore chains its steps in order: make a
 * reference, start a job, then read the matching success or error event, which points back through
 * taskIdentifier, queryIdentifier or identifier. Each test writes under its own collection path.
 * An empty host.events shows that nothing more was dispatched.
 */
package com.elsarix.extension.firebase.firestore;

import com.adobe.air.AndroidActivityWrapper;
import com.google.firebase.firestore.FirebaseFirestore;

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
 * One test per Firestore job, driven as the AIR runtime drives the extension.
 */
@RunWith( RobolectricTestRunner.class )
public class FirestoreExtensionTest
{
    /**
     * Replaced before every test by start, so the answers and queued events of one test do not
     * reach the next.
     */
    FirestoreHost host;

    @Before
    public void start()
    {
        host = new FirestoreHost();
    }

    @Test
    public void statusAnswersSupportVersionAndImplementation() throws Exception
    {
        // The three status functions answer at once, with no event: a boolean for isSupported and
        // plain strings for version and implementation.
        assertTrue( host.call( "isSupported" ).getAsBool() );
        assertEquals( "26.1.0", host.string( "version" ) );
        assertEquals( "Android", host.string( "implementation" ) );
    }

    @Test
    public void offlineServerReadsFailAndDefaultReadsUseTheCache() throws Exception
    {
        // host.set waits for set:success, so the document is stored before the network goes off.
        String document = host.set( "network/a", "{\"n\":1}" );
        host.call( "disableNetwork" );
        // A read that demands the server must fail while offline; the failure comes as a get:error
        // event, not as the call's answer.
        host.string( "document_get", document, "server" );
        assertTrue( host.next( "get:error" ).getString( "error" ).contains( "offline" ) );
        // With a null source the read falls back to the local cache and still finds n = 1.
        assertEquals( 1, host.get( document, null ).getJSONObject( "data" ).getInt( "n" ) );

        // A write while offline waits for the network; the cache shows it meanwhile.
        String task = host.string( "document_set", document, "{\"n\":2}", null );
        // The pending write is not confirmed yet, but a cache read already shows n = 2.
        assertEquals( 2, host.get( document, "cache" ).getJSONObject( "data" ).getInt( "n" ) );
        host.call( "enableNetwork" );
        // set:success arrives only once the network is back, and it carries the task identifier
        // that document_set answered with.
        assertEquals( task, host.next( "set:success" ).getString( "taskIdentifier" ) );
        assertEquals( 2, host.get( document, "server" ).getJSONObject( "data" ).getInt( "n" ) );
    }

    @Test
    public void loggingIsSwitched() throws Exception
    {
        // Switching logging answers null and dispatches nothing.
        assertNull( host.call( "setLoggingEnabled", true ) );
        assertTrue( host.events.isEmpty() );
    }

    @Test
    public void settingsAreTakenAsJsonUntilTheDatabaseIsInUse() throws Exception
    {
        // Firestore refuses new settings once an instance is in use, so the shared instance is
        // terminated first to let this test set them.
        FirebaseFirestore.getInstance().terminate();
        JSONObject defaults = new JSONObject( host.string( "getFirestoreSettings" ) );
        assertEquals( "firestore.googleapis.com", defaults.getString( "host" ) );
        // With no cache settings applied, the cache type reads back as "unknown".
        assertEquals( "unknown", defaults.getJSONObject( "cacheSettings" ).getString( "type" ) );

        host.call( "setFirestoreSettings", "{\"isSslEnabled\":false,\"host\":\"localhost:8080\",\"cacheSettings\":{\"type\":\"persistent\",\"cacheSizeBytes\":2048}}" );
        JSONObject settings = new JSONObject( host.string( "getFirestoreSettings" ) );
        assertFalse( settings.getBoolean( "isSslEnabled" ) );
        assertEquals( "localhost:8080", settings.getString( "host" ) );
        assertEquals( 2048, settings.getJSONObject( "cacheSettings" ).getLong( "cacheSizeBytes" ) );
        // cacheSizeBytes is reported twice: inside cacheSettings and at the top level of the
        // settings JSON.
        assertEquals( 2048, settings.getLong( "cacheSizeBytes" ) );

        // Opening a collection puts the database in use, so the next setFirestoreSettings fails
        // with extension:error and the earlier persistent cache settings stay.
        host.string( "collection", "settings" );
        host.call( "setFirestoreSettings", "{\"isSslEnabled\":true,\"cacheSettings\":{\"type\":\"memory\"}}" );
        host.next( "extension:error" );
        assertEquals( "persistent", new JSONObject( host.string( "getFirestoreSettings" ) ).getJSONObject( "cacheSettings" ).getString( "type" ) );
    }

    @Test
    public void collectionReferencesAnswerFromTheirPath() throws Exception
    {
        String root = host.string( "collection", "towns" );
        // Asking again for the same path gives back the same identifier, not a new one.
        assertEquals( root, host.string( "collection", "towns" ) );
        assertEquals( "towns", host.string( "collection_getId", root ) );
        // A root collection has no parent document, which comes back as an empty string.
        assertEquals( "", host.string( "collection_getParent", root ) );

        String town = host.string( "collection_document", root, "evanston" );
        String streets = host.string( "document_collection", town, "streets" );
        assertEquals( "towns/evanston/streets", host.string( "collection_getPath", streets ) );
        assertEquals( town, host.string( "collection_getParent", streets ) );
        // A null document path makes Firestore generate an id, and its generated ids are 20
        // characters long.
        assertEquals( 20, host.string( "document_getId", host.string( "collection_document", streets, null ) ).length() );

        host.call( "collection_dispose", root );
        // Once disposed, the identifier no longer resolves, so getId answers with an empty string.
        assertEquals( "", host.string( "collection_getId", root ) );
    }

    @Test
    public void addedDocumentComesBackByItsIdentifier() throws Exception
    {
        String collection = host.string( "collection", "added" );
        String task = host.string( "collection_add", collection, "{\"name\":\"Loop\",\"lines\":[\"red\",\"blue\"]}" );
        JSONObject event = host.next( "add:success" );
        assertEquals( task, event.getString( "taskIdentifier" ) );
        // identifier echoes the collection reference, and documentIdentifier names the new
        // document used in the read below.
        assertEquals( collection, event.getString( "identifier" ) );

        JSONObject data = host.get( event.getString( "documentIdentifier" ), null ).getJSONObject( "data" );
        assertEquals( "Loop", data.getString( "name" ) );
        assertEquals( "blue", data.getJSONArray( "lines" ).getString( 1 ) );
    }

    @Test
    public void queryAnswersTheMatchingDocumentsInOrderUnderBothNames() throws Exception
    {
        for (int i = 1; i <= 4; i++)
        {
            host.set( "queried/d" + i, "{\"n\":" + i + "}" );
        }
        String collection = host.string( "collection", "queried" );
        // Options apply in list order. Here n > 1 leaves d2, d3 and d4; orderBy with direction 1
        // sorts them descending (d4, d3, d2); limit 2 keeps d4 and d3.
        String options = "{\"options\":[{\"type\":\"whereGreaterThan\",\"field\":\"n\",\"value\":1},"
                + "{\"type\":\"orderBy\",\"field\":\"n\",\"direction\":1},{\"type\":\"limit\",\"limit\":2}]}";
        // query_query and collection_query take the same arguments and must give the same result.
        for (String name : new String[] { "query_query", "collection_query" })
        {
            String query = host.string( name, collection, "server", options );
            JSONObject event = host.next( "query:success" );
            assertEquals( query, event.getString( "queryIdentifier" ) );
            assertEquals( "d4d3", FirestoreHost.ids( event ) );
        }
    }

    @Test
    public void liveQuerySendsASnapshotOnEachChangeUntilRemoved() throws Exception
    {
        host.set( "watched/a", "{\"n\":1}" );
        String collection = host.string( "collection", "watched" );
        // The listener sends the current result at once, before any change.
        String query = host.string( "query_addEventListener", collection, "query:snapshot:event", null, 0 );
        assertEquals( "a", FirestoreHost.ids( host.next( "query:snapshot:event" ) ) );

        host.string( "document_set", host.string( "document", "watched/b" ), "{\"n\":2}", null );
        // Adding document b triggers a new snapshot holding both documents, in id order.
        assertEquals( "ab", FirestoreHost.ids( host.next( "query:snapshot:event" ) ) );
        host.next( "set:success" );

        // Removal names the collection, the event code and the query identifier that the add
        // answered with.
        host.string( "query_removeEventListener", collection, "query:snapshot:event", query );
        host.set( "watched/c", "{\"n\":3}" );
        // host.set consumes its own set:success, so an empty queue proves the removed listener
        // sent nothing.
        assertTrue( host.events.isEmpty() );

        // A removal right after the add still stops the listener.
        query = host.string( "query_addEventListener", collection, "query:snapshot:event", null, 0 );
        host.string( "query_removeEventListener", collection, "query:snapshot:event", query );
        // The snapshot taken at registration, which already holds a, b and c, is still delivered;
        // only later changes are cut off.
        assertEquals( "abc", FirestoreHost.ids( host.next( "query:snapshot:event" ) ) );
        host.set( "watched/d", "{\"n\":4}" );
        assertTrue( host.events.isEmpty() );

        // Options that Firestore refuses, or that have the wrong type, answer with an error.
        for (String option : new String[] { "{'type':'startAt','fieldValues':[1]}", "{'type':'limit','limit':'2'}" })
        {
            // The first option is a startAt cursor with no orderBy, and the second is a limit
            // given as a string. Single-quoted JSON is accepted. In both cases the answer is a
            // query:error carrying the identifier the call returned.
            query = host.string( "query_addEventListener", collection, "query:snapshot:event", "{'options':[" + option + "]}", 0 );
            assertEquals( query, host.next( "query:error" ).getString( "queryIdentifier" ) );
        }
    }

    @Test
    public void documentReferencesAnswerFromTheirPath() throws Exception
    {
        String document = host.string( "document", "lines/red" );
        assertEquals( "red", host.string( "document_getId", document ) );
        assertEquals( "lines/red", host.string( "document_getPath", document ) );
        // The parent of a document comes back as a collection reference identifier, which works
        // with the collection_ functions.
        String parent = host.string( "document_getParent", document );
        assertEquals( "lines", host.string( "collection_getPath", parent ) );
        assertEquals( "lines/red/stops", host.string( "collection_getPath", host.string( "document_collection", document, "stops" ) ) );

        host.call( "document_dispose", document );
        // A disposed document identifier answers with an empty path.
        assertEquals( "", host.string( "document_getPath", document ) );
    }

    @Test
    public void readGivesTheSnapshot() throws Exception
    {
        String document = host.set( "read/a", "{\"name\":\"Howard\",\"stop\":{\"id\":30173}}" );
        JSONObject snapshot = host.get( document, null );
        assertTrue( snapshot.getBoolean( "exists" ) );
        assertEquals( "read/a", snapshot.getString( "path" ) );
        assertEquals( 30173, snapshot.getJSONObject( "data" ).getJSONObject( "stop" ).getInt( "id" ) );
        // The snapshot's reference reuses the identifier of the document that was read, rather
        // than minting a new one.
        assertEquals( document, snapshot.getJSONObject( "reference" ).getString( "identifier" ) );

        // A missing document is a successful read with exists false, not an error.
        assertFalse( host.get( host.string( "document", "read/none" ), null ).getBoolean( "exists" ) );
    }

    @Test
    public void setOverwritesTheDocument() throws Exception
    {
        String document = host.set( "written/a", "{\"a\":1,\"b\":2}" );
        host.set( "written/a", "{\"c\":3}" );
        // A set with no options replaces the whole document, so a and b are gone and only c
        // remains.
        assertEquals( "{\"c\":3}", host.get( document, null ).getJSONObject( "data" ).toString() );
    }

    @Test
    public void updateChangesNamedFieldsOnly() throws Exception
    {
        String document = host.set( "updated/a", "{\"a\":1,\"stop\":{\"id\":1,\"name\":\"Belmont\"}}" );
        // A dotted key in an update addresses a nested field, so stop.id changes while stop.name
        // and a stay as they were.
        String task = host.string( "document_update", document, "{\"stop.id\":2}" );
        assertEquals( task, host.next( "update:success" ).getString( "taskIdentifier" ) );
        JSONObject data = host.get( document, null ).getJSONObject( "data" );
        assertEquals( 1, data.getInt( "a" ) );
        assertEquals( 2, data.getJSONObject( "stop" ).getInt( "id" ) );
        assertEquals( "Belmont", data.getJSONObject( "stop" ).getString( "name" ) );
    }

    @Test
    public void deleteRemovesTheDocument() throws Exception
    {
        String document = host.set( "deleted/a", "{\"a\":1}" );
        // No delete event is awaited; a server read straight afterwards must still find the
        // document gone.
        host.call( "document_delete", document );
        assertFalse( host.get( document, "server" ).getBoolean( "exists" ) );
    }

    @Test
    public void liveDocumentSendsASnapshotOnEachChangeUntilRemoved() throws Exception
    {
        String document = host.string( "document", "live/a" );
        host.call( "document_addEventListener", document, "snapshot:event", 1 );
        // The listener first reports the document as it is now, which here is missing.
        assertFalse( host.next( "snapshot:event" ).getJSONObject( "snapshot" ).getBoolean( "exists" ) );

        host.string( "document_set", document, "{\"a\":1}", null );
        JSONObject event = host.next( "snapshot:event" );
        // Snapshot events name the document reference they watch.
        assertEquals( document, event.getString( "identifier" ) );
        assertEquals( 1, event.getJSONObject( "snapshot" ).getJSONObject( "data" ).getInt( "a" ) );
        host.next( "set:success" );

        host.call( "document_removeEventListener", document, "snapshot:event" );
        // After removal, a write produces only its own set:success, which host.set consumes.
        host.set( "live/a", "{\"a\":2}" );
        assertTrue( host.events.isEmpty() );
    }

    @Test
    public void transactionReadsAndCommitsItsWritesOnFinish() throws Exception
    {
        String counter = host.set( "transacted/counter", "{\"n\":1}" );
        String log = host.string( "document", "transacted/log" );

        // The later transaction_ calls pass no transaction identifier, so they act on the
        // transaction started here.
        String transaction = host.string( "transaction_runTransaction" );
        host.string( "transaction_getDocument", counter );
        // Reads inside a transaction answer through transaction:get:success, tied to the
        // transaction identifier.
        JSONObject read = host.next( "transaction:get:success" );
        assertEquals( transaction, read.getString( "identifier" ) );
        assertEquals( 1, read.getJSONObject( "snapshot" ).getJSONObject( "data" ).getInt( "n" ) );

        host.string( "transaction_update", counter, "{\"n\":2}" );
        host.string( "transaction_setDocument", log, "{\"last\":2}" );
        // The update and the set are only queued until finish commits them, and that commit then
        // dispatches transaction:success.
        host.call( "transaction_finish" );
        assertEquals( transaction, host.next( "transaction:success" ).getString( "identifier" ) );

        assertEquals( 2, host.get( counter, null ).getJSONObject( "data" ).getInt( "n" ) );
        assertEquals( 2, host.get( log, null ).getJSONObject( "data" ).getInt( "last" ) );

        host.string( "transaction_runTransaction" );
        // A second transaction shows that deletes are committed the same way.
        host.string( "transaction_deleteDocument", log );
        host.call( "transaction_finish" );
        host.next( "transaction:success" );
        assertFalse( host.get( log, null ).getBoolean( "exists" ) );
    }

    @Test
    public void writeBatchCommitsAllItsWrites() throws Exception
    {
        String a = host.set( "batched/a", "{\"n\":1}" );
        String b = host.set( "batched/b", "{\"n\":1}" );
        String c = host.string( "document", "batched/c" );

        // Unlike transactions, every writebatch_ call names its batch, and nothing is written
        // until commit.
        String batch = host.string( "writebatch_batch" );
        host.string( "writebatch_update", batch, a, "{\"n\":2}" );
        host.string( "writebatch_deleteDocument", batch, b );
        host.string( "writebatch_setDocument", batch, c, "{\"n\":3}" );
        String task = host.string( "writebatch_commit", batch );
        assertEquals( task, host.next( "commit:success" ).getString( "taskIdentifier" ) );

        assertEquals( 2, host.get( a, null ).getJSONObject( "data" ).getInt( "n" ) );
        assertFalse( host.get( b, null ).getBoolean( "exists" ) );
        // All three queued writes took effect: the update, the delete and the set of a new
        // document.
        assertEquals( 3, host.get( c, null ).getJSONObject( "data" ).getInt( "n" ) );
    }

    @Test
    public void contextLifeEndsWithDispose() throws Exception
    {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // The wrapper is shared across the process, and STARTED is reported before the first call.
        wrapper.changeState( AndroidActivityWrapper.ActivityState.STARTED );
        host.call( "isSupported" );
        // Every activity state is replayed in declaration order, ending with DESTROYED.
        for (AndroidActivityWrapper.ActivityState state : AndroidActivityWrapper.ActivityState.values())
        {
            wrapper.changeState( state );
        }

        // A collection call without a path still answers with extension:error, so the context is
        // still live after the state changes.
        host.call( "collection" );
        host.next( "extension:error" );

        host.context.dispose();
        // A second dispose must not throw.
        host.context.dispose();
        host.extension.dispose();
        assertNull( Firestore.context );
        host.call( "collection" );
        // After disposal the static context is cleared, and a call dispatches nothing, not even an
        // error.
        assertTrue( host.events.isEmpty() );
    }
}
