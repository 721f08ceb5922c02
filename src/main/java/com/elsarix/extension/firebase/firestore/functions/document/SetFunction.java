/*
 * Writes a document through the controller: the first argument names it, the second is a JSON
 * object string of fields and the optional third a JSON object string of options, both turned into
 * maps by JSONUtils.toMap.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;

public class SetFunction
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
				// Without options (null) the document is overwritten.
				String identifier = args[ 0 ].getAsString();
				// A null third argument gives toMap(null), which is null; "{\"merge\":true}" gives
				// a map holding merge=true. JSON that is not an object makes JSONObject throw, so
				// nothing is written and null comes back.
				answer = ctx.controller().document_set( identifier, JSONUtils.toMap( args[ 1 ].getAsString() ), JSONUtils.toMap( args[ 2 ] == null ? null : args[ 2 ].getAsString() ) );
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
