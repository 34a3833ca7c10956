/*
 * Routes the support-library DialogFragment lifecycle callbacks it overrides through final
 * wrappers that log the callback, call the superclass, and then run the matching overridable onMu
 * hook, unless mu.ui reports the handshake config not done or, for dialog and view creation, the
 * activity is gone or finishing. Any exception from a hook goes to handleException, which logs it
 * through mu.screen and dismisses the dialog. The resumed flag, set in onResume and cleared in
 * onPause, decides whether onEvent delivers an event at once or queues it in deferredEvents for
 * the next onResume; onDestroyView drops that queue. The default onMuStart sizes the window from
 * dialogDimension, and onResponse ignores responses unless the dialog is resumed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
    This class is a wrapper over the Android DialogFragment class. The functions in this class wrap
    the Mu specific code around the respective Fragment life cycle functions. Every hook of this
    class is named after the original function with "Mu" added (eg onMuCreate).

    Screen events received while the dialog is not resumed are deferred and delivered in onResume.
    Exceptions raised from a hook are logged and the dialog is dismissed.
 */
public abstract class MuDialogFragment extends DialogFragment {

    /**
     * Values dialogDimension may return; onMuStart reads them to size the window, and DEFAULT
     * matches none of its branches, so the window size is left as it is.
     */
    protected final static int DEFAULT = 0;
    protected final static int FULL_SCREEN = 1;
    protected final static int PARTIAL_SCREEN = 2;
    protected final static int CENTER_SCREEN = 3;

    /**
     * Taken once from the subclass's getMu in the constructor and used for logging, screen helpers
     * and the handshake check in most methods.
     */
    private MuEnvironment mu;
    private boolean resumed; // set in onResume, cleared in onPause
    /**
     * True only while onAttach(Context) runs super.onAttach(context) on M and above;
     * onAttach(Activity) reads it to skip the hook during that nested call.
     */
    private boolean attachingWithContext;

    /**
     * Pair(eventId, eventData) entries queued by onEvent while not resumed, kept in arrival order;
     * emptied after delivery in onResume or in onDestroyView.
     */
    private List deferredEvents = new ArrayList();

