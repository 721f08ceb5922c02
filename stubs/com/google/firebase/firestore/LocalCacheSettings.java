// Stand-in for the Firestore SDK's LocalCacheSettings.
package com.google.firebase.firestore;

public interface LocalCacheSettings
{
}
