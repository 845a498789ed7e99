package mobi.evmeria.getbaby.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.db.DbHelper;
import mobi.evmeria.getbaby.obj.Cell;
import mobi.evmeria.getbaby.obj.Note;
import mobi.evmeria.getbaby.obj.Settings;

/**
 * Wrapper class for database operation
 *
 */
public class DbUtils {

	private static DbUtils instance=null;
	
	private DbUtils(){}
	/**
	 * Synchronized so concurrent first calls create only one instance. The instance holds no other
	 * state; each method opens and closes its own database.
	 */
	public static synchronized DbUtils getInstance()
	{
		if(instance==null)
			instance=new DbUtils();
		return instance;
	}
	
	/**
	 * True when note_info has at least one row. False when the table is empty or the query fails.
	 */
	public boolean hasRecord(Context context) {
		boolean ret = false;
		SQLiteDatabase db = null;
		DbHelper c = null;
		Cursor cursor = null;
		try {
			// open db file
			c = new DbHelper(context);
			db = c.getReadableDatabase();
			
			// run statement
			cursor = db.rawQuery("select * from note_info", null);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ret =  true;
					break;
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/hasRecord", e,false);
			e.printStackTrace();
		}finally{
			//close db file
			if (c != null) c.close();
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return ret;
	}

	/**
	 * To get the day status of a calendar according to current selecting day
	 * 
	 * @param context
	 * @param setting
	 *            : the user settings (not read here)
	 * @param period
	 *            : requires the periodCalculator object to check the day
	 *            status of the cell
	 * @param millis
	 *            : the time represents current selecting day
	 * @return an arraylist of date cells with day status
	 */
	public ArrayList<Cell> getMonthCells(Context context, Settings setting,
			PeriodCalculator period, long millis) {
		ArrayList<Cell> ret = new ArrayList<Cell>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Day count of the selected month, for example 30 or 31. One cell is built for each day.
		int totalDay = c.getActualMaximum(Calendar.DATE);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long firstDayTime = c.getTimeInMillis();
		// Start of the next month, so the note query covers the whole month as [first, next).
		c.add(Calendar.MONTH, 1);
		long lastDayTime = c.getTimeInMillis();
		ArrayList<Note> noteList = getNotesBetween(context, firstDayTime, lastDayTime);
		for (int i = 0; i < totalDay; i++) {
			Cell cell = new Cell();
			// Status holds the 1-based day of the month and is read back below as the date.
			cell.setDayOfMonth(i + 1);
			// Reset from millis on each pass because the note loop below moves c to note times.
			c.setTimeInMillis(millis);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.DATE, cell.getDayOfMonth());
			cell.setDate(c.getTimeInMillis());
			cell.setStatus(period.getDayStatus(c.getTimeInMillis()));
			for (int j=0;j<noteList.size();j++) {
				Note n = noteList.get(j);
				c.setTimeInMillis(n.getNoteTime());
				// Matching by day of month alone is enough because noteList only holds notes from
				// this month.
				if(c.get(Calendar.DATE) == cell.getDayOfMonth()){
					cell.setNote(n);
					// Removing the match means a note fills at most one cell. When two notes share
					// a day, only the first one in the list is attached. Removing inside the loop
					// is safe only because of the break that follows.
					noteList.remove(j);
					break;
				}
			}
			ret.add(cell);
		}
		return ret;
	}

