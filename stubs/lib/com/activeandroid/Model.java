// Stand-in for ActiveAndroid (com.activeandroid, not served): the base class of a stored row.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Unlike ActiveAndroid, which also notifies the content resolver of the changed row, this stub
     * only writes the row.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = TableInfo.open(getClass());
        try {
            if (mId == null) {
                mId = db.insert("\"" + info.tableName + "\"", null, info.toValues(this));
            } else {
                db.update("\"" + info.tableName + "\"", info.toValues(this), "\"" + info.idName + "\"=?",
                        new String[] {mId.toString()});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return mId;
    }

    /**
     * ActiveAndroid also drops the row from its entity cache and sends a change notification; this
     * stub only deletes it.
     */
    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        TableInfo.open(getClass()).delete("\"" + info.tableName + "\"", "\"" + info.idName + "\"=?",
                new String[] {String.valueOf(mId)});
    }

    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where("\"" + foreignKey + "\" = ?", getId()).execute();
    }

    /** Rows of the cursor as objects; rows already met while loading one result are shared. */
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor, Map<String, Model> loaded) {
        // ActiveAndroid shares rows through one process-wide cache; here only rows in the passed
        // map are shared.
        TableInfo info = TableInfo.of(type);
        List<T> result = new ArrayList<>();
        try {
            int idIndex = cursor.getColumnIndexOrThrow(info.idName);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String cacheKey = info.tableName + "#" + id;
                @SuppressWarnings("unchecked")
                T model = (T) loaded.get(cacheKey);
                if (model == null) {
                    model = type.getDeclaredConstructor().newInstance();
                    ((Model) model).mId = id;
                    loaded.put(cacheKey, model);
                    info.load(model, cursor, loaded);
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static Model findById(Class<? extends Model> type, long id, Map<String, Model> loaded) {
        TableInfo info = TableInfo.of(type);
        Model known = loaded.get(info.tableName + "#" + id);
        if (known != null) {
            return known;
        }
        Cursor cursor = TableInfo.open(type).rawQuery("SELECT * FROM \"" + info.tableName + "\" WHERE \""
                + info.idName + "\"=?", new String[] {String.valueOf(id)});
        List<? extends Model> rows = load(type, cursor, loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
