// Stand-in for the Firestore SDK's FirebaseFirestoreException, with the codes the stand-in gives;
// only the message is read.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception
{
    public enum Code
    {
        ABORTED, NOT_FOUND, UNAVAILABLE
    }

    public FirebaseFirestoreException( String detailMessage, Code code )
    {
        super( detailMessage );
    }
}
