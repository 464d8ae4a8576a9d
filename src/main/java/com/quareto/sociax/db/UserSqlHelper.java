/*
 * Caches user profiles in one SQLite table keyed by uid, through a single shared helper per
 * Application context. saveUser writes a row with replace-on-conflict, and getUserById rebuilds a
 * ModelUser by assembling a JSON object with the same keys the model reads. Both methods are
 * synchronized and close the database when done, so each call reopens it. A schema version change
 * drops the table, so cached users are lost until fetched again.
 */
package com.quareto.sociax.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quareto.sociax.t4.model.ModelUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户缓存 (SQLite): the users the user API fetched, by uid.
 */
public class UserSqlHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sociax_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    private static UserSqlHelper instance;
    private final Context context;

    private UserSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized UserSqlHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // a new Application (e.g. the next test under the host) gets its own helper
        if (instance == null || instance.context != app) {
            instance = new UserSqlHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER PRIMARY KEY, uname TEXT, avatar TEXT,"
                + " intro TEXT, remark TEXT, space_privacy INTEGER, score_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every cached row is discarded on any version change; the cache only fills again as users
        // are saved.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** 保存或更新, then closes the database */
    public synchronized void saveUser(ModelUser user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("uname", user.getUserName());
        values.put("avatar", user.getFace());
        values.put("intro", user.getIntro());
        values.put("remark", user.getRemark());
        values.put("space_privacy", user.getSpace_privacy());
        // A user without credit stores NULL here, which getUserById turns into a missing
        // user_credit object.
        values.put("score_value", user.getUserCredit() == null ? null : user.getUserCredit().getScore_value());
        // CONFLICT_REPLACE makes a second save for the same uid overwrite the earlier row instead
        // of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /** null if not cached; closes the database after reading */
    public synchronized ModelUser getUserById(int uid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE uid = ?",
                new String[]{String.valueOf(uid)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            JSONObject json = new JSONObject();
            for (String column : new String[]{"uname", "avatar", "intro", "remark"}) {
                String value = c.getString(c.getColumnIndexOrThrow(column));
                // NULL text columns become empty strings, so the rebuilt JSON carries all four
                // keys.
                json.put(column, value == null ? "" : value);
            }
            json.put("uid", uid);
            json.put("space_privacy", c.getInt(c.getColumnIndexOrThrow("space_privacy")));
            String score = c.getString(c.getColumnIndexOrThrow("score_value"));
            if (score != null) {
                json.put("user_credit", new JSONObject().put("score_value", score));
            }
            return new ModelUser(json);
        } catch (JSONException e) {
            // A JSON failure is reported the same way as a missing row: null.
            return null;
        } finally {
            c.close();
            // The cursor is closed before the database on every path, including the early null
            // return.
            close();
        }
    }
}
