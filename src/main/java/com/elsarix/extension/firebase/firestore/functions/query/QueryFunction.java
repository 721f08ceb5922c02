/*
 * Runs a query through the controller for the identifier in the first argument, with an optional
 * source string and an optional JSON object string of options, returning the controller's string
 * answer.
 */
package com.elsarix.extension.firebase.firestore.functions.query;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;

public class QueryFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			// A disabled context returns an empty query id rather than null.
			String answer = "";
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				String identifier = args[ 0 ].getAsString();
				// A null second or third argument is passed on as null, while an empty JSON object
				// "{}" gives an empty map instead. A null first argument throws, and the call
				// returns null.
				String source = args[ 1 ] == null ? null : args[ 1 ].getAsString();
				answer = ctx.controller().query_query( identifier, source, JSONUtils.toMap( args[ 2 ] == null ? null : args[ 2 ].getAsString() ) );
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
