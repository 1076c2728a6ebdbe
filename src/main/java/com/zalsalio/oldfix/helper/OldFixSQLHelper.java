/*
 * Defines the schema of the single content table and opens it as oldFix_Database.db at version 1
 * through SQLiteOpenHelper. The column names are public constants, so OldFixDBManager builds its
 * queries from the same strings used in CREATE_TABLE.
 */
package com.zalsalio.oldfix.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class OldFixSQLHelper extends SQLiteOpenHelper {

    // 数据库名字
    private static final String DATABASE_NAME = "oldFix_Database.db";
    // 数据库版本号
    private static final int DATABASE_VERSIONS = 1;

    private Context mContext;

    // 内容表字段
    public static final String COL_ID_CONTENT = BaseColumns._ID;
    public static final String COL_TAG_NAME = "tag_name";
    public static final String COL_TAG_DISPLAY_NAME = "tag_display_name";
    public static final String COL_ACC_ID = "acc_id";
    /**
     * The constant's name differs from the column it names, file_name, so code must go through the
     * constant.
     */
    public static final String COL_MD5_NAME = "file_name";
    public static final String COL_DES_CONTENT = "des_content";
    public static final String COL_IS_REGION = "is_region";
    public static final String COL_FOCUS_ENABLE = "focus_enable";

    // 内容表
    public static final String TABLE_NAME_CONTENT = "db_table_content";

    // 创建内容表
    private static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME_CONTENT + " ("
            + COL_ID_CONTENT + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_TAG_NAME + " TEXT, "
            + COL_TAG_DISPLAY_NAME + " TEXT, "
            + COL_ACC_ID + " TEXT, "
            + COL_MD5_NAME + " TEXT, "
            + COL_DES_CONTENT + " TEXT, "
            + COL_IS_REGION + " INTEGER, "
            + COL_FOCUS_ENABLE + " INTEGER "
            + ");";


    public OldFixSQLHelper(Context context) {
        // 数据库工具类的构造方法
        // name:数据库文件名称， version：数据库版本信息,从1开始
        super(context, DATABASE_NAME, null, DATABASE_VERSIONS);
        mContext = context;
    }

    /**
     * Runs only when the database file does not exist yet; a later schema change reaches existing
     * installs only through onUpgrade, after a version bump.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 数据库第一次创建时的回调方法，一般是在此方法中，初始化表结构信息
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库版本更新时候的回调方法
        // 通常是删除旧表，然后调用onCreate方法，创建新表。即重建表。
        db.execSQL("drop table if exists " + TABLE_NAME_CONTENT);
        // Because the table is dropped first, an upgrade discards every stored row, and onCreate
        // then rebuilds it empty. Raising DATABASE_VERSIONS therefore wipes saved content.
        onCreate(db);
    }
}
