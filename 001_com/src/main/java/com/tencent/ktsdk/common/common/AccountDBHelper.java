/*
 * Persists the signed-in account in a SQLite table that save keeps to at most one row, and reads
 * it back in two shapes. Both saveAccountInfo overloads turn nulls into empty strings and pass
 * through save, which drops a row for a different open_id and otherwise updates in place.
 * getAccountInfoByDB returns null when nothing is stored, while getAccountInfo and the
 * single-field getters return empty strings. getInstance hands out one helper per application
 * context, and the methods that touch the database lock on that helper.
 */
package com.tencent.ktsdk.common.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountBaseInfo;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountInfo;

/**
 * 登录账号的存储: 一张表, 最多一行
 */
public class AccountDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "AccountDBHelper";
    private static final String DB_NAME = "ktsdk_account.db";
    private static final String TABLE = "account";
    /**
     * Order matters: saveAccountInfo(AccountInfo) pairs these names by index with its fields
     * array, and getAccountInfo queries exactly these columns, leaving out _id and timestamp.
     */
    private static final String[] COLUMNS = {"open_id", "access_token", "nick", "nick_encode", "logo",
            "thd_account_id", "thd_account_name", "md5", "kt_login", "main_login", "vuserid", "vusession",
            "kt_userid", "is_login", "is_expired"};

    private static AccountDBHelper sInstance;
    private final Context mContext;

    public static synchronized AccountDBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new helper replaces the cached one whenever a different application context arrives;
        // with the same context every call returns the same instance.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new AccountDBHelper(appContext);
        }
        return sInstance;
    }

    private AccountDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds _id, then one TEXT NOT NULL DEFAULT '' column per COLUMNS entry, then timestamp
        // INTEGER NOT NULL DEFAULT 0, so unset values read back as '' or 0 and never as null.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" TEXT NOT NULL DEFAULT ''");
        }
        db.execSQL(sql.append(", timestamp INTEGER NOT NULL DEFAULT 0)").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes only seven text fields plus the caller's timestamp, with face going into the logo
     * column. When the stored row has the same open_id, columns not written here keep their
     * earlier values; on insert they take the '' default.
     */
    public boolean saveAccountInfo(AccountBaseInfo info) {
        ContentValues values = new ContentValues();
        values.put("open_id", text(info.openId));
        values.put("access_token", text(info.accessToken));
        values.put("nick", text(info.nick));
        values.put("logo", text(info.face));
        values.put("thd_account_id", text(info.thirdAccountId));
        values.put("thd_account_name", text(info.thirdAccountName));
        values.put("is_expired", text(info.isExpired));
        values.put("timestamp", info.timestamp);
        return save(values);
    }

    /**
     * Copies all fifteen fields in COLUMNS order and stamps the current time, so every text column
     * is overwritten.
     */
    public boolean saveAccountInfo(AccountInfo info) {
        String[] fields = {info.open_id, info.access_token, info.nick, info.nick_encode, info.logo, info.thd_account_id,
                info.thd_account_name, info.md5, info.kt_login, info.main_login, info.vuserid, info.vusession,
                info.kt_userid, info.is_login, info.is_expired};
        ContentValues values = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], text(fields[i]));
        }
        values.put("timestamp", System.currentTimeMillis());
        return save(values);
    }

    private synchronized boolean save(ContentValues values) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Keeps the table to one account. Example: with A stored, saving B deletes A, the
            // update then touches 0 rows and B is inserted; saving A again deletes nothing and
            // updates A's row. Any exception is logged and reported as false.
            db.delete(TABLE, "open_id != ?", new String[] {values.getAsString("open_id")}); // 换了账号
            if (db.update(TABLE, values, null, null) == 0) {
                return db.insert(TABLE, null, values) != -1;
            }
            return true;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "save account fail: " + e);
            return false;
        }
    }

    /**
     * @return 基础信息, 没有账号时为 null
     */
    public synchronized AccountBaseInfo getAccountInfoByDB() {
        // Selects every column, so timestamp is available here, unlike in getAccountInfo. Unlike
        // save, database errors are not caught and reach the caller.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AccountBaseInfo info = new AccountBaseInfo();
            info.openId = get(cursor, "open_id");
            info.accessToken = get(cursor, "access_token");
            info.nick = get(cursor, "nick");
            info.face = get(cursor, "logo");
            info.thirdAccountId = get(cursor, "thd_account_id");
            info.thirdAccountName = get(cursor, "thd_account_name");
            info.isExpired = get(cursor, "is_expired");
            info.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            return info;
        }
    }

    /**
     * @return 账号信息, 没有账号时各字段为空串
     */
    public synchronized AccountInfo getAccountInfo() {
        AccountInfo info = new AccountInfo();
        // With no row, the AccountInfo field initializers leave every field as ''.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                info.open_id = get(cursor, "open_id");
                info.access_token = get(cursor, "access_token");
                info.nick = get(cursor, "nick");
                info.nick_encode = get(cursor, "nick_encode");
                info.logo = get(cursor, "logo");
                info.thd_account_id = get(cursor, "thd_account_id");
                info.thd_account_name = get(cursor, "thd_account_name");
                info.md5 = get(cursor, "md5");
                info.kt_login = get(cursor, "kt_login");
                info.main_login = get(cursor, "main_login");
                info.vuserid = get(cursor, "vuserid");
                info.vusession = get(cursor, "vusession");
                info.kt_userid = get(cursor, "kt_userid");
                info.is_login = get(cursor, "is_login");
                info.is_expired = get(cursor, "is_expired");
            }
        }
        return info;
    }

    public synchronized void deleteAccount() {
        // Removes every row, after which getAccountInfoByDB returns null and the getters return
        // ''.
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Each single-field getter runs a full getAccountInfo query and keeps one field, so reading
     * several fields this way costs one query each.
     */
    public String getOpenId() {
        return getAccountInfo().open_id;
    }

    public String getAccessToken() {
        return getAccountInfo().access_token;
    }

    public String getKtLogin() {
        return getAccountInfo().kt_login;
    }

    public String getMainLogin() {
        return getAccountInfo().main_login;
    }

    public String getVuserId() {
        return getAccountInfo().vuserid;
    }

    public String getVuSession() {
        return getAccountInfo().vusession;
    }

    public String getKtUserId() {
        return getAccountInfo().kt_userid;
    }

    public String getThdAccountId() {
        return getAccountInfo().thd_account_id;
    }

    public static void printAccountInfo(AccountInfo info) {
        // Logs only whether access_token is empty, keeping the token value itself out of the log.
        TVCommonLog.i(TAG, "accountInfo, openid: " + info.open_id + ", nick: " + info.nick + ", kt_login: " + info.kt_login
                + ", vuserid: " + info.vuserid + ", is_login: " + info.is_login + ", is_expired: " + info.is_expired
                + ", access_token empty: " + info.access_token.isEmpty());
    }

    private static String text(String value) {
        // Needed because every text column is NOT NULL; putting null there would make the insert
        // or update fail.
        return value == null ? "" : value;
    }

    private static String get(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // instead of returning -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
