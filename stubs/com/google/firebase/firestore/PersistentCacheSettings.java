// Stand-in for the Firestore SDK's PersistentCacheSettings: the size is kept, nothing is stored.
package com.google.firebase.firestore;

/**
 * Carries only a cache size, which FirebaseFirestoreSettings reads back through getSizeBytes.
 */
public final class PersistentCacheSettings implements LocalCacheSettings
{
    private final long _sizeBytes;

    private PersistentCacheSettings( long sizeBytes )
    {
        _sizeBytes = sizeBytes;
    }

    public long getSizeBytes()
    {
        return _sizeBytes;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private long _sizeBytes = FirebaseFirestoreSettings.DEFAULT_CACHE_SIZE_BYTES;

        public Builder setSizeBytes( long sizeBytes )
        {
            _sizeBytes = sizeBytes;
            return this;
        }

        public PersistentCacheSettings build()
        {
            return new PersistentCacheSettings( _sizeBytes );
        }
    }
}
