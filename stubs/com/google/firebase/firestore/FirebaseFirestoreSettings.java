// Stand-in for the Firestore SDK's FirebaseFirestoreSettings, with its documented defaults: the
// production host, SSL on, and a persistent cache of 100 MB.
package com.google.firebase.firestore;

/**
 * Settings built once from a Builder and read back through getters.
 */
public final class FirebaseFirestoreSettings
{
    static final long DEFAULT_CACHE_SIZE_BYTES = 100 * 1024 * 1024;

    private final String _host;
    private final boolean _sslEnabled;
    private final LocalCacheSettings _cacheSettings;

    private FirebaseFirestoreSettings( Builder builder )
    {
        _host = builder._host;
        _sslEnabled = builder._sslEnabled;
        _cacheSettings = builder._cacheSettings;
    }

    public String getHost()
    {
        return _host;
    }

    public boolean isSslEnabled()
    {
        return _sslEnabled;
    }

    public boolean isPersistenceEnabled()
    {
        return _cacheSettings == null || _cacheSettings instanceof PersistentCacheSettings;
    }

    public long getCacheSizeBytes()
    {
        return _cacheSettings instanceof PersistentCacheSettings ? ((PersistentCacheSettings) _cacheSettings).getSizeBytes() : DEFAULT_CACHE_SIZE_BYTES;
    }

    /** Null unless cache settings were given. */
    public LocalCacheSettings getCacheSettings()
    {
        return _cacheSettings;
    }

    public static final class Builder
    {
        private String _host = "firestore.googleapis.com";
        private boolean _sslEnabled = true;
        private LocalCacheSettings _cacheSettings;

        public Builder setHost( String host )
        {
            _host = host;
            return this;
        }

        public Builder setSslEnabled( boolean sslEnabled )
        {
            _sslEnabled = sslEnabled;
            return this;
        }

        public Builder setLocalCacheSettings( LocalCacheSettings cacheSettings )
        {
            _cacheSettings = cacheSettings;
            return this;
        }

        /**
         * This builds even with SSL off on the default host, which the SDK's build rejects with
         * IllegalStateException.
         */
        public FirebaseFirestoreSettings build()
        {
            return new FirebaseFirestoreSettings( this );
        }
    }
}
