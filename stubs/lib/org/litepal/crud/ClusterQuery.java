// Stand-in for LitePal (org.litepal.crud.ClusterQuery): the query that DataSupport.where(...) returns.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String where;
    private final String[] args;

    /** conditions[0] is the where clause with ? marks, the rest are its values. */
    ClusterQuery(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            where = null;
            args = null;
        } else {
            where = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
    }

    /** Matching rows by id; eager also fills each row's model lists (one level). */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataSupport.find(modelClass, where, args, isEager);
    }
}
