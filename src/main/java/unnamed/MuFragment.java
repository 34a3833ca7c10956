/*
 * Wraps the framework Fragment lifecycle callbacks it overrides the same way: log the callback,
 * call the superclass, then run the matching onMu hook unless mu.ui reports the handshake config
 * not done or, for view creation, the activity is gone or finishing. Exceptions from a hook are
 * only logged through mu.screen; the fragment stays in place. The resumed flag decides whether
 * onEvent delivers an event at once or queues it in deferredEvents, which onResume drains and
 * onDestroy discards. onResponse passes responses to onMuResponse while the activity is alive,
 * whether resumed or not.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
    This class is a wrapper over the Android Fragment class. The functions in this class wrap the
    Mu specific code around the respective Fragment life cycle functions. Every hook of this class
    is named after the original function with "Mu" added (eg onMuCreate).

    Screen events received while the fragment is not resumed are deferred and delivered in
    onResume.
 */
public abstract class MuFragment extends Fragment {

    /**
     * Taken once from getMu in the constructor, before the subclass's field initializers run.
     */
    private MuEnvironment mu;
    private boolean resumed; // set in onResume, cleared in onPause

    /**
     * Pair(eventId, eventData) entries held while not resumed, in arrival order; drained in
     * onResume and dropped in onDestroy.
     */
    private List deferredEvents = new ArrayList();

    public MuFragment() {
        mu =getMu();
    }


