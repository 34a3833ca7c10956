package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The mail that DeviceInfo.sendMail hands to the mail app.
 */
@RunWith(RobolectricTestRunner.class)
// A package with no class in it, named only to give the class a sandbox of its own: DeviceInfo and
// the app state keep in statics the first application they saw, and that one would start the mail.
@Config(instrumentedPackages = "sandbox.DeviceInfoTest")
public class DeviceInfoTest {

  @Test
  public void mailAttachmentIsSharedThroughTheFileProviderWithReadPermission() {
    MuEnvironment.get("DeviceInfoTest").android.sendMail(new String[] {"a@example.com"}, "Report", "Body", "log.txt");

    // Gmail is not installed here, so the mail goes out inside a chooser.
    Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", attachment.getScheme());
    assertEquals("in.zalridor.bi.files", attachment.getAuthority());
    assertTrue("no read grant", (mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }
}
