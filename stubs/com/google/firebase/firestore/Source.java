// Stand-in for the Firestore SDK's Source: where a read comes from.
package com.google.firebase.firestore;

public enum Source
{
    DEFAULT, SERVER, CACHE
}
