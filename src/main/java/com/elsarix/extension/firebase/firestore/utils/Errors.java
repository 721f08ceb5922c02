/*
 * Reports an exception by printing its stack trace when debugging is on and by dispatching an
 * "extension:error" event carrying its message to the extension context, swallowing any failure
 * along the way; the one-argument form uses the shared Firestore context.
 */
package com.elsarix.extension.firebase.firestore.utils;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.firestore.Firestore;

public class Errors
{
    public static Boolean DEBUG_ENABLED = true;


    static public void handleException( IExtensionContext context, Throwable e )
    {
        try
        {
            if (Errors.DEBUG_ENABLED && e != null)
            {
                e.printStackTrace();
            }

            if (context != null)
            {
                // Stays "unknown" only for a null exception; a null getMessage result is
                // dispatched as null.
                String message = "unknown";
                if (e != null)
                {
                    try { message = e.getMessage(); } catch( Throwable e2 ) { }
                }
                context.dispatchEvent(
                        "extension:error",
                        message );
            }
        }
        catch (Throwable e2) { }
    }

    static public void handleException( Throwable e )
    {
        // If Firestore.context is null, only the stack trace is printed.
        Errors.handleException( Firestore.context, e );
    }

}
