package in.zalridor.bi.ui.reusable;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import in.zalridor.bi.R;

/**
 * Copies the Intent.EXTRA_TEXT it is started with to the clipboard, says so in a toast and
 * closes. It shows no screen of its own.
 */
public class ShareToClipboardActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
    if (text != null) {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
      Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
    finish();
  }
}
