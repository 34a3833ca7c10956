/*
 * Builds a share dialog that offers a grid of apps able to receive a plain-text share.
 * queryShareTargets asks the package manager which activities handle ACTION_SEND for text, then
 * keeps a preferred target list in its own order. The list changes with which of three messaging
 * packages are installed. buildShareIntent turns each kept package into an intent. The same intent
 * list feeds both the icon adapter and the click listener, so grid position i always maps to
 * intent i. The invocation argument given to newInstance is restored in onMuCreate. It changes the
 * dialog texts and is attached as "inv_source" to every logged action.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Telephony;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareUsDialog extends MuDialogFragment {

  /**
   * Shared static helper for string checks, screen metrics, package lookups and the app context;
   * getMu hands this same instance to the base class.
   */
  static final MuEnvironment LOG = MuEnvironment.get("ShareUsDialog");

  @Override
  public MuEnvironment getMu() {
    return LOG;
  }

  /**
   * Only the value "bill" changes the texts; any value, null included, is copied into logged
   * actions.
   */
  private String invocation;

  public static ShareUsDialog newInstance(String invocation) {

    ShareUsDialog dialog = new ShareUsDialog();

    Bundle bundle = new Bundle();
    bundle.putString("invocation", invocation);
    dialog.setArguments(bundle);

    return dialog;
  }

  @Override
  public void onMuCreate(Bundle icicle) {
    super.onMuCreate(icicle);
    // Restored from the fragment arguments so the value passed to newInstance survives recreation
    // of the fragment.
    invocation = getArguments().getString("invocation");
  }

  @Override
  public View onMuCreateView(LayoutInflater inflater, ViewGroup root, Bundle icicle) {

    View rootView = inflater.inflate(R.layout.dlg_share, root, false);

    StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
    StrictMode.setVmPolicy(policy);

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    List shareIntentList = queryShareTargets(sendIntent);

    TextView text = (TextView) rootView.findViewById(R.id.text);
    TextView subText = (TextView) rootView.findViewById(R.id.subText);
    // For any other invocation the layout's own texts stay unchanged.
    if(LOG.string.equals(invocation, "bill")) {
      subText.setText(R.string.message_share_dialog);
      text.setText(getString(R.string.message_announce_like));
    }

    GridView gridView = (GridView) rootView.findViewById(R.id.grid);

    gridView.setNumColumns(3);
    gridView.setAdapter(new IconGridAdapter(getContext(), R.layout.views_share_grid_item, loadShareIcons(shareIntentList)));

    gridView.setOnItemClickListener(new ShareItemClickListener2(this, shareIntentList));

    return rootView;
  }

  private List queryShareTargets(Intent intent) {
    PackageManager packageManager = LOG.app.getContext().getPackageManager();
    List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, 0);
    List shareIntentList = new ArrayList();
    List<String> loadPackageList = new ArrayList();
    List<String> shareTargets = new ArrayList();

    boolean hasWhatsapp = false;
    hasWhatsapp = LOG.android.isPackagePresent("com.whatsapp");

    boolean hasFb = false;
    hasFb = LOG.android.isPackagePresent("com.facebook.katana");

    boolean hasFbMessenger = false;
    hasFbMessenger = LOG.android.isPackagePresent("com.facebook.orca");

    BaseActivity activity = (BaseActivity) getActivity();

    // When none of the three preferred packages is installed, a longer fallback list is used.
    // Otherwise only those three are listed. For example, if just one of them is installed, all
    // three are still listed and the resolve filter below drops the two that are absent.
    if(!hasWhatsapp && !hasFb && !hasFbMessenger) {
      shareTargets.add("com.bsb.hike");
      shareTargets.add("org.telegram.messenger");
      shareTargets.add("com.tencent.mm");
      shareTargets.add("jp.naver.line.android");
      shareTargets.add("com.skype.raider");
      shareTargets.add("com.viber.voip");
      shareTargets.add("com.twitter.android");
      shareTargets.add("com.google.android.gm");
      shareTargets.add("com.google.android.apps.plus");
      addSmsPackage(activity, shareTargets);
    } else {
      shareTargets.add("com.whatsapp");
      shareTargets.add("com.facebook.katana");
      shareTargets.add("com.facebook.orca");
    }
    // Bluetooth is appended last in both branches, so when it resolves, its icon is always the
    // final grid cell.
    shareTargets.add("com.android.bluetooth");
    // Packages are gathered from the text/plain query, so a target appears only if one of its
    // activities accepts plain-text ACTION_SEND. Duplicate package names are harmless because only
    // contains is checked.
    for(int i = 0; i < resInfoList.size(); i++) {
      ResolveInfo r = (ResolveInfo) resInfoList.get(i);
      loadPackageList.add(r.activityInfo.packageName);
    }

    // The result follows the order of shareTargets rather than the query order, and each target
    // appears at most once.
    for(int i = 0; i < shareTargets.size(); i++) {
      String packageName = (String)shareTargets.get(i);
      if(loadPackageList.contains(packageName)) {
        shareIntentList.add(buildShareIntent(packageName));
      }
    }

    return shareIntentList;
  }

  private void addSmsPackage(BaseActivity activity, List<String> shareTargets) {
    // This package is added unconditionally in the fallback branch. The default SMS app is added
    // next only if it differs from it, which avoids a duplicate grid entry.
    shareTargets.add("com.google.android.talk");

    // Telephony.Sms.getDefaultSmsPackage exists from API 19, and it returns null when no default
    // is set.
    if(Build.VERSION.SDK_INT >= 19) {
      String smsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
      if(LOG.string.notEquals("com.google.android.talk", smsPackage) && smsPackage != null) {
        shareTargets.add(smsPackage);
      }
    }
  }

  private ArrayList loadShareIcons(List shareIntents) {
    ArrayList iconInfoList = new ArrayList();
    for(int i = 0; i < shareIntents.size(); i++) {
      Intent intent = (Intent) shareIntents.get(i);
      Drawable icon;
      // An intent with no package gets the drawn fallback icon instead of an app icon.
      if(LOG.string.isEmpty(intent.getPackage())) {
        icon = createDefaultIcon();
      } else {
        icon = LOG.screen.getIconDrawable(intent.getPackage());
      }
      iconInfoList.add(icon);
    }
    return iconInfoList;
  }


  private Intent buildShareIntent(String packageName) {

    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

    // Bluetooth receives the app's own installed APK as a file stream under a wildcard type. Every
    // other target gets the share message as EXTRA_TEXT.
    if(LOG.string.equals(packageName, "com.android.bluetooth")) {
      // Bluetooth shares the app's own APK file
      String apkPath = AppContext.getApplicationContext().getApplicationInfo().publicSourceDir;
      shareIntent.setType("*/*");
      shareIntent.setPackage("com.android.bluetooth");
      shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
    } else {
      shareIntent.setType("text/plain");
      shareIntent.setPackage(packageName);
      shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_share));
    }
    return shareIntent;
  }

  private Drawable createDefaultIcon() {
    // The TextView is never attached to a window, so it is measured and drawn by hand.
    TextView drawableText = new TextView(LOG.app.getContext());
    Typeface mutianTypeface =  FontType.MU.getTypeface(getContext());
    int dimen = LOG.screen.dpToPx(30);
    drawableText.setLayoutParams(new ViewGroup.LayoutParams(dimen, dimen));
    drawableText.setTypeface(mutianTypeface);
    drawableText.setText(getString(R.string.icon_hike));
    drawableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
    drawableText.setTextColor(LOG.screen.getColor(R.color.grey_dark));
    drawableText.setGravity(Gravity.CENTER);

    Bitmap bitmap = Bitmap.createBitmap(LOG.screen.dpToPx(64),
                LOG.screen.dpToPx(64), Bitmap.Config.ARGB_8888);
    Canvas canvas0 = new Canvas(bitmap);
    // Without this explicit layout the view has zero size, and the drawing cache would hold
    // nothing.
    drawableText.layout(0, 0, dimen, dimen);
    drawableText.draw(canvas0);
    drawableText.setDrawingCacheEnabled(true);
    return new BitmapDrawable(getResources(), drawableText.getDrawingCache());
  }

  @Override
  public Dialog onMuCreateDialog(Dialog dialog, Bundle icicle) {
    Dialog ret = super.onMuCreateDialog(dialog, icicle);
    // The key listener receives this fragment so it can act on the dialog.
    ret.setOnKeyListener(new ShareDialogKeyListener(this));
    // A transparent window background lets the inflated layout's own shape show at the edges.
    ret.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    return ret;
  }

  @Override
  public void onMuStart() {
    Dialog dialog = getDialog();
    // getDialog is null when the fragment is not shown as a dialog, so there is no window to size.
    if(dialog == null)
      return;

    Window dialogWindow = dialog.getWindow();
    // The width comes from LOG.screen.calculate with 90 and the activity's screen width; the
    // height wraps the grid's content.
    int width = LOG.screen.calculate(90, LOG.screen.getScreenWidth(getActivity()));
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    dialogWindow.setLayout(width, height);
  }

  @Override
  public void logAction(String action) {
    Bundle params = new Bundle(1);
    // A fresh one-entry bundle is made here, so no caller parameters exist in this overload.
    params.putString("inv_source", invocation);
    super.logAction(action, params);
  }

  @Override
  public void logAction(String action, Bundle params) {
    // A null params bundle is replaced rather than rejected. Any "inv_source" the caller already
    // set is overwritten.
    if(params == null) {
      params = new Bundle(1);
    }
    params.putString("inv_source", invocation);
    super.logAction(action, params);
  }

  @Override
  public String getAoiScreenName() {
    // Fixed screen name for this dialog, reported through the base class.
    return "d_shr";
  }


}
