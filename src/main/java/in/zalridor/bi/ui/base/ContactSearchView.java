/*
 * A search box that suggests phone contacts matching the typed text. init must run once, before
 * any typing or key events, because it supplies the activity used by the key handler and by the
 * loader calls. Each change in the text stores a new query and restarts loader 0, whose
 * onCreateLoader builds a contacts query from that field. The finished cursor is swapped into the
 * suggestions adapter, and getNumber reads the phone number back from a chosen suggestion row.
 */
package in.zalridor.bi.ui.base;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import unnamed.MuEnvironment;

public class ContactSearchView extends SearchView implements
    LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

  private static final MuEnvironment logger = MuEnvironment.get("ContactSearchView");

  /**
   * The _ID column is included because SimpleCursorAdapter, as a CursorAdapter, needs an _id
   * column in its cursor.
   */
  private static final String[] projection;
  static {
    projection = new String[]{
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };
  }

  private BasicBaseActivity activity;
  private SimpleCursorAdapter adapter;
  /**
   * Null means no filter; onQueryTextChange turns empty text into null so both cases compare the
   * same.
   */
  private String query;
  /**
   * Guards init so a second call does not build a new adapter or register the listeners and loader
   * again.
   */
  private boolean initialized;

  public ContactSearchView(Context context) {
    super(context);
    this.setIconifiedByDefault(false);
  }

  public ContactSearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setIconifiedByDefault(false);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ContactSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.setIconifiedByDefault(false);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ContactSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.setIconifiedByDefault(false);
  }

  public void init(BasicBaseActivity activity) {
    if (initialized) {
      return;
    }

    this.activity = activity;
    this.adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2,
        null, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER},
        new int[]{android.R.id.text1, android.R.id.text2}, 0);

    this.setSuggestionsAdapter(adapter);
    this.setOnQueryTextListener(this);
    this.setOnCloseListener(this);

    // The adapter starts with no cursor, so this first load, run with query still null, fills
    // suggestions with every phone entry.
    activity.getLoaderManager().initLoader(0, null, this);

    initialized = true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key and only sets the soft keyboard to hidden; returning true stops super
    // from handling back.
    if (event.getAction () == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
      activity.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    clearFocus();
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Example: the text goes from "ann" to "", so newText becomes null, query is still "ann", and
    // the loader restarts with no filter.
    if (TextUtils.isEmpty(newText)) {
      newText = null;
    }

    if (query == null && newText == null) {
      return true;
    }

    if (query != null && query.equals(newText)) {
      return true;
    }

    query = newText;
    // The restarted loader calls onCreateLoader, which reads the query field, so query must be set
    // first.
    activity.getLoaderManager().restartLoader(0, null, this);
    return true;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri baseUri;
    if (query != null) {
      // Encoding the query keeps characters such as spaces or slashes from breaking the appended
      // path segment.
      baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
          Uri.encode(query));
    } else {
      baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    }

    String selection = ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
        + ContactsContract.Contacts.DISPLAY_NAME + " != '' )AND ("
        + ContactsContract.Contacts.HAS_PHONE_NUMBER + " != '0'";

    // The outer brackets close the pieces of selection, giving ((name NOTNULL) AND (name != ''
    // )AND (has number != '0')).
    return new CursorLoader(getContext(), baseUri, projection, "((" + selection + "))", null,
        ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    try {
      if(!data.isClosed()) {
        adapter.swapCursor(data);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the adapter's reference before the loader closes the old cursor.
    adapter.swapCursor(null);
  }

  @Override
  public boolean onClose() {
    // Clearing the text fires onQueryTextChange, which reloads the full list; returning true tells
    // SearchView the close was handled.
    if (!TextUtils.isEmpty(getQuery())) {
      setQuery(null, true);
    }

    return true;
  }

  public String getNumber(int position) {
    // getItem moves the adapter's current cursor to this position, so the number is read from that
    // row.
    Cursor cursor = (Cursor) getSuggestionsAdapter().getItem(position);
    return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
  }
}
