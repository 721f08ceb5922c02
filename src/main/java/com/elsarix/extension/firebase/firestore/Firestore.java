package com.elsarix.extension.firebase.firestore;

public class Firestore
{
    /**
     * Shared static context, set by FirestoreExtension and read by the error and event helpers.
     */
    public static FirestoreContext context;

}
