/*
 * Stand-in for firebase-firestore's Query (see FirebaseFirestore): the documents of one collection,
 * ordered by a field and then by id, optionally after a snapshot and cut to a limit. Documents that
 * lack the ordering field are left out, as Firestore leaves them out.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit,
          DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    /**
     * Replaces any earlier ordering, whereas Firestore adds each orderBy as a further sort key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, path, orderField, direction, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, path, orderField, direction, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        Comparator<DocumentSnapshot> order = order();
        for (DocumentSnapshot document : firestore.documentsIn(path)) {
            if ((orderField == null || document.get(orderField) != null)
                    && (startAfter == null || order.compare(document, startAfter) > 0)) {
                documents.add(document);
            }
        }
        documents.sort(order);
        if (limit > 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<DocumentSnapshot> order() {
        Comparator<DocumentSnapshot> order = Comparator.comparing(DocumentSnapshot::getId);
        if (orderField != null) {
            // Values are compared by their own compareTo, so mixed types such as Long and Double
            // throw ClassCastException, while Firestore orders across types.
            order = Comparator.<DocumentSnapshot, Comparable>comparing(document -> (Comparable) document.get(orderField))
                    .thenComparing(order);
        }
        return direction == Direction.DESCENDING ? order.reversed() : order;
    }
}
