/*
 * Implements OldFixDBEngine on the SQLite table defined by OldFixSQLHelper, copying each
 * ContentEntity field into its own column and back. Every method opens the database through the
 * one helper created in the constructor, so the helper's onCreate builds the table on first use.
 * Booleans are stored as 1 or 0 and read back as true only when the column equals 1. Rows read
 * back are always built with the fixed first constructor argument "Android", whatever was
 * inserted.
 */
package com.zalsalio.oldfix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zalsalio.oldfix.entity.ContentEntity;

import java.util.ArrayList;
import java.util.List;

public class OldFixDBManager implements OldFixDBEngine {

    /**
     * SQLiteOpenHelper caches the database it opens, so repeated getWritableDatabase calls reuse
     * one connection.
     */
    private OldFixSQLHelper oldFixSQLHelper;

    public OldFixDBManager(Context context) {
        oldFixSQLHelper = new OldFixSQLHelper(context);
    }

    @Override
    public long insertContent(ContentEntity contentEntity) {
        // 以读写方式打开数据库对象
        SQLiteDatabase db = oldFixSQLHelper.getWritableDatabase();
        // 创建内容值对象
        ContentValues values = new ContentValues();
        values.put(OldFixSQLHelper.COL_TAG_NAME, contentEntity.getTagName());
        values.put(OldFixSQLHelper.COL_TAG_DISPLAY_NAME, contentEntity.getTagDisplayName());
        values.put(OldFixSQLHelper.COL_ACC_ID, contentEntity.getAccId());
        values.put(OldFixSQLHelper.COL_MD5_NAME, contentEntity.getMd5FileName());
        values.put(OldFixSQLHelper.COL_DES_CONTENT, contentEntity.getDesContent());
        // Stored as 1 or 0; both read methods treat only 1 as true.
        values.put(OldFixSQLHelper.COL_IS_REGION, contentEntity.isRegion() ? 1 : 0);
        values.put(OldFixSQLHelper.COL_FOCUS_ENABLE, contentEntity.isFocusEnable() ? 1 : 0);
        // 插入(tableName:数据表名称, nullColumnHack:通常是命名表中列的名称, ContentValues:要插入的数据封装到ContentValues中)
        long newRowId = db.insert(OldFixSQLHelper.TABLE_NAME_CONTENT, null, values);
        // SQLiteDatabase.insert returns the new row's _ID, or -1 when SQLite reports an error.
        return newRowId;
    }

    @Override
    public List<ContentEntity> getContents() {
        List<ContentEntity> contentEntityList = new ArrayList<>();

        // 创建数据库对象
        SQLiteDatabase db = oldFixSQLHelper.getWritableDatabase();

        // 查询列
        String[] projection = {
                BaseColumns._ID,
                OldFixSQLHelper.COL_TAG_NAME,
                OldFixSQLHelper.COL_TAG_DISPLAY_NAME,
                OldFixSQLHelper.COL_ACC_ID,
                OldFixSQLHelper.COL_MD5_NAME,
                OldFixSQLHelper.COL_DES_CONTENT,
                OldFixSQLHelper.COL_IS_REGION,
                OldFixSQLHelper.COL_FOCUS_ENABLE

        };
        // The selection, grouping and ordering arguments are all null, so every row comes back, in
        // whatever order SQLite yields.
        Cursor cursor = db.query(OldFixSQLHelper.TABLE_NAME_CONTENT, projection, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String tagName = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_TAG_NAME));
            String tagDisplayName = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_TAG_DISPLAY_NAME));
            String file_name = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_MD5_NAME));
            String des_content = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_DES_CONTENT));
            String accId = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_ACC_ID));
            boolean isRegion = cursor.getInt(cursor.getColumnIndex(OldFixSQLHelper.COL_IS_REGION)) == 1;
            boolean isFocusEnable = cursor.getInt(cursor.getColumnIndex(OldFixSQLHelper.COL_FOCUS_ENABLE)) == 1;
            // _ID is selected but not read, so the entity carries no row id.
            ContentEntity contentEntity = new ContentEntity("Android", accId, tagName, tagDisplayName, file_name, des_content, isRegion, isFocusEnable);
            contentEntityList.add(contentEntity);
        }
        cursor.close();
        return contentEntityList;
    }

    @Override
    public ContentEntity selectContentByAccId(String accId) {
        SQLiteDatabase db = oldFixSQLHelper.getWritableDatabase();
        // Stays null when no row matches, so callers must handle a null return.
        ContentEntity contentEntity = null;
        // sql语句
        String sql = "SELECT * FROM " + OldFixSQLHelper.TABLE_NAME_CONTENT + " WHERE " + OldFixSQLHelper.COL_ACC_ID + "=?";
        // The ? placeholder binds accId as a parameter. String.valueOf turns a null accId into the
        // text "null", which then matches only rows storing that literal.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(accId)});
        // If several rows share the accId, each one overwrites the previous entity, so the last
        // row the cursor returns wins.
        while (cursor.moveToNext()) {
            String tagName = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_TAG_NAME));
            String tagDisplayName = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_TAG_DISPLAY_NAME));
            String file_name = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_MD5_NAME));
            String des_content = cursor.getString(cursor.getColumnIndex(OldFixSQLHelper.COL_DES_CONTENT));

            boolean isRegion = cursor.getInt(cursor.getColumnIndex(OldFixSQLHelper.COL_IS_REGION)) == 1;
            boolean isFocusEnable = cursor.getInt(cursor.getColumnIndex(OldFixSQLHelper.COL_FOCUS_ENABLE)) == 1;
            // Passes the requested accId rather than reading the column, which holds the same
            // value because the WHERE clause matched on it.
            contentEntity = new ContentEntity("Android", accId, tagName, tagDisplayName, file_name, des_content, isRegion, isFocusEnable);
        }
        cursor.close();
        return contentEntity;
    }

}
