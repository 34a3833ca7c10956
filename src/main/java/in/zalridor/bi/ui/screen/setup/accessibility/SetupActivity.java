/*
 * Guides the user through enabling an accessibility service and checking text-to-speech language
 * support, swapping fragments inside android.R.id.content. Shared state includes
 * currentFragmentTag, which is kept in step with back-stack entry names, plus the checkTtsPending
 * and talkBackServiceName flags, which survive recreation through the saved state. A TalkBack
 * state is also persisted in uiSettings: 0 for none, 1 when TalkBack or switch access is on, 2
 * when it was turned off again. Creation leaves for the main UI if the service is already enabled.
 * Otherwise it listens for accessibility changes and shows AccessibilityFragment. Each resume then
 * either handles the TalkBack state or runs the pending TTS check, whose result reaches
 * routeToFragment through routeToFragmentOf. A TalkBack change relaunches the activity.
 */
package in.zalridor.bi.ui.screen.setup.accessibility;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;

import unnamed.AccessibilityConnectionListener2;
import unnamed.AccessibilityFragment;
import unnamed.Manufacturer;
import unnamed.MuEnvironment;
import unnamed.OpenOverlayRunnable;
import unnamed.SamsungLangFragment;
import unnamed.ShowDialogRunnable;
import unnamed.TalkBackErrorFragment;
import unnamed.TextToSpeechHelper;
import unnamed.TtsFailureFragment;
import unnamed.TtsHelperCallback;
import unnamed.TtsLangFragment;
import unnamed.TtsSuccessFragment;

public class SetupActivity extends BaseActivity implements AccessibilityManager.AccessibilityStateChangeListener {

  protected static final String ACCESSIBILITY_FRAGMENT = "AccessFragment";
  protected static final String TTS_LANG_FRAGMENT = "TtsLangFragment";
  /**
   * Message ids for showSuchna: 0 is the overlay hint, 1 the TalkBack or switch-access hint, 2 the
   * TTS language hint.
   */
  protected static final int TALK_BACK_SUCHNA = 1;
  private static final MuEnvironment mu = MuEnvironment.get("SetupActivity");

  private AccessibilityConnectionListener2 accessibilityHelper = new AccessibilityConnectionListener2(this, null);
  private TextToSpeechHelper ttsInfo;
  private Toast suchnaToast;
  private String currentFragmentTag;
  private String talkBackServiceName;
  /**
   * When true, the next onMuResumeFragments runs the TTS check. It is saved and restored so a
   * recreated instance keeps it.
   */
  private boolean checkTtsPending;

