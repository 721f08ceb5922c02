/*
 * Native function that asks the current Firestore transaction to read one document. It takes the
 * string identifier in args[0] and resolves it to a DocumentReference through the context's
 * controller. It then hands that reference to the controller's transaction handler. The read
 * result is not passed back here; the caller only ever receives an empty string, or null after an
 * exception.
 */
package com.elsarix.extension.firebase.firestore.functions.transaction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

public class GetDocumentFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject returnValue = null;

        try
        {
            FirestoreContext ctx = (FirestoreContext) context;
            // When ctx.enabled is false no lookup is made, but the call still returns an empty
            // string rather than signalling an error.
            if (ctx.enabled)
            {
                String identifier = args[0].getAsString();

                DocumentReference doc = ctx.controller().documentByIdentifier(identifier);
                // An identifier that resolves to no document is skipped silently, and the call
                // still returns the empty string.
                if (doc != null)
                {
                    ctx.controller().transactions().getDocument(doc);
                }
            }

            returnValue = FREObject.newObject( "" );
        }
        catch (Exception e)
        {
            // After an error is handled, returnValue is still null, so the caller receives null
            // rather than the empty string.
            Errors.handleException(e);
        }

        return returnValue;
    }
}
