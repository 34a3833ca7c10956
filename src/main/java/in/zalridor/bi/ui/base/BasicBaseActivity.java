/*
 * Base class for the app's screens: it seals every Android lifecycle callback as final and
 * forwards each one to an overridable onMu* hook, wrapping the hook so that any exception is
 * logged and finishes the activity. onCreate first checks the handshake config and the launch
 * gates (privacy policy, intro, permissions, device registration), and may redirect to another
 * screen in a new task. The shared mBundle carries invocation mode and timestamps from creation
 * through onStart, onPostResume and onStop to feed screen entry/exit analytics. Bus events
 * arriving while paused are queued and replayed on resume, and helpers set up toolbars, inflate
 * screen content and log analytics actions.
 */
package in.zalridor.bi.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.coach.CoachActivity;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;
import in.zalridor.bi.ui.screen.error.ErrorActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.register.ProgressActivity;
import in.zalridor.bi.ui.screen.register.ReLoginActivity;
import in.zalridor.bi.ui.screen.register.RegisterDeviceActivity;
import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRefreshTask;
import unnamed.PopupDismissClickListener;
import unnamed.AppLocale;
import unnamed.MuEnvironment;
import unnamed.ResponseCode;

@SuppressLint("RestrictedApi")
public abstract class BasicBaseActivity extends AppCompatActivity {

    /**
     * Obtained from the abstract getMu() in the constructor, before any subclass field
     * initializers run, so implementations of getMu must not depend on instance fields.
     */
    private MuEnvironment mu;
    private String language;
    /**
     * Set by setLaunchMode from the intent extras plus inv_mode/inv_time; later gains entry_time
     * in onStart and load_time in onPostResume, which onStop reads back.
     */
    protected Bundle mBundle;
    // Set when the handshake config is not yet available; lifecycle callbacks are then skipped
    boolean handshakeInvalid;
    /**
     * Only read on LandingActivity: the first back press sets it and shows a toast, a second press
     * while it is still true actually goes back.
     */
    private boolean exitWarned;
    /**
     * Set true at the start of onResume (even when the handshake is invalid) and false only after
     * a successful onMuPause, so onEvent delivers events immediately only in between.
     */
    private boolean resumed;
    /**
     * Kept so onDestroy can dismiss the push popup if it is still showing.
     */
    private AlertDialog pushPopup;
    /**
     * Raw list of Pair(eventId, Json) queued by onEvent while not resumed; drained in onResume and
     * discarded in onDestroy.
     */
    private List deferredEvents = new ArrayList();

    public static final String JSON_ARGS = "jsonArgs";

    public BasicBaseActivity() {
        this.mu = getMu();
    }

    public static MuEnvironment getMuOf(BasicBaseActivity activity) {
        return activity.mu;
    }

    /**
     * Lets code outside the class change the back-press exit flag; returns the value assigned.
     */
    public static boolean setExitWarned(BasicBaseActivity basicBaseActivity, boolean val) {
        return basicBaseActivity.exitWarned = val;
    }

    public abstract MuEnvironment getMu();

    public abstract String getAoiScreenName();

    /**
     * Optional state passed to logScreenExit in onStop; null unless a subclass overrides it.
     */
    public Bundle getAoiScreenExitState() {
        return null;
    }

