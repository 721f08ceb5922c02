// Stand-in for the Firestore SDK's QuerySnapshot: the documents a query gave, in its order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot
{
    private final List<DocumentSnapshot> _documents;

    QuerySnapshot( List<DocumentSnapshot> documents )
    {
        _documents = documents;
    }

    public List<DocumentSnapshot> getDocuments()
    {
        return _documents;
    }
}
