package com.belraria.videodownloader.viewmodel;

import android.database.Cursor;

import com.belraria.videodownloader.utils.DbHelper;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Raw SQL helpers over the xUtils database DbHelper.db. Errors are printed, not thrown.
 */
public class BaseDbViewModel {
    public static final int PAGE_SIZE = 20;

    public <T> T findFirst(String sql, Class<T> cls) {
        ArrayList<T> list = findAll(sql, cls);
        // Null both when there are no rows and when the query failed, since findAll prints its
        // errors.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Runs the query and maps each row onto a new cls entity by column name; result columns
     * that the entity lacks are skipped.
     */
    public <T> ArrayList<T> findAll(String sql, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            TableEntity<T> table = DbHelper.db.getTable(cls);
            LinkedHashMap<String, ColumnEntity> columnMap = table.getColumnMap();
            cursor = DbHelper.db.execQuery(sql);
            // Columns match entity columns by exact name, so a query must alias its columns to map
            // them.
            while (cursor != null && cursor.moveToNext()) {
                T entity = table.createEntity();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    ColumnEntity column = columnMap.get(cursor.getColumnName(i));
                    if (column != null) {
                        column.setValueFromCursor(entity, cursor, i);
                    }
                }
                list.add(entity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including failures.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void execNonQuery(String sql) {
        execNonQuery(sql, null);
    }

    /**
     * Runs sql with args bound to its ? placeholders in order.
     */
    public void execNonQuery(String sql, Object[] args) {
        SqlInfo sqlInfo = new SqlInfo(sql);
        if (args != null) {
            for (Object arg : args) {
                // Binding is by position; the empty key is not used.
                sqlInfo.addBindArg(new KeyValue("", arg));
            }
        }
        try {
            DbHelper.db.execNonQuery(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(Object entity) {
        try {
            DbHelper.db.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The limit clause for 1-based page of PAGE_SIZE rows.
     */
    public String limit(int page) {
        // Page 1 gives " limit 0,20" and page 3 gives " limit 40,20". Page 0 gives a negative
        // offset. The leading space lets it be appended to a query.
        return String.format(Locale.US, " limit %d,%d", (page - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    /**
     * Doubles the double quotes, for a value put inside "..." in SQL.
     */
    public String replaceDoubleQuote(String str) {
        // E.g. a"b becomes a""b. Only for values between double quotes; single quotes pass through
        // unchanged.
        return str == null ? null : str.replace("\"", "\"\"");
    }
}
