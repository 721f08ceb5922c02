// Stand-in for the Firestore SDK's FirebaseFirestore and for the Firestore server: an in-memory
// database. The server's documents live as long as the process; each instance is a client with
// its own cache of the documents it has read or written. While the network is disabled, reads by
// default come from the cache and writes wait in the cache for enableNetwork. Tasks complete before
// they are returned, except writes waiting for the network and transactions, which run on a
// thread of their own.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class FirebaseFirestore
{
    /** A read that may fail as Firestore's do. */
    interface Read<T>
    {
        T read() throws FirebaseFirestoreException;
    }

    private static FirebaseFirestore _instance;

    /** The server's documents by path. Every access to the database holds this lock. */
    private static final Map<String, Map<String, Object>> _server = new TreeMap<>();

    /** A null value is a document known to be missing. */
    private final Map<String, Map<String, Object>> _cache = new HashMap<>();
    private final Map<Task<Void>, List<Write>> _pending = new LinkedHashMap<>();
    /** Each snapshot listener's fire, with the document paths that touch it. */
    private final Map<Runnable, Predicate<String>> _listeners = new ConcurrentHashMap<>();
    private FirebaseFirestoreSettings _settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean _networkEnabled = true;
    private boolean _used;

    private FirebaseFirestore()
    {
    }

    public static synchronized FirebaseFirestore getInstance()
    {
        if (_instance == null)
        {
            _instance = new FirebaseFirestore();
        }
        return _instance;
    }

    /** The stand-in keeps no log. */
    public static void setLoggingEnabled( boolean enabled )
    {
    }

    public FirebaseFirestoreSettings getFirestoreSettings()
    {
        synchronized (_server)
        {
            return _settings;
        }
    }

    public void setFirestoreSettings( FirebaseFirestoreSettings settings )
    {
        synchronized (_server)
        {
            if (_used)
            {
                throw new IllegalStateException( "FirebaseFirestore has already been started and its settings can no longer be changed. You can only call setFirestoreSettings() before calling any other methods on a FirebaseFirestore object." );
            }
            _settings = settings;
        }
    }

    /** Ends this client: the next getInstance makes a new one, with an empty cache. */
    public Task<Void> terminate()
    {
        synchronized (FirebaseFirestore.class)
        {
            if (_instance == this) _instance = null;
        }
        return task( () -> null );
    }

    public CollectionReference collection( String collectionPath )
    {
        use();
        return new CollectionReference( this, collectionPath );
    }

    public DocumentReference document( String documentPath )
    {
        use();
        return new DocumentReference( this, documentPath );
    }

    public WriteBatch batch()
    {
        use();
        return new WriteBatch( this );
    }

    public Task<Void> disableNetwork()
    {
        synchronized (_server)
        {
            _used = true;
            _networkEnabled = false;
        }
        return task( () -> null );
    }

    /** Sends the writes that waited, in order; each one's task completes as the server takes it. */
    public Task<Void> enableNetwork()
    {
        synchronized (_server)
        {
            _used = true;
            _networkEnabled = true;
            for (Map.Entry<Task<Void>, List<Write>> pending : _pending.entrySet())
            {
                try
                {
                    write( pending.getValue() );
                    pending.getKey().setResult( null );
                }
                catch (FirebaseFirestoreException e)
                {
                    // The cache takes the server's documents back.
                    toCache( pending.getValue() );
                    changed( pending.getValue() );
                    pending.getKey().setException( e );
                }
            }
            _pending.clear();
        }
        return task( () -> null );
    }

    /** Runs the function on a thread of its own, then makes its writes, all or none. */
    public <TResult> Task<TResult> runTransaction( Transaction.Function<TResult> function )
    {
        use();
        Task<TResult> task = new Task<>();
        new Thread( () -> {
            try
            {
                Transaction transaction = new Transaction( this );
                TResult result = function.apply( transaction );
                write( transaction.writes );
                task.setResult( result );
            }
            catch (Exception e)
            {
                task.setException( e );
            }
        }, "FirestoreTransaction" ).start();
        return task;
    }

    <T> Task<T> task( Read<T> read )
    {
        Task<T> task = new Task<>();
        try
        {
            task.setResult( read.read() );
        }
        catch (FirebaseFirestoreException e)
        {
            task.setException( e );
        }
        return task;
    }

    DocumentSnapshot read( DocumentReference document, Source source ) throws FirebaseFirestoreException
    {
        synchronized (_server)
        {
            String path = document.getPath();
            if (!fromCache( source ))
            {
                _cache.put( path, _server.get( path ) );
            }
            else if (!_cache.containsKey( path ))
            {
                throw new FirebaseFirestoreException( "Failed to get document from cache: " + path, FirebaseFirestoreException.Code.UNAVAILABLE );
            }
            return new DocumentSnapshot( document, _cache.get( path ) );
        }
    }

    QuerySnapshot run( Query query, Source source ) throws FirebaseFirestoreException
    {
        synchronized (_server)
        {
            boolean fromCache = fromCache( source );
            List<DocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : (fromCache ? _cache : _server).entrySet())
            {
                if (entry.getValue() != null && query.holds( entry.getKey() ))
                {
                    documents.add( new DocumentSnapshot( new DocumentReference( this, entry.getKey() ), entry.getValue() ) );
                }
            }
            if (!fromCache)
            {
                for (DocumentSnapshot document : documents)
                {
                    _cache.put( document.getReference().getPath(), _server.get( document.getReference().getPath() ) );
                }
            }
            return new QuerySnapshot( query.select( documents ) );
        }
    }

    Task<Void> commit( List<Write> writes )
    {
        synchronized (_server)
        {
            _used = true;
            if (_networkEnabled)
            {
                return task( () -> {
                    write( writes );
                    return null;
                } );
            }
            Task<Void> task = new Task<>();
            _pending.put( task, writes );
            try
            {
                apply( _cache, writes );
            }
            catch (FirebaseFirestoreException e)
            {
                // An update of a document the cache lacks waits for the server to decide.
            }
            changed( writes );
            return task;
        }
    }

    /** Fires at once, then after every write to a path that touches it, until removed. */
    <T> ListenerRegistration listen( Predicate<String> touches, Read<T> read, EventListener<T> listener )
    {
        Runnable fire = () -> {
            try
            {
                listener.onEvent( read.read(), null );
            }
            catch (FirebaseFirestoreException e)
            {
                listener.onEvent( null, e );
            }
        };
        _listeners.put( fire, touches );
        fire.run();
        return () -> _listeners.remove( fire );
    }

    private void use()
    {
        synchronized (_server)
        {
            _used = true;
        }
    }

    /** Source.CACHE, and the default while offline, read the cache; Source.SERVER fails offline. */
    private boolean fromCache( Source source ) throws FirebaseFirestoreException
    {
        _used = true;
        if (source == Source.SERVER && !_networkEnabled)
        {
            throw new FirebaseFirestoreException( "Failed to get documents from server: the client is offline", FirebaseFirestoreException.Code.UNAVAILABLE );
        }
        return source == Source.CACHE || !_networkEnabled;
    }

    /** Makes the writes on the server, all or none, and keeps the results in the cache. */
    private void write( List<Write> writes ) throws FirebaseFirestoreException
    {
        synchronized (_server)
        {
            if (!_networkEnabled)
            {
                throw new FirebaseFirestoreException( "Failed to write: the client is offline", FirebaseFirestoreException.Code.UNAVAILABLE );
            }
            apply( _server, writes );
            toCache( writes );
            changed( writes );
        }
    }

    private void toCache( List<Write> writes )
    {
        for (Write write : writes)
        {
            _cache.put( write.path, _server.get( write.path ) );
        }
    }

    private void changed( List<Write> writes )
    {
        for (Map.Entry<Runnable, Predicate<String>> listener : _listeners.entrySet())
        {
            for (Write write : writes)
            {
                if (listener.getValue().test( write.path ))
                {
                    listener.getKey().run();
                    break;
                }
            }
        }
    }

    /** Every write's result is worked out before the store changes, so one failure changes nothing. */
    private static void apply( Map<String, Map<String, Object>> store, List<Write> writes ) throws FirebaseFirestoreException
    {
        Map<String, Map<String, Object>> results = new HashMap<>();
        for (Write write : writes)
        {
            results.put( write.path, write.apply( results.containsKey( write.path ) ? results.get( write.path ) : store.get( write.path ) ) );
        }
        store.putAll( results );
    }
}
