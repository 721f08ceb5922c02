/*
 * Passes the document identifier in args[0] to the controller's document_dispose. A missing or
 * non-string argument throws before the controller is reached and is passed to
 * Errors.handleException.
 */
package com.elsarix.extension.firebase.firestore.functions.document;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class DisposeFunction
		implements FREFunction
{


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			// Always returns null. A disabled context does nothing.
			FirestoreContext ctx = (FirestoreContext) context;
			if (ctx.enabled)
			{
				ctx.controller().document_dispose( args[ 0 ].getAsString() );
			}
		}
		catch ( Exception e )
		{
			Errors.handleException( e );
		}

		return result;
	}


}
