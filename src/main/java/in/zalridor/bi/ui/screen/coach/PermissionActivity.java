/*
 * Onboarding permission screen. It lists launcher, contacts, SIM and storage rows whose wording
 * depends on whether the device uses runtime permissions (API 23+), plus a continue button with
 * its own listener. checkPermissions either requests the missing groups, possibly behind a
 * rationale dialog, or, once nothing is missing, shows a spinner and waits for a response matched
 * by request code on runtime-permission systems and opens landing directly on older ones. Results
 * publish an event per fully granted group, then re-run the check, show a rationale, point to
 * settings or show a toast. requestInProgress blocks overlapping requests, and requestTime detects
 * instant denials.
 */
package in.zalridor.bi.ui.screen.coach;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ContinueClickListener;
import unnamed.DeniedClickListener;
import unnamed.MuEnvironment;
import unnamed.PermissionGroup;
import unnamed.RationaleCancelListener;
import unnamed.RationaleOkListener;
import unnamed.ResponseCode;
import unnamed.SettingsClickListener;
import unnamed.SimCallUtils;

public class PermissionActivity extends BasicBaseActivity {

  private final static MuEnvironment mu = MuEnvironment.get("PermissionActivity");

  /**
   * True on Android 6.0 (M) and above, where permissions are granted at run time; fixed once in
   * onMuCreate.
   */
  private boolean needsRuntimePermissions;
  /**
   * While set, requestMissingPermissions returns early; it is cleared when results arrive or
   * through the static setter.
   */
  private boolean requestInProgress;
  /**
   * Request code returned by permissionsTaken; it stays 0 until awaitPermissionResponse runs, and
   * onMuResponse acts only on a matching code.
   */
  private int pendingResponseCode;
  private ViewGroup container;
  /**
   * Set just before the system request; it can also be set through the static setter.
   */
  private long requestTime;

  // Accessors used by the listener classes
  public static long setRequestTime(PermissionActivity activity, long requestTime) {
    activity.requestTime = requestTime;
    return requestTime;
  }

  public final static MuEnvironment checkLaunchState() {
    return mu;
  }

  public static boolean isRuntimePermissionNeeded(PermissionActivity activity) {
    return activity.needsRuntimePermissions;
  }

  public static boolean setRequestInProgress(PermissionActivity activity, boolean requestInProgress) {
    activity.requestInProgress = requestInProgress;
    return requestInProgress;
  }

  /**
   * Static entry point so listener classes can run the permission check.
   */
  public static void runCheckPermissions(PermissionActivity activity) {
    activity.checkPermissions();
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle b, Json data) {
    if (!super.onMuCreate(b, data)) {
      return false;
    }
    needsRuntimePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    setScreen(R.layout.act_onboard_perm);
    setupViews();
    // Cleared after the views are built, so the first check can start a request.
    requestInProgress = false;
    return true;
  }

  @Override
  public void onMuResponse(int responseCode, ResponseCode code,
                              Json data) {
    mu.log.trace("onMuResponse {} {} {}", responseCode, code, data);
    // Responses with any other code are ignored completely, including the base class handling; a
    // failed matching response is handled by the base class and then closes the screen.
    if (responseCode == pendingResponseCode) {
      if (ResponseCode._SUCCESS_ == code) {
        openLanding();
      } else {
        super.onMuResponse(responseCode, code, data);
        finish();
      }
    }
  }

  private void setupViews() {
    buildPermissionRows();
    setupButton();
  }

  private void setupButton() {
    Button continueBtn = (Button) findViewById(R.id.cont_btn);
    continueBtn.setText(needsRuntimePermissions ? R.string.txt_cont_and_sync : R.string.txt_continue);
    continueBtn.setOnClickListener(new ContinueClickListener(this));
  }

  private void checkPermissions() {
    // The missing set is re-read on every call, so grants made since the last call are taken into
    // account.
    boolean permittedFlag = mu.app.getMissingPerms().isEmpty();

    if (!permittedFlag) {
      requestMissingPermissions();
    } else {
      // Nothing is missing: runtime-permission systems wait for the asynchronous response, while
      // older systems go straight to landing.
      if (needsRuntimePermissions) {
        awaitPermissionResponse();
      } else {
        openLanding();
      }
    }
  }

  private void awaitPermissionResponse() {
    // The continue button is hidden so it can't start a second wait while the indeterminate
    // spinner runs.
    findViewById(R.id.cont_btn).setVisibility(View.GONE);
    View progressBar = findViewById(R.id.rl_progress);
    progressBar.setVisibility(View.VISIBLE);
    ProgressBar pbLoader = (ProgressBar) progressBar.findViewById(R.id.pb_loader);
    pbLoader.setIndeterminate(true);
    pendingResponseCode = mu.ui.globalUtils.permissionsTaken(this);
  }

