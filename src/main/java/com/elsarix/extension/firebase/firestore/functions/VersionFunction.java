/*
 * Answers the controller's version string as an FREObject. Only FREWrongThreadException is caught;
 * it is passed to Errors.handleException, and the answer is then null.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class VersionFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            // Not gated by enabled, and creates the controller on first use.
            FirestoreContext ctx = (FirestoreContext) context;
            result = FREObject.newObject( ctx.controller().version() );
        }
        catch ( FREWrongThreadException e )
        {
            Errors.handleException( e );
        }
        return result;
    }


}