    /**
     * Optional state passed to logScreenEntry in onStart; null unless a subclass overrides it.
     */
    public Bundle getAoiScreenInitState() {
        return null;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        mu.log.info("onCreate");
        try {
            super.onCreate(savedInstanceState);

            // Only AccessibilityOverlayActivity is locked to portrait, and only below API 26.
            if (this instanceof AccessibilityOverlayActivity && Build.VERSION.SDK_INT < 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Json intentJson = mu.android.bundleToJson(getIntent().getExtras());
            mu.log.trace("onMuCreate IntentBundle: {}", intentJson);

            // Must run before onMuCreate, because checkLaunchState may call getIntentForUnhealthy,
            // which copies mBundle into the redirect intent.
            setLaunchMode(true);

            onMuCreate(savedInstanceState, intentJson);

        } catch (Exception e) {
            // Any exception from creation, including from a subclass's onMuCreate, finishes the
            // activity via handleException.
            handleException("onMuCreate", e);
        }
    }

    /**
     * Subclasses that override this should call super and stop when it returns false: false means
     * either a blank placeholder screen waiting for the handshake, or a redirect with finish()
     * already issued.
     */
    public boolean onMuCreate(Bundle savedInstanceState, Json intentJson) {

        // Without the handshake config the activity shows a blank layout and waits for the
        // HandshakeConfig event; every other lifecycle wrapper then returns early because
        // handshakeInvalid stays true for this instance.
        if (!mu.ui.isHandshakeConfigDone()) {
            handshakeInvalid = true;
            setContentView(R.layout.activity_blank);
            mu.eventBus.subscribe(this, "HandshakeConfig.EventId");
            return false;
        }

        // Return value is ignored here; a push popup is shown before the launch gates run.
        handlePushNotification(intentJson);

        if (!checkLaunchState())
            return false;

        // The language at creation is remembered so a later INIT_STATE event can compare it with
        // the current one and recreate on change.
        language = (String) mu.app.getInitState("language");
        mu.eventBus.subscribe(this, "INIT_STATE");

        // base_activity supplies the toolbar_stub and container ViewStubs that the setupToolbar
        // variants and setScreen inflate.
        setContentView(R.layout.base_activity);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        mu.log.info("onCreate");
        onCreate(savedInstanceState);
    }

    @Override
    public final void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        mu.log.info("onPostCreate");
        onPostCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    protected final void onPostCreate(@Nullable Bundle savedInstanceState) {

        mu.log.info("onPostCreate");
        super.onPostCreate(savedInstanceState);

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuPostCreate");
            onMuPostCreate(savedInstanceState);
        } catch (Exception e) {
            handleException("onMuPostCreate", e);
        }
    }

    protected void onMuPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        // While waiting for the handshake, returns null without calling super or the hook.
        if (handshakeStateInValid())
            return null;

        // The hook receives the view super created (possibly null) and cannot replace it; the same
        // view is returned.
        View newView = super.onCreateView(parent, name, context, attrs);

        try {

            onMuCreateView(parent, newView, name, context, attrs);

        } catch (Exception e) {
            handleException("onMuCreateView", e);
        }