    /**
     * Not final, unlike most callbacks here, so subclasses may override attach; the cast below
     * requires an Activity host.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        mu.log.info("onAttach");
        Activity activity = (Activity) context;
        // Below M the framework Fragment has no onAttach(Context), so the Activity overload is
        // called instead.
        // On M and above the superclass calls onAttach(Activity), which runs the Mu hook.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onAttach(context);
            return;
        } else {
            super.onAttach(activity);
        }
        if(handshakeStateInValid()) return;
        try {
            onMuAttach(activity);
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuAttach");
        }
    }

    /**
     * Runs the hook for the Activity-based attach, including the call the superclass makes from
     * onAttach(Context) on M and above.
     */
    @Override
    public void onAttach(Activity activity) {
        mu.log.info("onAttach");
        super.onAttach(activity);
        if(handshakeStateInValid()) return;
        try {
            onMuAttach(activity);
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuAttach");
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
            mu.screen.logUiException(e, "onMuCreate");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mu.log.info("onCreateView");
        // Returning null gives the fragment no view, and the hook is not called.
        if(isActivityFinishing() || handshakeStateInValid()) return null;
        View view =super.onCreateView(inflater, container, savedInstanceState);
        try {
            // If the hook throws, the superclass view is returned after the exception is logged.
            view =onMuCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuCreateView");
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
            mu.screen.logUiException(e, "onMuViewCreated");
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        mu.log.info("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The superclass call above runs in every case; only the hook is gated.
        if(isActivityFinishing() || handshakeStateInValid()) return;
        try{
            onMuActivityCreated(savedInstanceState);
        }catch (Exception e){
            mu.screen.logUiException(e, "onMuActivityCreated");
        }

    }

    @Override
    final public void onStart() {
        mu.log.info("onStart");
        super.onStart();
        if(handshakeStateInValid()) return;
        try {
            // The show is logged through the host only if onMuStart returned; a host that is not a
            // BasicBaseActivity throws ClassCastException, which is logged as an onMuStart
            // failure.
            onMuStart();
            ((BasicBaseActivity)getActivity()).logFragmentShow(getAoiScreenName());
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuStart");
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
            mu.screen.logUiException(e, "onMuActivityResult");
        }
    }

    @Override
    final public void onResume() {
        mu.log.info("onResume");
        // Set before super.onResume, unlike the dialog wrapper, so an event posted while the
        // superclass resumes is delivered directly.
        resumed =true;
        super.onResume();
        if(handshakeStateInValid()) return;
        try {
            onMuResume();
            // Deferred events follow onMuResume in arrival order. If a handler throws, the events
            // not yet delivered stay queued for the next resume.
            if(deferredEvents.size() > 0) {
                mu.log.trace("Delivering {} deferred events", deferredEvents.size());
                for (Iterator iterator = deferredEvents.iterator(); iterator.hasNext();) {
                    Pair event = (Pair)iterator.next();
                    // Removing the entry before delivery means a handler that throws has already
                    // lost its own event, so that event is not delivered again on the next resume.
                    iterator.remove();
                    onMuEvent((String)event.first, (Json)event.second);
                }
                deferredEvents.clear();
            }
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuResume");
        }
    }

    @Override
    final public void onPause() {
        mu.log.info("onPause");
        super.onPause();
        // Cleared before the handshake check, so events arriving from here on are deferred.
        resumed =false;
        if(handshakeStateInValid()) return;
        try {
            onMuPause();
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuPause");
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
            mu.screen.logUiException(e, "onMuStop");
        }
    }

    @Override
    final public void onDestroyView() {
        mu.log.info("onDestroyView");
        super.onDestroyView();
        if(handshakeStateInValid()) return;
        try {
            onMuDestroyView();
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuDestroyView");
        }
    }

    @Override
    final public void onDestroy() {
        mu.log.info("onDestroy");
        super.onDestroy();
        if(handshakeStateInValid()) return;
        try {
            onMuDestroy();
            // Each discarded event id is traced before the queue is cleared; none of this runs if
            // onMuDestroy throws or the handshake is not done.
            if(deferredEvents.size() > 0) {
                for (Iterator iterator = deferredEvents.iterator(); iterator.hasNext();) {
                    Pair event = (Pair)iterator.next();
                    mu.log.trace("Removing event from event list - {}", event.first);
                }
                deferredEvents.clear();
            }
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuDestroy");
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
            mu.screen.logUiException(e, "onMuDetach");
        }
    }

    /**
     * Unlike the dialog wrapper, responses are not gated on resumed; false tells onMuResponse the
     * receiver is not a dialog.
     */
    protected final void onResponse(final int asyncId, final ResponseCode code, final Json payload) {
        mu.log.info("onResponse");
        if(isActivityFinishing()) return;
        try {
            onMuResponse(asyncId, code, payload, false);
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuResponse");
        }
    }

    protected final void onEvent(String eventId, Json eventData) {
        mu.log.info("onEvent");
        // A missing or finishing activity drops the event; otherwise it is delivered now when
        // resumed or queued for onResume.
        if(isActivityFinishing()) return;
        try {
            if(resumed) {
                onMuEvent(eventId, eventData);
            } else {
                // Queued events are logged at warn level here, not trace.
                mu.log.warn("Adding event to deferred event list - {}", eventId);
                deferredEvents.add(Pair.create(eventId, eventData));
            }
        } catch (Exception e) {
            mu.screen.logUiException(e, "onMuEvent");
        }
    }

    /*
        The following Mu* methods can be overridden by subclasses. An unhandled error response
        shows a toast with the respective response code in debug builds.
     */

    public void onMuAttach(Activity activity) {}

    public void onMuCreate(Bundle savedInstanceState) {}

    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }


    public void onMuViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onMuStart() {
    }

    public void onMuActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onMuResume() {
    }

    public void onMuPause() {
    }

    public void onMuActivityCreated(Bundle savedInstanceState){}

    public void onMuStop() {
    }

    public void onMuDestroyView() {
    }

    public void onMuDestroy() {
    }

    public void onMuDetach() {
    }

    /**
     * A success that reaches this default is logged as an error for a missing handler, so
     * subclasses that expect successful responses override this; no response code removes the
     * fragment.
     */
    protected void onMuResponse(int asyncId, ResponseCode code, Json payload, boolean isDialog) {
        if(code != ResponseCode._SUCCESS_) {
            mu.log.warn("onResponse {} {} {}", asyncId, code, payload);
            mu.screen.showToastIfDebug(getClass().getName() + " response code: " + code);
        } else {
            mu.log.error("Missing Response handle for asyncId - {}, response - {}", asyncId, payload);
        }
    }

    /**
     * Fallback for events a subclass does not handle, for direct and deferred delivery alike: logs
     * an error only.
     */
    protected void onMuEvent(String eventId, Json eventData) {
        mu.log.error("Missing event handle for EventId - {}, Event - {}", eventId, eventData);
    }

    /**
     * Called from the constructor, so it runs before the subclass's own field initializers and
     * constructor body.
     */
    abstract public MuEnvironment getMu();

    abstract public String getAoiScreenName();


    /**
     * While this returns true every onMu lifecycle hook is skipped, though the superclass
     * callbacks still run.
     */
    protected boolean handshakeStateInValid(){
        return !(mu.ui.isHandshakeConfigDone());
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
}
