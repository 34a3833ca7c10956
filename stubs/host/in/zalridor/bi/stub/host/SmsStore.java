// Host stand-in (stubs/host), part of the start: the phone's SMS store (content://sms, with its
// inbox at content://sms/inbox), one SQLite file in target/phone that both of the app's processes
// read, as a phone's telephony provider serves them all.
package in.zalridor.bi.stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class SmsStore extends ContentProvider {

  static final Uri INBOX = Uri.parse("content://sms/inbox");
  /** The type of a received message. */
  private static final int INBOX_TYPE = 1;

  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    File file = new File(System.getProperty("bi.host.phone", "target/phone"), "sms.db");
    db = SQLiteDatabase.openOrCreateDatabase(file.getAbsoluteFile(), null);
    db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
        + " date INTEGER, date_sent INTEGER, type INTEGER, read INTEGER DEFAULT 0, sub_id INTEGER)");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder query = new SQLiteQueryBuilder();
    query.setTables("sms");
    if ("inbox".equals(uri.getLastPathSegment())) query.appendWhere("type = " + INBOX_TYPE);
    return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if ("inbox".equals(uri.getLastPathSegment())) values.put("type", INBOX_TYPE);
    Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
    getContext().getContentResolver().notifyChange(row, null);
    return row;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return db.update("sms", values, selection, selectionArgs);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return db.delete("sms", selection, selectionArgs);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