        return newView;
    }

    protected void onMuCreateView(View parent, View newView, String name, Context context, AttributeSet attrs) {
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {

        mu.log.info("onAttachFragment");
        super.onAttachFragment(fragment);

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuAttachFragment");
            onMuAttachFragment(fragment);
        } catch (Exception e) {
            handleException("onMuAttachFragment", e);
        }
    }

    protected void onMuAttachFragment(Fragment fragment) {
    }

    @CallSuper
    @Override
    protected final void onRestart() {

        mu.log.info("onRestart");
        super.onRestart();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuRestart");

            setLaunchMode(false);

            onMuRestart();

        } catch (Exception e) {
            handleException("onMuRestart", e);
        }
    }

    protected void onMuRestart() {
    }

    @CallSuper
    @Override
    protected final void onStart() {

        mu.log.info("onStart");
        super.onStart();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuStart");
            // Entry time is recorded on every start, so stay time in onStop is measured from the
            // latest start, not from creation.
            mBundle.putLong("entry_time", mu.date.getTime());

            // These were written by setLaunchMode, so they are never missing here: mode is from
            // the intent, or sys_create/sys_resume, and time is never 0.
            String invokingMode = mBundle.getString("inv_mode");
            long invokingTime = mBundle.getLong("inv_time");
            mu.ui.analytics.logScreenEntry(getAoiScreenName(), getAoiScreenInitState(), invokingMode, invokingTime);
            onMuStart();

        } catch (Exception e) {
            handleException("onMuStart", e);
        }
    }

    public void onMuStart() {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        mu.log.info("onCreateOptionsMenu");
        boolean result = super.onCreateOptionsMenu(menu);

        if (handshakeStateInValid())
            return result;

        try {

            mu.log.trace("onMuCreateOptionsMenu");
            onMuCreateOptionsMenu(menu);

        } catch (Exception e) {
            handleException("onMuCreateOptions", e);
        }
        // Once past the handshake check, returns true regardless of what super returned, so the
        // menu is always shown.
        return true;
    }

    public void onMuCreateOptionsMenu(Menu menu) {

    }

    @CallSuper
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        mu.log.info("onPrepareOptionsMenu");
        boolean result = super.onPrepareOptionsMenu(menu);

        if (handshakeStateInValid())
            return result;

        try {

            mu.log.trace("onMuPrepareOptionsMenu");
            onMuPrepareOptionsMenu(menu);

        } catch (Exception e) {
            handleException("onMuPrepareOptions", e);
        }

        // Like onCreateOptionsMenu, true is returned whenever the handshake is valid, even if the
        // hook threw and finish was called.
        return true;
    }

    protected void onMuPrepareOptionsMenu(Menu menu) {
    }

    @CallSuper
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        mu.log.info("onOptionsItemSelected");
        boolean result = super.onOptionsItemSelected(item);

        if (handshakeStateInValid())
            return result;

        try {

            mu.log.trace("onMuOptionsItemSelected");
            onMuOptionsItemSelected(item);
        } catch (Exception e) {
            handleException("onMuOptionsItemSelected", e);
        }
        // Reports the item as handled whenever the handshake is valid, whatever super returned.
        return true;

    }

    public void onMuOptionsItemSelected(MenuItem item) {

        // Home (up arrow) builds the parent intent, which getParentActivityIntent below marks with
        // FLAG_ACTIVITY_CLEAR_TOP, and tags it with this screen's name as inv_mode so the parent
        // logs where it was entered from.
        if (item.getItemId() == android.R.id.home) {
            logAction("hm_bck");

            Intent upIntent = NavUtils.getParentActivityIntent(this);

            Bundle extras = new Bundle();
            extras.putString("inv_mode", getAoiScreenName());
            extras.putLong("inv_time", mu.date.getTime());

            upIntent.putExtras(extras);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @CallSuper
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        mu.log.info("onActivityResult RequestCode - {}, ResultCode - {}", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuActivityResult");
            onMuActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            handleException("onMuActivityResult", e);
        }
    }

    public void onMuActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @CallSuper
    @Override
    protected final void onResume() {

        mu.log.info("onResume");
        super.onResume();

        // Set before the handshake check so the blank placeholder activity still receives the
        // HandshakeConfig event directly instead of queueing it.
        resumed = true;

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuResume");
            onMuResume();

            // Queued events replay in arrival order after onMuResume, so subclasses see their
            // resumed state first; the list is cleared only after all are delivered, and an
            // exception midway leaves the rest queued until finish.
            if (deferredEvents.size() > 0) {
                mu.log.trace("Delivering {} deferred events", deferredEvents.size());

                for (Object item : deferredEvents) {
                    Pair Event = (Pair) item;
                    onMuEvent((String) Event.first, (Json) Event.second);
                }

                deferredEvents.clear();
            }

        } catch (Exception e) {
            handleException("onMuResume", e);
        }
    }

    public void onMuResume() {
    }

    @CallSuper
    @Override
    protected final void onResumeFragments() {

        mu.log.info("onResumeFragments");
        super.onResumeFragments();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuResumeFragments");
            onMuResumeFragments();
        } catch (Exception e) {
            handleException("onMuResumeFragments", e);
        }
    }

    public void onMuResumeFragments() {
    }

    @CallSuper
    @Override
    protected final void onPostResume() {
        mu.log.info("onPostResume");
        super.onPostResume();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuPostResume");
            onMuPostResume();

            // Stored as an absolute timestamp after the subclass's onMuPostResume, and passed
            // unchanged to logScreenExit as loadTime.
            mBundle.putLong("load_time", mu.date.getTime());
        } catch (Exception e) {
            handleException("onMuPostResume", e);
        }
    }

    public void onMuPostResume() {
    }

    @CallSuper
    @Override
    protected final void onPause() {

        mu.log.info("onPause");
        super.onPause();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuPause");
            onMuPause();

            // Not reached if onMuPause throws; in that case the activity is being finished by
            // handleException anyway.
            resumed = false;
        } catch (Exception e) {
            handleException("onMuPause", e);
        }
    }

    protected void onMuPause() {
    }

    @CallSuper
    @Override
    protected final void onStop() {

        mu.log.info("onStop");
        super.onStop();

        if (handshakeStateInValid())
            return;

        try {

            mu.log.trace("onMuStop");
            onMuStop();

            // Example: entry_time 10000 and current time 13500 give stayTime 3500; load_time reads
            // 0 if onPostResume never stored it.
            long entryTime = mBundle.getLong("entry_time");
            long loadTime = mBundle.getLong("load_time");
            long stayTime = mu.date.getTime() - entryTime;

            mu.ui.analytics.logScreenExit(getAoiScreenName(), getAoiScreenExitState(), loadTime, stayTime);
        } catch (Exception e) {
            handleException("onMuStop", e);
        }
    }

    public void onMuStop() {
    }

    @CallSuper
    @Override
    protected final void onDestroy() {

        mu.log.info("onDestroy");
        super.onDestroy();

        // The placeholder instance only subscribed to the handshake events, so it unsubscribes
        // those and skips the rest of teardown.
        if (handshakeStateInValid()) {
            mu.eventBus.unsubscribe(this, "HandshakeConfig.EventId", "HandshakePayload.EventId");
            return;
        }

        try {
            mu.log.trace("onMuDestroy");
            if (pushPopup != null && pushPopup.isShowing())
                pushPopup.dismiss();
            mu.eventBus.unsubscribe(this, "INIT_STATE");

            // Health logging is opt-in; canReportHealth returns false unless a subclass overrides
            // it.
            if (canReportHealth())
                mu.ui.analytics.logHealth(getAoiScreenName(), (ViewGroup) this.findViewById(android.R.id.content));

            onMuDestroy();

            // Events still queued at destroy are logged and dropped, never delivered.
            if (deferredEvents.size() > 0) {

                for (Object item : deferredEvents) {
                    Pair Event = (Pair) item;
                    mu.log.trace("Removing event from event list - {}", Event.first);
                }
                deferredEvents.clear();
            }

        } catch (Exception e) {
            handleException("onMuDestroy", e);
        }

    }

    public void onMuDestroy() {
    }

    @Override
    public void onBackPressed() {

        mu.log.info("onBackPressed");
        try {

            // LandingActivity needs two back presses: the first only warns with a toast and posts
            // ActivityRefreshTask to run 2000 ms later; any other screen goes back at once.
            if (this instanceof LandingActivity) {

                if (!exitWarned) {
                    exitWarned = true;
                    mu.screen.showToast(R.string.press_again_exit);

                    new Handler().postDelayed(new ActivityRefreshTask(this), 2000);

                } else {
                    super.onBackPressed();
                    onMuBackPressed();
                }

            } else {
                super.onBackPressed();
                onMuBackPressed();
            }

        } catch (Exception e) {
            handleException("onMuBackPressed", e);
        }
    }

    /**
     * Default logs a system back action; overrides should call super to keep that log.
     */
    public void onMuBackPressed() {
        logAction("sys_bck");
    }

    @Override
    public Intent getParentActivityIntent() {
        Intent parentIntent = super.getParentActivityIntent();
        // CLEAR_TOP makes up-navigation reuse an existing parent instance in the back stack rather
        // than stacking a new one; returns null when no parent is declared.
        return parentIntent != null ? parentIntent.addFlags(Intent
                                                                .FLAG_ACTIVITY_CLEAR_TOP) : null;
    }

    // Events arriving while the activity is not resumed are delivered on the next resume
    protected final void onEvent(String eventId, Json event) {
        try {
            if (resumed) {
                onMuEvent(eventId, event);
            } else {
                mu.log.trace("Adding event to deferred event list - {}", eventId);
                deferredEvents.add(Pair.create(eventId, event));
            }

        } catch (Exception e) {
            handleException("onMuEvent", e);
        }
    }

    public void onMuEvent(String eventId, Json event) {

        // Overrides should fall through to super for the two events handled here, otherwise an
        // unknown id reaches the default branch and is logged as an error.
        switch (eventId) {

            case "HandshakeConfig.EventId":
                // Unsubscribing first means the event is handled once; if the launch gates
                // redirect, this instance has already been finished by checkLaunchState.
                mu.eventBus.unsubscribe(this, "HandshakeConfig.EventId");

                if (!checkLaunchState())
                    return;

                // Recreating yields a fresh instance whose onMuCreate now finds the handshake
                // done, since handshakeInvalid is never cleared in place.
                recreateWithSameArgs();
                break;

            case "INIT_STATE":
                // Compares the language captured at creation with the current one; an empty string
                // is the fallback when none is stored.
                onMuLocaleChange(AppLocale.getType(language), AppLocale.getType((String) mu.app.getInitState("language", "")));
                break;

            default:
                mu.log.error("Missing event handle for EventId - {}, Event - {}", eventId, event);
                break;
        }

    }

    public final void onResponse(int asyncRId, ResponseCode responseCode, Json json) {

        try {

            // Responses are dropped when the activity no longer has a base context.
            if (getBaseContext() != null)
                onMuResponse(asyncRId, responseCode, json);

        } catch (Exception e) {
            handleException("onMuResponse", e);
        }
    }

    public void onMuResponse(int asyncRId, ResponseCode responseCode, Json json) {

        // Default handler: non-success codes are logged and toasted in debug builds, and every
        // call, successful or not, is logged as unhandled, so subclasses receiving async responses
        // are expected to override this.
        if (responseCode != ResponseCode._SUCCESS_) {
            mu.log.warn("onResponse {} {} {}", asyncRId, responseCode, json);
            mu.screen.showToastIfDebug(getClass().getName() + " response code: " + responseCode);
        }

        mu.log.error("Missing response handle for asyncId - {}, code - {}, response - {}", asyncRId, responseCode, json);
    }

    /**
     * Gates in order: the privacy policy, then intro shown plus no missing permissions, then
     * device registration state. ErrorActivity and CoachActivity skip all gates,
     * PermissionActivity skips all but the privacy policy, and ProgressActivity skips only the
     * registration checks. Each failing gate starts its screen in a new task and finishes this
     * one, returning false.
     */
    private boolean checkLaunchState() {

        if (this instanceof ErrorActivity || this instanceof CoachActivity)
            return true;

        boolean privacyPolicyAccepted = (boolean) mu.app.getInitState("privacyPolicyAccepted", false);

        if (!privacyPolicyAccepted) {

            mu.log.debug("Killing activity as privacy policy is not accepted yet:{}", this);
            startActivity(getIntentForUnhealthy(CoachActivity.class));
            finish();
            return false;
        }

        if (this instanceof PermissionActivity)
            return true;

        boolean introShown = (boolean) mu.app.getInitState("introShown", false);
        // Example: introShown true with one missing permission falls to the else branch and
        // redirects to PermissionActivity; introShown false redirects to CoachActivity whatever
        // the permissions.
        if (introShown && mu.app.getMissingPerms().isEmpty()) {

            if (this instanceof ProgressActivity)
                return true;

            // notDone is both a stored state and the default when deviceInfo has never been
            // written, so an unregistered device goes to RegisterDeviceActivity.
            String deviceInfo = (String) mu.app.getInitState("deviceInfo", "notDone");

            if (mu.string.equals(deviceInfo, "notDone")) {
                mu.log.debug("Killing activity due to progress not done:{}", this);
                startActivity(getIntentForUnhealthy(RegisterDeviceActivity.class));
                finish();
                return false;
            }

            if (mu.string.equalsAny(deviceInfo, "updateReq", "postInitReq")) {
                mu.log.debug("Killing activity due to progress update req:{}", this);
                startActivity(getIntentForUnhealthy(ReLoginActivity.class));
                finish();
                return false;
            }

        } else {

            if (!introShown) {
                mu.log.debug("Killing activity as introduction is not done yet: {}", this);
                startActivity(getIntentForUnhealthy(CoachActivity.class));

            } else {
                mu.log.debug("Killing activity due to missing permission: {}", this);
                startActivity(getIntentForUnhealthy(PermissionActivity.class));
            }

            finish();
            return false;
        }

        return true;
    }

    /**
     * CLEAR_TASK with NEW_TASK replaces the whole back stack with the target screen, and mBundle's
     * extras (including inv_mode/inv_time) travel along when set.
     */
    protected Intent getIntentForUnhealthy(Class Class) {

        Intent intent = new Intent(BasicBaseActivity.this, Class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (mBundle != null) {
            intent.putExtras(mBundle);
        }

        return intent;

    }

    /**
     * Recreates only when the locale types differ; AppLocale.getType decides which language
     * strings count as the same locale.
     */
    public void onMuLocaleChange(AppLocale oldLocale, AppLocale newLocale) {

        if (oldLocale != newLocale) {
            mu.log.trace("Recreating activity on locale change");
            recreateWithSameArgs();
        }
    }

    /**
     * Every hook wrapper routes here, so one failing hook ends the screen rather than leaving it
     * half set up.
     */
    protected void handleException(String msg, Exception e) {
        mu.screen.logUiException(e, msg);
        finish();
    }

    /**
     * Each setupToolbar variant inflates the single toolbar_stub in base_activity; a ViewStub
     * inflates once, so only one variant may be called per activity, after setContentView.
     */
    public void setupToolbar(String pageTitle, boolean allowBack, boolean hasAction) {
        ViewStub stub = findViewById(R.id.toolbar_stub);
        stub.setLayoutResource(R.layout.toolbar_only_title_only_back);
        View inflated = stub.inflate();
        Toolbar toolbar = inflated.findViewById(R.id.toolbar);

        TextView titleView = toolbar.findViewById(R.id.basic_toolbar_title);
        titleView.setText(pageTitle);

        // Clearing the title keeps the action bar from drawing its own title over the custom title
        // TextView.
        setTitle("");

        if (hasAction) {
            ImageView actionImage = toolbar.findViewById(R.id.basic_toolbar_action_bottom1);
            // The action image is only made visible; click handling is left to the caller.
            actionImage.setVisibility(View.VISIBLE);
        }

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        if (allowBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupToolbar(String pageTitle, boolean allowBack) {
        setupToolbar(pageTitle, allowBack, false);
    }

    public void setupToolbar(String pageTitle, String pageSubtitle, boolean allowBack) {
        ViewStub stub = findViewById(R.id.toolbar_stub);
        stub.setLayoutResource(R.layout.toolbar_only_title_only_back_subtitle);
        View inflated = stub.inflate();
        Toolbar toolbar = inflated.findViewById(R.id.toolbar);

        TextView titleView = toolbar.findViewById(R.id.basic_toolbar_title);
        TextView subtitleview = toolbar.findViewById(R.id.basic_toolbar_subtitle);
        titleView.setText(pageTitle);
        subtitleview.setText(pageSubtitle);

        setTitle("");

        setSupportActionBar(toolbar);
        if (allowBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Inflates a toolbar that carries only a back button and leaves the title empty.
     */
    public void setupToolbarWithSpinner(boolean allowBack) {

        ViewStub stub = findViewById(R.id.toolbar_stub);
        stub.setLayoutResource(R.layout.toolbar_with_only_back_button);
        View inflated = stub.inflate();
        Toolbar toolbar = inflated.findViewById(R.id.toolbar);
        setTitle("");

        setSupportActionBar(toolbar);
        if (allowBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupToolbarWithSearch(String pageTitle, boolean allowBack) {

        ViewStub stub = findViewById(R.id.toolbar_stub);
        stub.setLayoutResource(R.layout.toolbar_with_only_title_and_back_icon);
        View inflated = stub.inflate();
        Toolbar toolbar = inflated.findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.basic_toolbar_title);
        title.setText(pageTitle);

        setTitle("");

        setSupportActionBar(toolbar);
        if (allowBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setupCollapsingToolbar(String title, String subtitle, boolean allowBack, @LayoutRes int resId) {
        this.setupCollapsingToolbarImpl(title, subtitle, allowBack, resId, null);
    }

    protected void setupCollapsingToolbar(String title, boolean allowBack, @LayoutRes int resId) {
        this.setupCollapsingToolbarImpl(title, null, allowBack, resId, null);
    }

    /**
     * The caller's resId layout is inflated with attachToRoot false and then added to the
     * scrolling container, so its own layout params are resolved against that container.
     */
    private void setupCollapsingToolbarImpl(String title, String subtitle, boolean allowBack, @LayoutRes int resId, String actionText) {
        ViewStub stub = findViewById(R.id.toolbar_stub);
        stub.setLayoutResource(R.layout.toolbar_with_title_subtitle_action_and_image);
        ViewGroup inflated = (ViewGroup) stub.inflate();
        Toolbar toolbar = inflated.findViewById(R.id.toolbar);

        TextView titleView = toolbar.findViewById(R.id.basic_toolbar_title);
        titleView.setText(title);
        setTitle("");

        // The subtitle view stays hidden unless a non-blank subtitle is given.
        if (mu.string.isNotBlank(subtitle)) {
            TextView subtitleView = toolbar.findViewById(R.id.basic_toolbar_subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }

        ViewGroup groupView = inflated.findViewById(R.id.scrolling_linear_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        View scrollingView = inflater.inflate(resId, groupView, false);
        groupView.addView(scrollingView);

        setSupportActionBar(toolbar);
        if (allowBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (actionText != null) {
            TextView actionView = toolbar.findViewById(R.id.basic_toolbar_action_bottom1);
            actionView.setText(actionText);
            actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        mu.log.info("Finishing activity....");
    }

    /**
     * Inflates the screen's content into the container ViewStub of base_activity; like the toolbar
     * stub, it works only once per activity.
     */
    public void setScreen(int layoutId) {
        ViewStub stub = findViewById(R.id.container);
        stub.setLayoutResource(layoutId);
        stub.inflate();
    }

    /**
     * Returns value so a call can be used inline while logging; passes name before selectMode to
     * the analytics call.
     */
    public String logAction(String selectMode, String name, String value, Bundle bundle) {
        mu.ui.analytics.logAction(getAoiScreenName(), name, selectMode, value, bundle);
        return value;
    }

    /**
     * Sends selectMode in the name position and null for the mode. Example: logAction("hm_bck")
     * becomes logAction(null, "hm_bck", null), i.e. analytics.logAction(screen, null, null,
     * "hm_bck", null).
     */
    public String logAction(String selectMode, String value, Bundle bundle) {
        mu.ui.analytics.logAction(getAoiScreenName(), selectMode, null, value, bundle);
        return value;
    }

    public String logAction(String selectMode, String id) {
        return logAction(selectMode, id, null);
    }

    public void logAction(String id, Bundle bundle) {
        logAction(null, id, bundle);
    }

    public void logAction(String id) {
        logAction(null, id);
    }

    public void logFragmentShow(String fragmentName) {
        logFragmentShow(fragmentName, null);
    }

    public void logFragmentShow(String fragmentName, Bundle bundle) {
        mu.ui.analytics.logFragmentShow(getAoiScreenName(), fragmentName, bundle);
    }

    public void logFragmentDismiss(String fragmentName, Bundle bundle) {
        mu.ui.analytics.logFragmentDismiss(getAoiScreenName(), fragmentName, bundle);
    }

    public void logDialogShow(String dialogName) {
        logDialogShow(dialogName, null);
    }

    public void logDialogShow(String dialogName, Bundle bundle) {
        mu.ui.analytics.logDialogShow(getAoiScreenName(), dialogName, bundle);
    }

    public void logConfig(String value, Bundle bundle) {
        mu.ui.analytics.logConfig(getAoiScreenName(), value, bundle);
    }

    /**
     * Runs with true from onCreate and false from onRestart. Example: an intent with no extras
     * gets inv_mode sys_create (or sys_resume on restart) and inv_time set to now; an explicit
     * inv_time of 0 is likewise replaced with now, and a non-blank inv_mode extra always wins.
     */
    private void setLaunchMode(boolean isCreated) {
        mu.log.trace("Setting launch mode...");
        long invokingTime = getIntent().getLongExtra("inv_time", mu.date.getTime());
        String invokingMode = isCreated ? "sys_create" : "sys_resume";
        String newInvokingMode = getIntent().getStringExtra("inv_mode");

        if (mu.string.isNotBlank(newInvokingMode))
            invokingMode = newInvokingMode;

        if (invokingTime == 0)
            invokingTime = mu.date.getTime();

        // mBundle is rebuilt from the intent extras on every call, so values added to it earlier
        // (entry_time, load_time) are only kept if present in those extras.
        mBundle = getIntent().getExtras();
        if (mBundle == null)
            mBundle = new Bundle();

        mBundle.putString("inv_mode", invokingMode);
        mBundle.putLong("inv_time", invokingTime);

        mu.log.trace("Launch Mode set : isCreated {} mBundle {}", isCreated, mu.android.bundleToJson(mBundle));
    }

    protected boolean canReportHealth() {
        return false;
    }

    /**
     * Acts only on intents whose inv_mode is noti_push and that carry a popup object; returns true
     * when nothing needs showing or a CUSTOM popup was shown, and false for any other popup type.
     */
    public boolean handlePushNotification(Json json) {

        String invokingMode = json.optString("inv_mode", null);
        if (mu.string.notEquals(invokingMode, "noti_push"))
            return true;

        Bundle bundle = getIntent().getExtras();

        if (!json.has("popup"))
            return true;

        Json popup = json.optJson("popup");
        String type = popup.getString("type");

        if (mu.string.equals(type, "CUSTOM")) {

            String title = popup.getString("title");
            String text = popup.getString("text");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View dialogView = inflater.inflate(R.layout.image_with_title_and_text, null);
            builder.setView(dialogView);

            TextView titleView = dialogView.findViewById(R.id.popup_title);
            TextView textView = dialogView.findViewById(R.id.popup_text);
            TextView dismissButtonView = dialogView.findViewById(R.id.popup_cancel);
            TextView actionView = dialogView.findViewById(R.id.popup_action);
            View imageView = dialogView.findViewById(R.id.image_with_title_and_text_image);

            // Only title, text and a single OK action are shown; the image and cancel button of
            // the shared layout are hidden.
            imageView.setVisibility(View.GONE);
            dismissButtonView.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            titleView.setText(title);
            textView.setText(text);
            actionView.setText(R.string.ok);

            final AlertDialog alertDialog = builder.create();
            pushPopup = alertDialog;
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // PopupDismissClickListener receives the intent extras and the dialog, so the OK tap
            // both dismisses and has the push data available.
            actionView.setOnClickListener(new PopupDismissClickListener(this, bundle, alertDialog));

            alertDialog.show();
            // Set after show so the dialog's window exists; the transparent background lets the
            // custom layout's own shape show.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return true;
        }

        return false;
    }

    /**
     * Returns the flag set in onMuCreate; every sealed lifecycle wrapper checks it and skips its
     * hook while true.
     */
    protected boolean handshakeStateInValid() {
        return handshakeInvalid;
    }

    protected void recreateWithSameArgs() {
        recreateWithSameArgs(null);
    }

    /**
     * Keeps the existing inv_mode or uses restart when blank, always stamps a fresh inv_time, and
     * adds currentPage only when a page number is given; the navigator then restarts this activity
     * with that bundle.
     */
    protected void recreateWithSameArgs(Integer restartPageNo) {

        Bundle newBundle = getIntent().getExtras();

        if (newBundle == null)
            newBundle = new Bundle();

        String invokingMode = newBundle.getString("inv_mode", null);
        invokingMode = mu.string.isNotBlank(invokingMode) ? invokingMode : "restart";

        newBundle.putString("inv_mode", invokingMode);
        newBundle.putLong("inv_time", mu.date.getTime());

        if (restartPageNo != null)
            newBundle.putInt("currentPage", restartPageNo);

        mu.ui.navigator.restartActivity(this, newBundle, false);
    }


}
