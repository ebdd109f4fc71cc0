// Stand-in for ActiveAndroid (com.activeandroid, not served): the FROM part of a query, its WHERE and
// ORDER BY clauses, run on Android's SQLite with the arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Real ActiveAndroid's From also builds joins, GROUP BY, HAVING, LIMIT and OFFSET, and this one
 * builds only WHERE and ORDER BY.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            Object value = TableInfo.toSql(arg);
            arguments.add(value == null ? null : value.toString());
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    private String tail() {
        String table = "\"" + TableInfo.of(type).tableName + "\"";
        String sql = where.length() > 0 ? table + " WHERE " + where : table;
        return orderBy != null && !delete ? sql + " ORDER BY " + orderBy : sql;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String[] args = arguments.toArray(new String[0]);
        if (delete) {
            TableInfo.open(type).execSQL("DELETE FROM " + tail(), args);
            return null;
        }
        return (List<T>) Model.load(type, TableInfo.open(type).rawQuery("SELECT * FROM " + tail(), args),
                new HashMap<>());
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = new From(type, false).copy(this).limitOne().execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private From copy(From other) {
        where.append(other.where);
        arguments.addAll(other.arguments);
        orderBy = other.orderBy;
        return this;
    }

    private From limitOne() {
        // With no ORDER BY given, this orders by the id column, while real ActiveAndroid only adds
        // LIMIT 1 and leaves the row order to SQLite.
        orderBy = (orderBy != null ? orderBy : "\"" + TableInfo.of(type).idName + "\"") + " LIMIT 1";
        return this;
    }
}
