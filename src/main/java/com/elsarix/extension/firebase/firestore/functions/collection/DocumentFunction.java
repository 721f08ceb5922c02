/*
 * Asks the controller for a document under the collection named by the first argument, at the
 * second argument's path, and returns the controller's string answer, or an empty string while the
 * context is disabled.
 */
package com.elsarix.extension.firebase.firestore.functions.collection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class DocumentFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			String answer = "";
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				// A null path makes a document with a new id.
				String path = args[ 1 ] == null ? null : args[ 1 ].getAsString();
				answer = ctx.controller().collection_document( args[ 0 ].getAsString(), path );
			}

			result = FREObject.newObject( answer );
		}
		catch ( Exception e )
		{
			// On any failure the error is reported and null is returned.
			Errors.handleException( e );
		}

		return result;
	}


}
