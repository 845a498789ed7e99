/*
 * Opens the app's SQLite database at version 1. On first use it creates a note table and a
 * settings table, then seeds the settings table with a single row whose setting column is empty.
 */
package mobi.evmeria.getbaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.evmeria.getbaby.helper.Analytics;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Kept for the analytics call made when seeding the settings row fails.
     */
    private Context context;

    private String createNoteTableSql = "CREATE TABLE note_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "note_time INTEGER,"
            + "note TEXT,"
            + "other TEXT,"
            + "temp1 TEXT,"
            + "temp2 TEXT,"
            + "temp3 TEXT)";

    private String createSettingTableSql = "CREATE TABLE user_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "setting TEXT,"
            + "temp1 TEXT,"
            + "temp2 TEXT,"
            + "temp3 TEXT)";

    public DbHelper(Context context) {
        super(context, "get_baby_db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createNoteTableSql);
        db.execSQL(createSettingTableSql);

        ContentValues cv = new ContentValues();
        cv.put("setting", "");

        // insert returns -1 on failure. Each later check reads this first result, so a failed
        // first insert leads to two more insert attempts and then an analytics report.
        long id = db.insert("user_setting", null, cv);
        if (id == -1) {
            db.insert("user_setting", null, cv);
        }

        if (id == -1) {
            db.insert("user_setting", null, cv);
        }

        if (id == -1) {
            Analytics.trackScreen(context, "数据库页面 初始化 错误");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
