// Stand-in for the Firestore SDK's ListenerRegistration.
package com.google.firebase.firestore;

public interface ListenerRegistration
{
    void remove();
}
