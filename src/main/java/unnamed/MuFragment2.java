/*
 * Base fragment that makes each lifecycle callback final and forwards it to an overridable onMu*
 * hook. Exceptions from a hook are reported through mu.screen.logUiException rather than
 * propagated. The forwarding callbacks skip their hook while the handshake config is not done, and
 * the view-creation ones also skip when the host activity is gone or finishing. onEvent delivers
 * straight to onMuEvent while resumed; otherwise it queues events for replay on the next resume,
 * and onDestroy discards the queue.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

public abstract class MuFragment2 extends Fragment {

  private boolean resumed;
  protected BaseActivity activity;
  /**
   * getMu() runs during this class's field initialization, before subclass field initializers or
   * constructors. Its override must therefore return a value without relying on subclass fields.
   */
  private MuEnvironment mu = getMu();
  /**
   * Holds Pair<String, Json> entries of event id and payload, in arrival order.
   */
  private List deferredEvents = new ArrayList();

  public abstract MuEnvironment getMu();

  @Override
  public final void onAttach(Context context) {
    mu.log.info("onAttach with Context");
    super.onAttach(context);
    // The host must be a BaseActivity, or this cast throws.
    this.activity = (BaseActivity) context;

    // An Activity host has already been handled by onAttach(Activity) from super.onAttach(context).
    if (handshakeStateInValid() || context instanceof Activity)
      return;

    try {
      onMuAttach(activity);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuAttach");
    }
  }

  public void onMuAttach(Activity activity) {
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onAttach(Activity activity) {
    mu.log.info("onAttach with activity");
    super.onAttach(activity);
    this.activity = (BaseActivity) activity;

    if (handshakeStateInValid())
      return;

    try {
      onMuAttach(this.activity);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuAttach");
    }
  }

  public void onMuCreate(Bundle bundle) {
  }

  @Override
  public final void onCreate(Bundle bundle) {
    mu.log.info("onCreate");
    super.onCreate(bundle);

    if (handshakeStateInValid())
      return;

    try {
      onMuCreate(bundle);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuCreate");
    }
  }

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    mu.log.info("onCreateView");
    View view = null;

    if (isActivityFinishing() || handshakeStateInValid())
      return null;

    // The super result is replaced by the hook's view. If the hook throws, the super result is
    // returned instead.
    view = super.onCreateView(layoutInflater, viewGroup, bundle);

    try {
      view = onMuCreateView(layoutInflater, viewGroup, bundle);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuCreateView");
    }
    return view;
  }

  public View onMuCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // The default null means the fragment has no view.
    return null;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    mu.log.info("onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    if (isActivityFinishing() || handshakeStateInValid())
      return;

    try {
      onMuActivityCreated(savedInstanceState);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuActivityCreated");
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    mu.log.info("onViewCreated");
    super.onViewCreated(view, savedInstanceState);
    if (isActivityFinishing() || handshakeStateInValid())
      return;

    try {
      onMuViewCreated(view, savedInstanceState);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuViewCreated");
    }
  }

  public void onMuActivityCreated(Bundle savedInstanceState) {
  }

  public void onMuViewCreated(View view, Bundle savedInstanceState) {
  }

  @Override
  public final void onStart() {
    mu.log.info("onStart");
    super.onStart();
    if (handshakeStateInValid())
      return;

    try {
      onMuStart();
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuStart");
    }
  }

  public void onMuStart() {
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    mu.log.info("onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    if (handshakeStateInValid())
      return;

    try {
      onMuActivityResult(requestCode, resultCode, data);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuActivityResult");
    }
  }

  public void onMuActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public final void onResume() {
    mu.log.info("onResume");
    // resumed is set before the handshake check, so events are delivered directly even when
    // onMuResume is skipped.
    resumed = true;
    super.onResume();

    if (handshakeStateInValid())
      return;

    try {
      onMuResume();

      // Queued events run after onMuResume, in arrival order. If a handler throws, the events
      // after it stay queued until the next resume.
      if (deferredEvents.size() > 0) {
        mu.log.trace("Delivering {} deferred events", deferredEvents.size());
        while (deferredEvents.size() > 0) {
          // Each event is removed before dispatch, so one whose handler throws is dropped, not
          // retried.
          Pair<String, Json> deferredInfo = (Pair<String, Json>) deferredEvents.remove(0);
          onMuEvent(deferredInfo.first, deferredInfo.second);
        }
      }

    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuResume");
    }
  }

  public void onMuResume() {
  }

  @Override
  public final void onPause() {
    mu.log.info("onPause");
    super.onPause();
    // Cleared before the handshake check, so events arriving from here on are deferred.
    resumed = false;
    if (handshakeStateInValid())
      return;

    try {
      onMuPause();
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuPause");
    }
  }

  public void onMuPause() {
  }

  @Override
  public final void onStop() {
    mu.log.info("onStop");
    super.onStop();
    if (handshakeStateInValid())
      return;
    try {
      onMuStop();
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuStop");
    }
  }

  public void onMuStop() {
  }

  @Override
  public final void onDestroyView() {
    mu.log.info("onDestroyView");
    super.onDestroyView();
    if (handshakeStateInValid())
      return;

    try {
      View view = getView();
      // Health is reported before onMuDestroyView runs. canReportHealth is false unless a subclass
      // opts in.
      if (canReportHealth() && view instanceof ViewGroup)
        mu.ui.analytics.logHealth(getAoiScreenName(), (ViewGroup) view);

      onMuDestroyView();
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuDestroyView");
    }
  }

  public void onMuDestroyView() {
  }

  @Override
  public final void onDestroy() {
    mu.log.info("onDestroy");
    super.onDestroy();
    if (handshakeStateInValid())
      return;

    try {
      onMuDestroy();

      // Events still queued at destroy are never delivered. Each id is traced as it is discarded.
      if (deferredEvents.size() > 0) {
        for(Object d : deferredEvents) {
          Pair<String, Json> deferredInfo = (Pair<String, Json>) d;
          mu.log.trace("Removing event from event list - {}", deferredInfo.first);
        }
        deferredEvents.clear();
      }
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuDestroy");
    }
  }

  public void onMuDestroy() {
  }

  @Override
  public final void onDetach() {
    mu.log.info("onDetach");
    super.onDetach();
    // The activity reference is cleared whether or not the handshake is done.
    activity = null;
    if (handshakeStateInValid())
      return;

    try {
      onMuDetach();
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuDetach");
    }
  }

  public void onMuDetach() {
  }

  protected final void onResponse(int asyncId, ResponseCode responseCode, Json bundle) {
    mu.log.info("onResponse {} {}", this, getActivity());
    // Responses are dropped once the activity is gone or finishing. No handshake check applies
    // here.
    if (isActivityFinishing())
      return;
    try {
      onMuResponse(asyncId, responseCode, bundle, false);
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuResponse");
    }
  }

  protected void onMuResponse(int asyncId, ResponseCode responseCode, Json json, boolean isDialog) {
    // Default handler: a non-success code only warns and shows a debug toast. A success that
    // reaches here means the subclass did not handle this asyncId.
    if (responseCode != ResponseCode._SUCCESS_) {
      mu.log.warn("onResponse {} {} {}", asyncId, responseCode, json);
      mu.screen.showToastIfDebug(this.getClass().getName() + " response code: " + responseCode);
    } else {
      mu.log.error("Missing Response handle for asyncId - {}, response - {}", asyncId, json);
    }
  }

  protected final void onEvent(String eventId, Json json) {
    mu.log.info("onEvent");

    if (isActivityFinishing())
      return;

    try {
      // An event arriving between onPause and the next onResume waits in the queue and is replayed
      // after onMuResume.
      if (!resumed) {
        mu.log.trace("Adding event to deferred event list - {}", eventId);
        deferredEvents.add(Pair.create(eventId, json));
      } else {
        onMuEvent(eventId, json);
      }
    } catch (Exception e) {
      mu.screen.logUiException(e, "onMuEvent");
    }
  }

  protected void onMuEvent(String eventId, Json json) {
    mu.log.error("Missing event handle for EventId - {}, Event - {}", eventId, json);
  }


  protected boolean handshakeStateInValid() {
    return !mu.ui.isHandshakeConfigDone();
  }

  protected boolean isActivityFinishing() {
    // Treats a detached fragment, where getActivity() is null, the same as a finishing host.
    return getActivity() == null || getActivity().isFinishing();
  }

  public Bundle getAoiScreenInitState() {
    return null;
  }

  public Bundle getAoiScreenExitState() {
    return null;
  }

  public abstract String getAoiScreenName();

  public void logAction(String action, Bundle bundle) {
    // The action is logged through the host activity, with this fragment's screen name as the
    // source.
    activity.logAction(getAoiScreenName(), action, bundle);
  }

  public void logAction(String action) {
    logAction(action, null);
  }

  /**
   * Override to return true to report view health when the view is destroyed.
   */
  protected boolean canReportHealth() {
    return false;
  }
}