  public static MuEnvironment getMuInstance() {
    return mu;
  }

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json jsonArg) {
    if (!super.onMuCreate(savedInstanceState, jsonArg)) {
      return false;
    }

    // Returning false after restarting the app UI skips listener registration and the first
    // fragment.
    if (mu.android.isAccServiceEnabled()) {
      launchMainActivity();
      return false;
    }

    AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    manager.addAccessibilityStateChangeListener(this);
    accessibilityHelper.register();

    // Only on a fresh start; after recreation the FragmentManager restores the fragments itself
    // and the flags come from onRestoreInstanceState.
    if (savedInstanceState == null) {
      Fragment fragment = getFragmentManager().findFragmentByTag(ACCESSIBILITY_FRAGMENT);
      if (fragment == null) {
        fragment = AccessibilityFragment.newInstance();
      }
      // Added, not replaced, and with no back-stack entry, so this base screen is never removed by
      // popFragment.
      getFragmentManager().beginTransaction().add(android.R.id.content, fragment, ACCESSIBILITY_FRAGMENT).commit();
      currentFragmentTag = ACCESSIBILITY_FRAGMENT;
      // The first resume with no TalkBack state runs the TTS check, which makes the ttsInfo that
      // the language screens and respondForTtsLangFrag read.
      checkTtsPending = true;
    }

    return true;
  }

  @Override
  public void onMuDestroy() {
    AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    manager.removeAccessibilityStateChangeListener(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate and before resume, so the restored flag is in place when
    // onMuResumeFragments reads it.
    checkTtsPending = savedInstanceState.getBoolean("checkTts");
    talkBackServiceName = savedInstanceState.getString("tbServiceName", null);
  }


  @Override
  public void onMuResumeFragments() {
    super.onMuResumeFragments();
    int state = mu.ui.uiSettings.getTalkBackState();
    // Any non-zero TalkBack state takes priority, and a pending TTS check waits until the state is
    // 0.
    if (state != 0) {
      handleTalkBackState(state);
      return;
    }

    if (checkTtsPending) {
      // The flag is cleared before the check starts, so another resume during the check does not
      // start a second one.
      checkTtsPending = false;
      initTtsInfo();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("checkTts", checkTtsPending);
    outState.putString("tbServiceName", talkBackServiceName);
  }

  @Override
  public void onMuBackPressed() {
    super.onMuBackPressed();
    popFragment();
  }

  public void respondForTtsLangFrag() {
    // Set before leaving for system settings, so the next resume rebuilds ttsInfo and rechecks.
    // ttsInfo exists since the first check, unless this instance was recreated; the language screen's
    // arguments hold the check that it shows.
    checkTtsPending = true;
    // This requires TtsLangFragment to be present. Its langPresentInTts argument chooses the TTS
    // settings screen when the engine has the language, else the system locale settings.
    Bundle ttsArgs = getFragmentManager().findFragmentByTag(TTS_LANG_FRAGMENT).getArguments();

    if (ttsArgs.getBoolean("langPresentInTts")) {
      Intent intent = new Intent();
      intent.setAction("com.android.settings.TTS_SETTINGS");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } else {
      Intent i = new Intent(Settings.ACTION_LOCALE_SETTINGS);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(i);
    }
    // After leaving for settings, a hint naming the language is shown from the same fragment's
    // arguments.
    showSuchna(2);
  }

  private void routeToFragment(boolean showDefaultLanguage, boolean isOfflineTtsEngineInstalled, boolean isCurrentLanguageInstalled) {

    // If the service became enabled meanwhile, the landing screen opens and no fragment changes.
    if (mu.android.isAccServiceEnabled()) {
      mu.ui.navigator.invokeActivity(this, LandingActivity.class);
      return;
    }
    // Up to two screens are dropped. Because popBackStack only queues the pop, both calls see the
    // same count, and currentFragmentTag ends as the screen being uncovered.
    popFragment();
    popFragment();

    if (!showDefaultLanguage) {
      // Here currentFragmentTag is the value the pops above set. For example, with (false, true,
      // false) and the TTS language screen current, the success screen follows.
      boolean keepCurrentScreen = mu.string.equalsAny(currentFragmentTag, "SamsungLangFragment", TTS_LANG_FRAGMENT);
      if (keepCurrentScreen) {
        switchToFragment(isOfflineTtsEngineInstalled || isCurrentLanguageInstalled ?
            "TtsSuccessFragment" : "TtsFailureFragment", true);
      } else {
        switchToFragment(ACCESSIBILITY_FRAGMENT, true);
      }
    } else {
      // With the default language, either install flag leads to the Samsung language screen. For
      // example, (true, false, false) leads to the failure screen.
      switchToFragment(isOfflineTtsEngineInstalled || isCurrentLanguageInstalled ?
          "SamsungLangFragment" : "TtsFailureFragment", true);
    }
  }

  public void switchToFragment(String newTag, boolean goBack) {
    FragmentManager fragmentManager = getFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(newTag);
    boolean createNewFragment = false;

    // A fragment already known under the tag is reused; only a missing one is created below.
    if (fragment == null) {
      createNewFragment = true;
      switch (newTag) {
        case ACCESSIBILITY_FRAGMENT:
          fragment = AccessibilityFragment.newInstance();
          break;

        case "TbErrorFragment":
          fragment = TalkBackErrorFragment.newInstance(talkBackServiceName);
          break;

        case "TtsSuccessFragment":
          fragment = TtsSuccessFragment.newInstance();
          break;

        case "TtsFailureFragment":
          fragment = TtsFailureFragment.newInstance();
          break;

        case TTS_LANG_FRAGMENT:
          // A recreated instance has no ttsInfo; the check runs again and its result routes on.
          if (ttsInfo == null) {
            initTtsInfo();
            return;
          }
          fragment = TtsLangFragment.newInstance(ttsInfo.getTtsLanguage(), ttsInfo.getTtsCountry(),
              ttsInfo.isLangInDevice(), ttsInfo.isLangInTts());
          break;

        case "SamsungLangFragment":
          fragment = SamsungLangFragment.newInstance();
          break;

        default:
          // An unknown tag is only logged and leaves fragment null.
          mu.log.error("Tag did not match {}", new IllegalStateException());
      }
    }

    // Reused fragments, goBack false, and the success or failure screens take the replace path
    // with a back-stack entry. For example, a newly created AccessibilityFragment with goBack true
    // is simply added on top instead.
    if (!createNewFragment || !goBack || mu.string.equalsAny(newTag, "TtsFailureFragment", "TtsSuccessFragment")) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
      ft.replace(android.R.id.content, fragment, newTag);
      // Each entry is named after the outgoing screen, which is the name popFragment reads back as
      // the new current tag.
      ft.addToBackStack(currentFragmentTag);
      ft.commit();
      currentFragmentTag = newTag;
    } else {
      fragmentManager.beginTransaction().add(android.R.id.content, fragment, newTag).commit();
      currentFragmentTag = newTag;
    }
  }

  private void popFragment() {
    int size = getFragmentManager().getBackStackEntryCount();

    // With an empty back stack nothing is popped and currentFragmentTag stays as it was.
    if (size > 0) {
      getFragmentManager().popBackStack();

      int nextIndex = size - 1;
      FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(nextIndex);

      if (entry != null) {
        mu.log.trace("Current fragment tag :: {}", entry.getName());
        currentFragmentTag = entry.getName();
      }
    }
  }

  /***
   * Shows the TalkBack error screen if TalkBack is enabled, else opens the system accessibility settings
   */
  public void initScreenAfterAccessibility() {
    int talkBackState = mu.ui.uiSettings.getTalkBackState();

    // State 1 means TalkBack or switch access is on, so the error screen replaces the trip to
    // settings.
    if (talkBackState == 1) {
      handleTalkBackState(talkBackState);
      return;
    }

    Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    startActivity(i);
    Handler handler = new Handler();
    // Three hundred milliseconds after the settings screen is started, OpenOverlayRunnable runs on
    // the main looper.
    handler.postDelayed(new OpenOverlayRunnable(this), 300);
  }


  private void handleTalkBackState(int newState) {

    // State 1 shows the error screen through a back-stack replace. State 2 pops it only if it is
    // still present.
    if (newState == 1) {
      switchToFragment("TbErrorFragment", false);
    } else if (newState == 2) {
      Fragment frag = getFragmentManager().findFragmentByTag("TbErrorFragment");
      if (frag != null) {
        popFragment();
      }
    }
  }

  /**
   * These static methods expose private state and routeToFragment to callers outside the class.
   */
  public static Toast getSuchnaToast(SetupActivity activity) {
    return activity.suchnaToast;
  }

  public static String getCurrentFragmentTag(SetupActivity activity) {
    return activity.currentFragmentTag;
  }

  public static void routeToFragmentOf(SetupActivity activity,
                                       boolean showDefaultLanguage,
                                       boolean isOfflineTtsEngineInstalled,
                                       boolean isCurrentLanguageInstalled) {
    activity.routeToFragment(showDefaultLanguage, isOfflineTtsEngineInstalled, isCurrentLanguageInstalled);
  }

  public void showSuchna(int suchnaId) {
    String message = null;
    mu.log.trace("Came to show Accessibility Toast");

    switch (suchnaId) {
      case 0:
        message = mu.android.isDevice(Manufacturer.SAMSUNG) ? getString(R.string.suchna_acc_overlay_smsg, getString(R.string.log_msg)) :
            getString(R.string.suchna_acc_overlay, getString(R.string.log_msg));
        break;

      case TALK_BACK_SUCHNA:
        // The text depends on which service onAccessibilityStateChanged recorded; a null name gets
        // the TalkBack text.
        message = mu.string.equals(talkBackServiceName, "com.android.switchaccess.SwitchAccessService") ? getString(R.string.suchna_switch_access) :
            getString(R.string.suchna_talk_back);
        break;

      case 2:
        // For example, the arguments "en" and "US" produce the quoted text "en (US)" in the
        // message.
        Bundle ttsArgs = getFragmentManager().findFragmentByTag(TTS_LANG_FRAGMENT).getArguments();
        String suchnaMsg = "\"" + ttsArgs.getString("ttsLanguage") + " (" + ttsArgs.getString("ttsCountry") + ")\"";
        message = getString(R.string.suchna_tts_lang_support, suchnaMsg);
        break;
      default:
        // An unknown id leaves message null, so no toast is built.
        mu.log.error("Soochna Id did not match", new IllegalStateException());
        break;
    }

    if (message != null) {
      View view = View.inflate(this, R.layout.view_suchna, null);
      TextView tvSuchna = (TextView) view.findViewById(R.id.tv_suchna_text);
      tvSuchna.setText(mu.screen.fromHtml(message));

      if (mu.android.isDevice(Manufacturer.SAMSUNG)) {
        view.findViewById(R.id.tv_check_message).setVisibility(View.GONE);
      }

      // Each call replaces the stored toast, so getSuchnaToast returns only the latest one.
      suchnaToast = new Toast(this);
      suchnaToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
      suchnaToast.setDuration(Toast.LENGTH_SHORT);
      suchnaToast.setView(view);
      suchnaToast.show();

      // ShowDialogRunnable is posted at 1000, 2000, 3000 and 4000 ms. The enabled check happens
      // when posting, not when each runnable runs.
      for (int toastTime = 1000, i = 1; i < 5; i++) {
        if (mu.android.isAccServiceEnabled()) {
          break;
        }
        ShowDialogRunnable runnable = new ShowDialogRunnable(this);
        mu.todo.getMainHandler().postDelayed(runnable, i * toastTime);
      }
    }
  }

  @Override
  public void onAccessibilityStateChanged(boolean enabled) {
    mu.log.trace("Came to onAccessibilityStateChanged enabled: {}", enabled);

    if (enabled) {
      // The combined service id is checked first and the TalkBack package only when it fails; both
      // set state 1, record the service name and relaunch.
      if (mu.android.isAccServiceEnabled("com.google.android.marvin.talkback".concat("/com.android.switchaccess.SwitchAccessService"))) {
        mu.log.info("Switch access service enabled");
        mu.ui.uiSettings.setTalkBackState(1).save();
        talkBackServiceName = "com.android.switchaccess.SwitchAccessService";
        checkLaunchState();
      } else if (mu.android.isAccServiceEnabled("com.google.android.marvin.talkback")) {
        mu.log.info("Talkback service enabled");
        mu.ui.uiSettings.setTalkBackState(1).save();
        talkBackServiceName = "com.google.android.marvin.talkback.TalkBackService";
        checkLaunchState();
      }
    } else if (mu.ui.uiSettings.getTalkBackState() == 1) {
      mu.log.info("TalkBack disabled");
      mu.ui.uiSettings.setTalkBackState(2).save();
      checkLaunchState();
    }
  }

  void checkLaunchState() {
    // In standard launch mode, CLEAR_TOP finishes this instance and creates a new one. Its fresh
    // onMuCreate re-adds the base screen, then its resume applies the saved TalkBack state.
    Intent intent = new Intent(this, SetupActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  public void launchMainActivity() {
    mu.log.trace("Launching MainActivity...");
    mu.ui.navigator.restartAppUi(this);
  }

  private void initTtsInfo() {
    // Each call replaces any earlier ttsInfo; the language screen and respondForTtsLangFrag read
    // the newest one.
    ttsInfo = new TtsHelperCallback(this);
  }

  @Override
  public String getAoiScreenName() {
    return "stp";
  }
}
