/*
 * Lets the AIR runtime create a context. Each createContext builds a new FirestoreContext and
 * stores it in the static Firestore.context, replacing any earlier one, and dispose clears that
 * reference.
 */
package com.elsarix.extension.firebase.firestore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FirestoreExtension implements FREExtension
{
    /**
     * Callback for starting extension
     */
    @Override
    public void initialize()
    {
    }


    @Override
    public FREContext createContext( String type )
    {
        Firestore.context = new FirestoreContext();
        return Firestore.context;
    }


    @Override
    public void dispose()
    {
        Firestore.context = null;
    }


}