  private void openLanding() {
    // The intro is marked as shown before navigating, and finish removes this screen from the back
    // stack.
    mu.app.setInitState("introShown", true);
    mu.ui.navigator.invokeActivity(this, LandingActivity.class);
    finish();
  }

  private void buildPermissionRows() {
    container = (ViewGroup) findViewById(R.id.rowsLayout);
    container.removeAllViews();
    // Both branches add the rows in the same order; only the wording flag differs, matching
    // needsRuntimePermissions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      setLaunchMode(true);
      addSecondRow(true);
      addFourthRow(true);
      addThirdRow(true);
    } else {
      setLaunchMode(false);
      addSecondRow(false);
      addFourthRow(false);
      addThirdRow(false);
    }
  }

  private void setLaunchMode(boolean runtimePermissionRequired) {
    String title = getString(R.string.perm_launcher_title);
    String bodyText = getString(runtimePermissionRequired ? R.string.perm_launcher_en :
      R.string.perm_launcher_act);
    View rowView = createPermissionRow(title, bodyText, R.string.perm_launcher_det);
    container.addView(rowView);
  }

  private void addSecondRow(boolean newVersionFlow) {
    String title = getString(R.string.perm_contacts_title);
    String content = getString(newVersionFlow ? R.string.perm_contacts_en :
      R.string.perm_contacts_act);
    View rowView = createPermissionRow(title, content, R.string.perm_contacts_det);
    container.addView(rowView);
  }

  private void addThirdRow(boolean newVersionFlow) {
    String title = getString(R.string.perm_storage_title);
    String content = getString(newVersionFlow ? R.string.perm_storage_en :
      R.string.perm_storage_act);
    View rowView = createPermissionRow(title, content, R.string.perm_storage_details);
    container.addView(rowView);
  }

  /**
   * Inflates against the container without attaching, so the parent's layout params apply but the
   * caller adds the row; content is rendered as HTML, and includes is a string resource id.
   */
  private View createPermissionRow(String title, String content, int includes) {
    final LayoutInflater inflater = LayoutInflater.from(this);
    View item = inflater.inflate(R.layout.row_permission, container, false);
    mu.screen.setText(item, R.id.prefTitle, title);
    mu.screen.setText(item, R.id.prefSummary, mu.screen.fromHtml(content));
    mu.screen.setText(item, R.id.includes, mu.screen.getString(includes));
    return item;
  }

  private void addFourthRow(boolean newVersionFlow) {
    String title = getString(R.string.perm_sim_title);
    String bodyText = getString(newVersionFlow ? R.string.perm_sim_en : R.string.perm_sim_act);
    View rowView = createPermissionRow(title, bodyText, R.string.perm_sim_det);
    container.addView(rowView);
  }

  private void requestMissingPermissions() {
    if (requestInProgress) return;
    requestInProgress = true;
    Collection<PermissionGroup> groups = mu.app.getMissingPerms();
    List<String> permListToRequest = new ArrayList<>();
    Set<PermissionGroup> groupsToRequest = new HashSet<>();

    boolean shouldShowRationale = false;
    // A group reported missing may hold its permissions by now; such a group is announced as
    // granted instead of requested.
    for (PermissionGroup group : groups) {
      if (!group.hasPermission()) {
        groupsToRequest.add(group);
        // Every permission of an ungranted group is requested, including ones the group may
        // already hold.
        permListToRequest.addAll(Arrays.asList(group.groupPermissions));

        if (group.shouldShowRationale(this)) {
          shouldShowRationale = true;
        }
      } else {
        publishGroupGranted(group);
      }
    }

    String[] permissionsToRequest = permListToRequest.toArray(new String[permListToRequest.size()]);
    // All groups turned out granted, so this takes the same path as the nothing-missing branch of
    // checkPermissions.
    if (permissionsToRequest.length == 0) {
      if (needsRuntimePermissions) {
        awaitPermissionResponse();
      } else {
        openLanding();
      }
      return;
    }
    // If any group needs an explanation, only the dialog is shown here, and its button listeners
    // get the permission list for any further step.
    if (shouldShowRationale) {
      showRationaleDialog(this, groupsToRequest);
    } else {
      requestTime = mu.date.getTime();
      ActivityCompat.requestPermissions(this, permissionsToRequest, 1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    mu.log.info("reqCode:{} perm:{} grantResult:{}", requestCode, mu.array.toString(permissions),
      Arrays.toString(grantResults));
    // Cleared first so that a follow-up checkPermissions can request again.
    requestInProgress = false;
    Set<PermissionGroup> groupsGranted = new HashSet<>();
    Set<PermissionGroup> groupsDenied = new HashSet<>();
    boolean showRationale = false;
    // permissions and grantResults are parallel arrays; empty results, as on an interrupted
    // request, leave both sets empty and lead to checkPermissions.
    for (int index = 0; index < grantResults.length; index++) {
      PermissionGroup group = PermissionGroup.getGroup(permissions[index]);
      if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
        // A group whose permissions come back mixed is later kept only in groupsDenied.
        groupsGranted.add(group);
      } else {
        showRationale |= group.shouldShowRationale(this);
        groupsDenied.add(group);
      }
    }
    // Only groups with no denied permission are announced and logged as granted.
    groupsGranted.removeAll(groupsDenied);
    for (PermissionGroup group : groupsGranted) {
      publishGroupGranted(group);
      Bundle bundle = new Bundle();
      bundle.putString("perm_group", SimCallUtils.getAoiName(group.name()));
      logAction("perm_granted", bundle);
    }

    // Order of outcomes: nothing denied re-runs the check, which may find other groups; then a
    // rationale; then a denial within 500 ms of the request (requested at 1000, answered at 1300
    // is under 1500) leads to settings; otherwise a toast.
    if (groupsDenied.isEmpty()) {
      checkPermissions();
    } else if (showRationale) {
      showRationaleDialog(this, groupsDenied);
    } else if ((requestTime + 500) > mu.date.getTime()) {
      // Denied almost instantly: the system no longer shows the permission prompt
      showPermissionSetDialog(groupsDenied);
    } else {
      mu.screen.showToast(R.string.toast_permission_denied);
    }
  }

  /**
   * Posts the group on the shared event bus under "Permission.EventId".
   */
  private void publishGroupGranted(PermissionGroup group) {
    Json groupEventData = new Json();
    groupEventData.put("group", group);
    mu.eventBus.post(mu, "Permission.EventId", groupEventData);
  }

  /**
   * Builds a custom dialog with one row per group, showing that group's rationale text, and
   * gathers every group permission for the settings-labelled button's listener; both buttons and
   * the show log share a bundle of group names joined by "|".
   */
  private void showRationaleDialog(BasicBaseActivity activity, Set<PermissionGroup> groupsToRequest) {
    Bundle bundle = new Bundle(1);
    bundle.putString("perm_group", mu.collection.join(groupsToRequest, "|"));
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.appcompat_alert_dialog_theme);
    View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_permission_rationale, null);
    builder.setView(dialogLayout);
    AlertDialog alertDialog = builder.create();
    // The no-title feature is requested after create but before show, while the dialog's content
    // is not yet installed.
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ViewGroup container = (ViewGroup) dialogLayout.findViewById(R.id.permission_rationale_container);
    List<String> permissionsToRequest = new ArrayList<>();

    for (PermissionGroup group : groupsToRequest) {
      permissionsToRequest.addAll(Arrays.asList(group.groupPermissions));
      final LayoutInflater inflater = LayoutInflater.from(this);
      View item = inflater.inflate(R.layout.misc_detailed_row, container, false);
      mu.screen.setText(item, R.id.mdr_group, mu.screen.fromHtml(getString(group.rationalStr)));
      mu.screen.setTextColor(item, R.id.mdr_group, R.color.blue_gray_90);
      container.addView(item);
    }
    String[] permission = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
    Button btSettings = (Button) dialogLayout.findViewById(R.id.bt_settings);
    Button btDeny = (Button) dialogLayout.findViewById(R.id.bt_deny);
    btSettings.setText(getString(R.string.settings));
    btDeny.setText(getString(R.string.deny));
    btSettings.setOnClickListener(new RationaleOkListener(this, activity, bundle, permission, alertDialog));
    btDeny.setOnClickListener(new RationaleCancelListener(this, activity, bundle, alertDialog));
    alertDialog.show();
    // The window width is overridden after show, replacing the dialog's default width with a value
    // calculate derives from 90 and the screen width.
    int dialogWidth = mu.screen.calculate(90, mu.screen.getScreenWidth(activity));
    WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
    layoutParams.width = dialogWidth;
    alertDialog.getWindow().setAttributes(layoutParams);
    activity.logDialogShow("d_rationale", bundle);
  }

  /**
   * Plain message dialog offering settings or deny, logged before it is shown, with the denied
   * groups joined by "|".
   */
  private void showPermissionSetDialog(Set<PermissionGroup> groupsDenied) {
    Bundle bundle = new Bundle(1);
    bundle.putString("perm_group", mu.collection.join(groupsDenied, "|"));

    logDialogShow("d_perm_set", bundle);
    AlertDialog dialog = new AlertDialog.Builder(this, R.style.appcompat_alert_dialog_theme)
      .setMessage(getString(R.string.perm_warning_msg))
      .setPositiveButton(getString(R.string.settings), new SettingsClickListener(this, bundle))
      .setNegativeButton(getString(R.string.deny), new DeniedClickListener(this, bundle))
      .create();
    dialog.show();
  }

  @Override
  public String getAoiScreenName() {
    return "perm";
  }
}
