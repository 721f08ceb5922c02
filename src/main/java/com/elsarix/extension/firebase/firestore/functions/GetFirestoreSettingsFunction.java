/*
 * Returns the controller's current Firestore settings to ActionScript as the text produced by
 * their toString.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class GetFirestoreSettingsFunction
		implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			FirestoreContext ctx = (FirestoreContext)context;
			// Does not check enabled. This call creates the controller if it does not yet exist,
			// and a null settings object ends in the catch below with a null result.
			result = FREObject.newObject( ctx.controller().getFirestoreSettings().toString() );
		}
		catch( Exception e )
		{
			Errors.handleException( e );
		}
		return result;
	}
}
