/*
 * Reports the fixed platform name "Android" so ActionScript can tell which native implementation
 * is loaded.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.firebase.firestore.utils.Errors;

public class ImplementationFunction
		implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject( "Android" );
		}
		catch ( FREWrongThreadException e )
		{
			// Only newObject can throw here. If it is called off the runtime thread, the result
			// stays null.
			Errors.handleException( e );
		}
		return result;
	}


}
