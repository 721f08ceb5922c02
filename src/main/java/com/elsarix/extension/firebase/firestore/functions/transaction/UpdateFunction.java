/*
 * Resolves the first argument to a document reference and passes it, with the second argument's
 * JSON object string parsed into a map, to the transaction helper's update, then returns an empty
 * string.
 */
package com.elsarix.extension.firebase.firestore.functions.transaction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;
import com.google.firebase.firestore.DocumentReference;

public class UpdateFunction
        implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Stays null only when something throws; an update, a disabled context and an unmatched
        // identifier all return "".
        FREObject returnValue = null;

        try
        {
            FirestoreContext ctx = (FirestoreContext) context;
            if (ctx.enabled)
            {
                DocumentReference doc = ctx.controller().documentByIdentifier(args[0].getAsString());
                // An identifier with no matching document is skipped, as the transaction's
                // getDocument does.
                if (doc != null)
                {
                    // The map holds only the keys in the JSON. For example, "{\"n\":2}" gives
                    // n=Integer 2, while a null args[1] or a JSON array string throws before
                    // update runs.
                    ctx.controller().transactions().update(doc, JSONUtils.toMap(args[1].getAsString()));
                }
            }

            returnValue = FREObject.newObject( "" );
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }

        return returnValue;
    }
}