    public MuDialogFragment() {
        mu =getMu();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Context context) {
        mu.log.info("onAttach");
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here, before any hook runs.
        Activity activity = (Activity) context;
        // On M and above the superclass onAttach(Context) calls onAttach(Activity) in turn, so the
        // flag is raised around that call to keep the hook from running there; the finally clears
        // it even if super throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            attachingWithContext = true;
            try {
                super.onAttach(context);
            } finally {
                attachingWithContext = false;
            }
        } else {
            super.onAttach(activity);
        }
        // Hooks are skipped until the handshake config is done; the superclass call above has
        // already run, so the framework lifecycle still advances.
        if(handshakeStateInValid()) return;
        try {
            onMuAttach(activity);
        } catch (Exception e) {
            handleException(e, "onMuAttach");
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        mu.log.info("onAttach");
        super.onAttach(activity);
        // Returns without the hook during the nested call from onAttach(Context), which runs the
        // hook itself once super returns.
        if(attachingWithContext || handshakeStateInValid()) return;
        try {
            onMuAttach(activity);
        } catch (Exception e) {
            handleException(e, "onMuAttach");
        }
    }

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        mu.log.info("onCreate");
        super.onCreate(savedInstanceState);
        if(handshakeStateInValid()) return;
        try {
            onMuCreate(savedInstanceState);
        } catch (Exception e) {
            handleException(e, "onMuCreate");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        mu.log.info("onCreateDialog");
        // Returning null leaves the fragment without a dialog; onActivityCreated then turns
        // showsDialog off for that case.
        if(isActivityFinishing() || handshakeStateInValid()) return null;
        Dialog dialog =super.onCreateDialog(savedInstanceState);
        try {
            // The hook receives the superclass dialog and may replace it; if it throws, the
            // superclass dialog is still returned while handleException dismisses.
            dialog =onMuCreateDialog(dialog, savedInstanceState);
        } catch (Exception e) {
            handleException(e, "onMuCreateDialog");
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mu.log.info("onCreateView");
        if(isActivityFinishing() || handshakeStateInValid()) return null;
        // The superclass view is kept only as the result when the hook throws; otherwise the
        // hook's view, null by default, is returned.
        View view =super.onCreateView(inflater, container, savedInstanceState);
        try {
            view =onMuCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            handleException(e, "onMuCreateView");
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        mu.log.info("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if(isActivityFinishing() || handshakeStateInValid()) return;
        try {
            onMuViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            handleException(e, "onMuViewCreated");
        }
    }

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        mu.log.info("onActivityCreated : {}",getAoiScreenName());
        try {
            // A null dialog means onCreateDialog returned null; turning showsDialog off makes the
            // superclass treat this as a plain fragment instead of putting its view into a dialog
            // that does not exist.
            if (getDialog() == null){
                setShowsDialog(false);
            }
            super.onActivityCreated(savedInstanceState);
            if(isActivityFinishing() || handshakeStateInValid()) return;
            onMuActivityCreated(savedInstanceState);
        } catch (Exception e) {
            // The screen name is appended so the logged failure shows which dialog it came from.
            handleException(e, "onMuActivityCreated"+getAoiScreenName());
        }
    }

    @Override
    final public void onStart() {
        mu.log.info("onStart");
        super.onStart();
        if(handshakeStateInValid()) return;
        try {
            // The show is logged through the host only after onMuStart returns; if onMuStart
            // throws no show is logged, and a host that is not a BasicBaseActivity throws
            // ClassCastException, which handleException catches before dismissing.
            onMuStart();
            ((BasicBaseActivity)getActivity()).logDialogShow(getAoiScreenName(), getAoiScreenInitState());
        } catch (Exception e) {
            handleException(e, "onMuStart");
        }
    }

    @Override
    final public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mu.log.info("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(handshakeStateInValid()) return;
        try {
            onMuActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            handleException(e, "onMuActivityResult");
        }
    }

    @Override
    final public void onResume() {
        mu.log.info("onResume");
        super.onResume();
        // Set after super.onResume and before the handshake check, so events arriving from here on
        // are delivered directly even while the hooks are skipped.
        resumed =true;
        if(handshakeStateInValid()) return;
        try {
            onMuResume();
            if(deferredEvents.size() > 0) {
                mu.log.trace("Delivering {} deferred events", deferredEvents.size());
                // Entries are delivered in arrival order and removed only by the clear below,
                // after every handler has returned; if one throws, the whole queue, delivered
                // entries included, stays in the list while handleException dismisses.
                for (Iterator iterator = deferredEvents.iterator(); iterator.hasNext();) {
                    Pair event = (Pair)iterator.next();
                    onMuEvent((String)event.first, (Json)event.second);
                }
                deferredEvents.clear();
            }
        } catch (Exception e) {
            handleException(e, "onMuResume");
        }
    }

    @Override
    final public void onPause() {
        mu.log.info("onPause");
        super.onPause();
        // Cleared before any hook runs.
        resumed =false;
        if(handshakeStateInValid()) return;
        try {
            onMuPause();
        } catch (Exception e) {
            handleException(e, "onMuPause");
        }
    }

    @Override
    final public void onStop() {
        mu.log.info("onStop");
        super.onStop();
        if(handshakeStateInValid()) return;
        try {
            onMuStop();
        } catch (Exception e) {
            handleException(e, "onMuStop");
        }
    }

    @Override
    final public void onDestroyView() {
        mu.log.info("onDestroyView");
        super.onDestroyView();
        if(handshakeStateInValid()) return;
        try {
            onMuDestroyView();
            // Queued events are dropped once the view is gone; this runs only when the handshake
            // is done and onMuDestroyView returns normally.
            if(deferredEvents.size() > 0) {
                deferredEvents.clear();
            }
        } catch (Exception e) {
            handleException(e, "onMuDestroyView");
        }
    }

    @Override
    final public void onDestroy() {
        mu.log.info("onDestroy");
        super.onDestroy();
        if(handshakeStateInValid()) return;
        try {
            onMuDestroy();
        } catch (Exception e) {
            handleException(e, "onMuDestroy");
        }
    }

    @Override
    final public void onDetach() {
        mu.log.info("onDetach");
        super.onDetach();
        if(handshakeStateInValid()) return;
        try {
            onMuDetach();
        } catch (Exception e) {
            handleException(e, "onMuDetach");
        }
    }

    @Override
    final public void onCancel(DialogInterface dialog) {
        mu.log.info("onCancel");
        super.onCancel(dialog);
        if(handshakeStateInValid()) return;
        try {
            onMuCancel(dialog);
        } catch (Exception e) {
            handleException(e, "onMuCancel");
        }
    }

    @Override
    final public void onDismiss(DialogInterface dialog) {
        mu.log.info("onDismiss");
        super.onDismiss(dialog);
        if(handshakeStateInValid()) return;
        try {
            onMuDismiss(dialog);
        } catch (Exception e) {
            handleException(e, "onMuDismiss");
        }
    }



    protected final void onResponse(final int asyncId, final ResponseCode code, final Json payload) {
        // Responses are dropped, not queued, unless the dialog is resumed and its activity is
        // alive; the true flag tells onMuResponse the receiver is a dialog.
        if(isActivityFinishing() || !resumed) return;
        try {
            onMuResponse(asyncId, code, payload, true);
        } catch (Exception e) {
            handleException(e, "onMuResponse");
        }
    }

    protected final void onEvent(String eventId, Json eventData) {
        mu.log.info("onEvent");
        // A missing or finishing activity drops the event entirely; otherwise it is delivered now
        // when resumed or queued for onResume.
        if(isActivityFinishing()) return;
        try {
            if(resumed) {
                onMuEvent(eventId, eventData);
            } else {
                mu.log.trace("Adding event to deferred event list - {}", eventId);
                deferredEvents.add(Pair.create(eventId, eventData));
            }
        } catch (Exception e) {
            handleException(e, "onMuEvent");
        }
    }


    /*
        The following Mu* methods can be overridden by subclasses.
     */

    public void onMuAttach(Activity activity) {}

    public void onMuCreate(Bundle savedInstanceState) {}

    /**
     * Default setup removes the title bar and makes the window background transparent;
     * requestWindowFeature has to run before the dialog's content is set, which holds for the
     * freshly created dialog passed in here.
     */
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {

        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    /**
     * Returns null by default, so a subclass that does not override this supplies no content view.
     */
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    public void onMuViewCreated(View view, Bundle savedInstanceState) {}

    public void onMuActivityCreated(Bundle savedInstanceState) {}

    /**
     * Writes dialogDimension into the window attributes: for example PARTIAL_SCREEN (2) passes 80
     * with the screen height and 90 with the screen width to mu.screen.calculate, while
     * FULL_SCREEN takes the screen height and width as they are.
     */
    public void onMuStart() {
        Dialog dialog = getDialog();
        // No dialog exists when onCreateDialog returned null and showsDialog was turned off, so
        // there is no window to size.
        if (dialog == null)
            return;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        if (dialogDimension() == CENTER_SCREEN) {
            params.height = mu.screen.calculate(70, mu.screen.getScreenHeight(getActivity()));
            params.width = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        } else if(dialogDimension() == PARTIAL_SCREEN) {
            params.height = mu.screen.calculate(80, mu.screen.getScreenHeight(getActivity()));
            params.width = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
        } else if(dialogDimension() == FULL_SCREEN) {
            params.height = mu.screen.getScreenHeight(getActivity());
            params.width = mu.screen.getScreenWidth(getActivity());
        }

        dialog.getWindow().setAttributes(params);
    }

    public void onMuActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onMuResume() {}

    public void onMuPause() {}

    public void onMuStop() {}

    public void onMuDestroyView() {}

    public void onMuDestroy() {}

    public void onMuDetach() {}

    public void onMuCancel(DialogInterface dialog) {}

    public void onMuDismiss(DialogInterface dialog) {}

    /**
     * Default handling: any code other than _SUCCESS_ is logged, shown as a toast only in debug
     * builds and dismisses the dialog; a success does nothing here, so subclasses handle
     * successful payloads themselves.
     */
    protected void onMuResponse(int asyncId, ResponseCode code, Json payload, boolean isDialog) {
        if(!code.equals(ResponseCode._SUCCESS_)) {
            mu.log.warn("onResponse {} {} {}", asyncId, code, payload);
            mu.screen.showToastIfDebug(getClass().getName() + " response code: " + code);
            dismiss();
        }
    }

    /**
     * Shared failure path of every wrapper: the exception is logged with the hook name, then the
     * dialog is dismissed so it does not stay on screen after a failed hook.
     */
    private void handleException(Exception e, String fnName) {
        mu.screen.logUiException(e, fnName);
        dismiss();
    }

    /**
     * Fallback for events a subclass does not handle, for direct and deferred delivery alike: logs
     * an error and does nothing else.
     */
    protected void onMuEvent(String eventId, Json eventData) {
        mu.log.error("Missing event handle for EventId - {}, Event - {}", eventId, eventData);
    }

    /**
     * Called from the constructor, so it runs before the subclass's own field initializers and
     * constructor body.
     */
    abstract public MuEnvironment getMu();

    /**
     * Used in logs and passed to the host activity when onStart logs the show.
     */
    abstract public String getAoiScreenName();

    /**
     * True until mu.ui reports the handshake config done; while true, every onMu lifecycle hook is
     * skipped.
     */
    protected boolean handshakeStateInValid() {
        return !mu.ui.isHandshakeConfigDone();
    }

    /*
          Checks if Activity using Fragment is in finishing phase.
     */
    protected boolean isActivityFinishing() {
        // A null activity means the fragment is detached; both cases count as finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    /*
            Logs the action through the hosting activity's logAction method.
         */
    public void logAction(String action, Bundle bundle) {
        ((BasicBaseActivity) getActivity()).logAction(getAoiScreenName(), action, bundle);
    }

    /**
     * Logs the action with a null bundle.
     */
    public void logAction(String action) {
        logAction(action,null);
    }

    /**
     * DEFAULT leaves the window size untouched in onMuStart; subclasses override this to return
     * one of the size constants.
     */
    public int dialogDimension() {
        return DEFAULT;
    }

    /**
     * Null by default; sent with the screen name when onStart logs the show.
     */
    public Bundle getAoiScreenInitState() {
        return null;
    }
}
