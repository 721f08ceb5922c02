/*
 * Adds a document to a collection. args[0] is the collection identifier and args[1] is the
 * document data as JSON text, which JSONUtils.toMap turns into a map. The answer is the task
 * identifier from collection_add. Any exception, including bad JSON or a missing argument, yields
 * null.
 */
package com.elsarix.extension.firebase.firestore.functions.collection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.elsarix.extension.firebase.firestore.utils.JSONUtils;

public class AddFunction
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
				String identifier = args[ 0 ].getAsString();
				answer = ctx.controller().collection_add( identifier, JSONUtils.toMap( args[ 1 ].getAsString() ) );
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