	/**
	 * query notes from the given db file, or from the app database when the path is empty
	 * 
	 * @param context
	 * @param savePath
	 *            : db file path, empty string for the app database
	 * @param query
	 *            : sql string appended to the select statement
	 * @return the matching notes
	 */
	public ArrayList<Note> queryNotes(Context context, String savePath,
			String query) {
		// A null savePath throws inside the try and yields an empty list.
		ArrayList<Note> ret = new ArrayList<Note>();
		SQLiteDatabase db = null;
		DbHelper c = null;
		Cursor cursor = null;
		try {
			// db file location
			if (!savePath.equals(""))
				db = SQLiteDatabase.openOrCreateDatabase(savePath, null);
			else {
				c =new  DbHelper(context);
				db = c.getReadableDatabase();
			}
			// run statement
			cursor = db.rawQuery("select * from note_info "+query, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Note note = this.cursorToNote(cursor);
					ret.add(note);
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/getAllRecord", e,false);
			e.printStackTrace();
		}finally{
			//close db file
			if (c != null) c.close();
			// The helper's close already closes the database it opened, so isOpen prevents a
			// second close. For a database opened by path the helper is null, and this line does
			// the closing.
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return ret;
	}

	/**
	 * get note count from the given db file, or from the app database when the path is empty
	 * 
	 * @param context
	 * @param savePath
	 * @return number of notes
	 */
	public int getNoteCountFromPath(Context context, String savePath) {
		int ret = 0;
		SQLiteDatabase db = null;
		DbHelper c = null;
		Cursor cursor = null;
		try {
			// db file path
			if (!savePath.equals(""))
				db = SQLiteDatabase.openOrCreateDatabase(savePath, null);
			else {
				c= new DbHelper(context);
				db = c.getReadableDatabase();
			}

			// count returns a single row. 0 is also returned when the query fails, so a failure
			// and an empty table look the same.
			cursor = db.rawQuery("select count(_id) from note_info",null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ret = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/getAllRecordNums", e,false);
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return ret;
	}

	/**
	 * Get all the notes between start time and end time
	 * @param context
	 * @param startTime
	 * @param endTime
	 * @return notes with start time &lt;= note time &lt; end time
	 */
	public ArrayList<Note> getNotesBetween(Context context, long startTime, long endTime) {
		SQLiteDatabase db = null;
		DbHelper c = null;
		ArrayList<Note> ret = new ArrayList<Note>();
		Cursor cursor = null;
		try {
			c = new DbHelper(context);
			db = c.getReadableDatabase();
			// Half-open range: a note exactly at endTime belongs to the next range, so adjacent
			// months never share a note.
			cursor = db.rawQuery("select * from note_info where note_time>=" + startTime
						+ " and note_time<" + endTime, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Note note = cursorToNote(cursor);
					ret.add(note);
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/getRecord", e,false);
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return ret;
	}

	/**
	 * insert a note into db
	 * @param context
	 * @param note
	 * @return false if the database could not be opened or the insert returned -1
	 */
	public boolean insertNote(Context context, Note note) {
		SQLiteDatabase db = null;
		DbHelper c = null;
		long rowid = -1;
		try {
			// open db file
			c = new DbHelper(context);
			db = c.getWritableDatabase();

			//insert note into db
			ContentValues values = new ContentValues();
			values.put("note_time", note.getNoteTime());
			values.put("note", note.getNote());
			values.put("other", note.getOther());
			// insert reports failure by returning -1 rather than throwing.
			rowid = db.insert("note_info", null, values);
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/insertNote", e,false);
			e.printStackTrace();
		}finally{
			//close db file
			if (c != null) c.close();
			if (db != null && db.isOpen()) db.close();
		}
		return (rowid != -1);
	}

	/**
	 * update a note
	 * @param context
	 * @param note
	 * @return true if a row was updated
	 */
	public boolean updateNote(Context context,Note note){
		SQLiteDatabase db = null;
		DbHelper c = null;
		int rowid = 0;
		try {
			// open db file
			c = new DbHelper(context);
			db = c.getWritableDatabase();

			//update note in db
			ContentValues values = new ContentValues();
			values.put("note_time", note.getNoteTime());
			values.put("note", note.getNote());
			values.put("other", note.getOther());
			// update returns the number of rows whose _id matches. It is 0 when none match.
			rowid =db.update("note_info",values, "_id="
					+ note.getId(), null);
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/updateNote", e,false);
			e.printStackTrace();
		}finally{
			//close db file
			if (c != null) c.close();
			if (db != null && db.isOpen()) db.close();
		}
		return (rowid != 0);
	}

	/**
	 * delete a note by id
	 * @param context
	 * @param id
	 * @return true if a row was deleted
	 */
	public boolean deleteNoteById(Context context, long id) {
		SQLiteDatabase db = null;
		DbHelper c = null;
		int rowid=0;
		try {
			// open db file
			c = new DbHelper(context);
			db = c.getWritableDatabase();
			rowid=db.delete("note_info", "_id="
					+ id, null);
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/deleteNoteById", e,false);
			e.printStackTrace();
		}finally{
			// close db
			if (c != null) c.close();
			if (db != null && db.isOpen()) db.close();
		}
		return (rowid!=0);
	}

	/**
	 * map cursor result to note object
	 * @param cursor containing info of a note
	 * @return note object
	 */
	private Note cursorToNote(Cursor cursor) {
		Note note = new Note();
		note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		note.setNoteTime(cursor.getLong(cursor.getColumnIndex("note_time")));
		// String concatenation turns a NULL column into the text "null", so these fields are never
		// Java null.
		note.setNote("" + cursor.getString(cursor.getColumnIndex("note")));
		note.setOther("" + cursor.getString(cursor.getColumnIndex("other")));
		return note;
	}

	/**
	 * To get all the settings of a database
	 * 
	 * @param context
	 * @param dbPath : db file path, empty string for the app database
	 * @return an arraylist containing all the settings
	 */
	public ArrayList<Settings> getAllSettings(Context context, String dbPath) {
		SQLiteDatabase db = null;
		DbHelper c = null;
		ArrayList<Settings> ret = new ArrayList<Settings>();
		Cursor cursor = null;
		try {
			if (!dbPath.equals(""))
				db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			else {
				c = new DbHelper(context);
				db = c.getReadableDatabase();
			}
			cursor = db.rawQuery("select * from user_setting", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Settings setting=cursorToUserSetting(cursor);
					ret.add(setting);
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/getAllSetting", e,false);
			e.printStackTrace();
		}finally{
			// close db
			if (c != null) c.close();
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return ret;
	}

	/**
	 * To get the first user setting row of the app database
	 * 
	 * @param context
	 * @return the first settings row, or an empty settings object if none
	 */
	public Settings getCurrentUser(Context context) {
		SQLiteDatabase db = null;
		DbHelper c = null;
		Cursor cursor = null;
		// This empty object is returned when the table has no rows or the query fails.
		Settings setting = new Settings();
		try {
			c =new DbHelper(context);
			db = c.getReadableDatabase();
			cursor = db.rawQuery("select * from user_setting", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Only the first row is used; any later rows are ignored.
					setting = cursorToUserSetting(cursor);
					break;
				}
			}
		} catch (Exception e) {
			Analytics.trackException(context, "DBUtils/getCurrentUser", e,false);
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
			if (db != null && db.isOpen()) db.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return setting;
	}
	
	/**update user settings*/
	public boolean updateUserSetting(Context c,Settings setting){
		SQLiteDatabase db=null;
		DbHelper helper=null;
		int res=0;
		try{
			helper=new DbHelper(c);
			db=helper.getWritableDatabase();
			ContentValues values =new ContentValues();
			// All settings are stored as one JSON string in the setting column of the row with
			// this _id.
			values.put("setting", setting.toJsonString());
			res= db.update("user_setting", values, "_id="+setting.getId(), null);
		}catch(Exception e){
			Analytics.trackException(c, "DBUtils/updateUserSetting", e,false);
			e.printStackTrace();
		}finally{
			//close db
			if(helper!=null)helper.close();
			if(db!=null&&db.isOpen())db.close();
		}
		return (res!=0);
	}
	
	/**
	 * map cursor result to settings object
	 * @param cursor
	 * @return settings object
	 */
	private Settings cursorToUserSetting(Cursor cursor) {
		Settings setting = new Settings();
		setting.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// A NULL setting column reaches fromJsonString as the text "null".
		setting.fromJsonString(""+ cursor.getString(cursor.getColumnIndex("setting")));
		return setting;
	}
}
