// Stand-in for ActiveAndroid (com.activeandroid, not served): what a Model class maps to, read from its
// annotations, and the conversion of field values to and from SQLite columns.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();

    public final Class<? extends Model> type;
    public final String tableName;
    public final String idName;
    final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static synchronized void clear() {
        CREATED.clear();
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    /** Creates the table (and those it references) the first time it is used on this database. */
    public static synchronized SQLiteDatabase open(Class<? extends Model> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        create(db, type);
        return db;
    }

    @SuppressWarnings("unchecked")
    private static void create(SQLiteDatabase db, Class<? extends Model> type) {
        if (!CREATED.add(type)) {
            return;
        }
        TableInfo info = of(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(info.tableName)
                .append("\" (\"").append(info.idName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : info.fields) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(fieldType));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                TableInfo target = of((Class<? extends Model>) fieldType);
                sql.append(" REFERENCES \"").append(target.tableName).append("\"(\"").append(target.idName)
                        .append("\") ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                        .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
            }
        }
        db.execSQL(sql.append(")").toString());
        for (Field field : info.fields) {
            if (Model.class.isAssignableFrom(field.getType())) {
                create(db, (Class<? extends Model>) field.getType());
            }
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Any other field type, such as char or byte[], is declared INTEGER here, while real
        // ActiveAndroid gives byte[] a BLOB column.
        return "INTEGER";
    }

    /** A value as it is stored in a column, or passed as a query argument. */
    public static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return value;
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String name = columnName(field);
            Object value = toSql(field.get(model));
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                // Any other value is stored as its toString text here, while real ActiveAndroid
                // first applies a registered TypeSerializer and stores byte[] as a blob.
                values.put(name, value.toString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void load(Model model, Cursor cursor, Map<String, Model> loaded) throws ReflectiveOperationException {
        for (Field field : fields) {
            int index = cursor.getColumnIndex(columnName(field));
            Class<?> type = field.getType();
            if (index < 0 || cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
                continue;
            }
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else if (type.isEnum()) {
                value = Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
            } else if (Model.class.isAssignableFrom(type)) {
                value = Model.findById((Class<? extends Model>) type, cursor.getLong(index), loaded);
            } else {
                // Field types not listed above throw here, while real ActiveAndroid also reads
                // short, byte, char and byte[] and any type with a registered TypeSerializer.
                throw new IllegalArgumentException("Unsupported column type " + type);
            }
            field.set(model, value);
        }
    }
}
