package com.elsarix.extension.firebase.firestore.functions.collection;

/**
 * collection_query is the same call as query_query: both reach the controller's query_query.
 */
public class QueryFunction
		extends com.elsarix.extension.firebase.firestore.functions.query.QueryFunction
{
}
