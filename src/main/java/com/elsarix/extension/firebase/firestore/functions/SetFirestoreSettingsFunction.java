/*
 * Parses the JSON settings string from ActionScript into FirebaseFirestoreSettings and passes them
 * to the controller. Keys that are absent keep the builder's defaults.
 */
package com.elsarix.extension.firebase.firestore.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.firebase.firestore.FirestoreContext;
import com.elsarix.extension.firebase.firestore.utils.Errors;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.MemoryCacheSettings;
import com.google.firebase.firestore.PersistentCacheSettings;

import org.json.JSONObject;

public class SetFirestoreSettingsFunction
		implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			FirestoreContext ctx = (FirestoreContext)context;
			// Expected shape, for example:
			// {"isSslEnabled":true,"cacheSettings":{"type":"persistent","cacheSizeBytes":104857600}},
			// with an optional "host" string.
			JSONObject json = new JSONObject( args[0].getAsString() );

			// isSslEnabled is required. getBoolean throws if it is missing, the catch below takes
			// over, and no settings are applied.
			FirebaseFirestoreSettings.Builder builder = new FirebaseFirestoreSettings.Builder()
					.setSslEnabled( json.getBoolean( "isSslEnabled" ) );

			if (json.has( "host" ))
			{
				builder.setHost( json.getString( "host" ) );
			}
			if (json.has( "cacheSettings" ))
			{
				JSONObject cache = json.getJSONObject( "cacheSettings" );

				String type = cache.getString( "type" );
				// The type is matched exactly. Any value other than "persistent" or "memory"
				// leaves the default cache in place.
				if (type.equals( "persistent" ))
				{
					builder.setLocalCacheSettings(
							PersistentCacheSettings.newBuilder()
									.setSizeBytes( cache.getLong( "cacheSizeBytes" ) )
									.build()
					);
				}
				else if (type.equals( "memory" ))
				{
					builder.setLocalCacheSettings(
							MemoryCacheSettings.newBuilder ()
							.build()
					);
				}

			}

			// Runs even when the context is disabled, because no enabled check guards this
			// function.
			ctx.controller().setFirestoreSettings( builder.build() );
		}
		catch( Exception e )
		{
			Errors.handleException( e );
		}
		return result;
	}
}
