// Stand-in for the Firestore SDK's MetadataChanges. The stand-in has no metadata of its own, so
// both values give the same events.
package com.google.firebase.firestore;

public enum MetadataChanges
{
    EXCLUDE, INCLUDE
}
