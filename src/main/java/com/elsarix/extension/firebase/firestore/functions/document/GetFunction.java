/*
 * Starts a read of the document held under the identifier in args[0]. args[1] may be null, and it
 * is then passed on as null. The answer is the task identifier, and the example waits for
 * get:success after calling it.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class GetFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			// A disabled context returns an empty task id rather than null.
			String answer = "";
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				answer = ctx.controller().document_get( args[ 0 ].getAsString(), args[ 1 ] == null ? null : args[ 1 ].getAsString() );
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
