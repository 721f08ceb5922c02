package com.elsarix.extension.firebase.firestore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Converts between JSON and the maps and lists that Firestore takes. JSON numbers keep the type
 * org.json parses them as, so small whole numbers become Integer.
 */
public class JSONUtils
{

    /**
     * Maps become JSONObject, lists JSONArray and null JSONObject.NULL, nested ones included.
     * Other values are returned as they are.
     */
    public static Object toJsonValue( Object value )
    {
        return JSONObject.wrap( value );
    }


    /**
     * Parses a JSON object string into a HashMap, with ArrayList for arrays. A null string gives
     * null.
     */
    public static HashMap<String, Object> toMap( String json ) throws JSONException
    {
        return json == null ? null : (HashMap<String, Object>) fromJsonValue( new JSONObject( json ) );
    }


    private static Object fromJsonValue( Object value ) throws JSONException
    {
        if (value instanceof JSONObject)
        {
            JSONObject json = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                map.put( key, fromJsonValue( json.get( key ) ) );
            }
            return map;
        }
        if (value instanceof JSONArray)
        {
            JSONArray json = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++)
            {
                list.add( fromJsonValue( json.get( i ) ) );
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

}
