/*
 * Turns Firestore debug logging on or off through the controller, using the boolean argument from
 * ActionScript.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class SetLoggingEnabledFunction
		implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				// The argument is read only when enabled, so a disabled context ignores even a
				// missing argument. The function always returns null.
				boolean loggingEnabled = args[0].getAsBool();
				ctx.controller().setLoggingEnabled( loggingEnabled );
			}
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		return result;
	}

}
