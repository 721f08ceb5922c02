/*
 * Asks the controller to turn off Firestore network access when the context is enabled. Otherwise
 * nothing is done.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class DisableNetworkFunction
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
				ctx.controller().disableNetwork();
			}
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		// Result is never assigned, so ActionScript always receives null, whether the call
		// succeeded or not.
		return result;
	}


}
