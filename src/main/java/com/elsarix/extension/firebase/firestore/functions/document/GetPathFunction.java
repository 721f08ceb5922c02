/*
 * Resolves the identifier in the first argument to a Firestore DocumentReference and returns its
 * path, the slash-separated collection and document segments, such as cities/SF.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.DocumentReference;

public class GetPathFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Left null when the cast, the argument read, the lookup or newObject throws, so the
		// caller then receives null instead of a string.
		FREObject result = null;
		try
		{
			// A disabled context or an unknown identifier returns an empty string rather than null.
			String answer = "";
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				DocumentReference ref = ctx.controller().documentByIdentifier( args[ 0 ].getAsString() );
				if (ref != null)
				{
					answer = ref.getPath();
				}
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
