// Stand-in for the Firestore SDK's MemoryCacheSettings.
package com.google.firebase.firestore;

/**
 * Holds nothing; the SDK's builder also takes a garbage-collector setting.
 */
public final class MemoryCacheSettings implements LocalCacheSettings
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        public MemoryCacheSettings build()
        {
            return new MemoryCacheSettings();
        }
    }
}
