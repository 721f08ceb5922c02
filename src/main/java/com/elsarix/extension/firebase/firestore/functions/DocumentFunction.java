/*
 * Resolves a document path from ActionScript into an identifier from the controller and returns
 * that identifier as a string.
 */
package com.elsarix.extension.firebase.firestore.functions;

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
			String documentId = "";
			FirestoreContext ctx = (FirestoreContext) context;
			// When disabled, the path argument is never read and the function returns an empty
			// string.
			if (ctx.enabled)
			{
				String path = args[ 0 ].getAsString();
				documentId = ctx.controller().document( path );
			}

			result = FREObject.newObject( documentId );
		}
		catch ( Exception e )
		{
			// Any exception goes to Errors, and the caller then gets null instead of a string.
			Errors.handleException( e );
		}

		return result;
	}



}
