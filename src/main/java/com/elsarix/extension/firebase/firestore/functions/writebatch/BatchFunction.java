/*
 * Asks the controller's batch helper for a new batch and returns the string it gives back; no
 * arguments are read.
 */
package com.elsarix.extension.firebase.firestore.functions.writebatch;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class BatchFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Null only when the cast, batch() or newObject throws; a disabled context still yields an
		// FREObject.
		FREObject result = null;
		try
		{
			// A disabled context returns an empty id rather than null.
			String answer = "";
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				answer = ctx.controller().batches().batch();
			}

			result = FREObject.newObject( answer );
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		return result;
	}


}
