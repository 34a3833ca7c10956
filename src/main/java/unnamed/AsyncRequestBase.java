/*
 * Drives a two-step asynchronous request and reports its progress to a set of subscriber async
 * ids. A start records the caller's id, stamps the start time, pings the 0–20 band and sends the
 * request. The first response supplies a follow-up id and pings 20–50. The second pings 50–70 and
 * queues a ResponseTask, whose post-init work queues a WorkerStartTask, and the suggestion worker
 * carries progress on from 70. Any final notification clears the subscribers and the in-progress
 * stamp.
 */
package unnamed;

import android.os.SystemClock;

import in.zalridor.mu.ds.Json;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Base class to send an async request and report its progress to the
 * subscribed async ids
 */

abstract class AsyncRequestBase {

    /**
     * Context used to send the requests and notify the subscribers
     */
    MuEnvironment context;

    /** Request type sent to the server */
    private String requestType;

    /** Async ids of the subscribers waiting for this request */
    private Collection subscribers;

    SuggestionInitWorker suggestionWorker;

    /** Time when we have started the request */
    private long lastStartTime;

    private int requestId;

    /**
     * Follow-up id taken from the first response's requestId field, or -1 if that field is
     * missing; responses carrying it are the second step.
     */
    private int subRequestId = 0;

    AsyncRequestBase(MuEnvironment context, String requestType) {

        this.context = context;
        this.requestType = requestType;
        this.subscribers = new HashSet();
    }

    /**
     * Override this to put appropriate request data going to server
     */
    abstract Json buildRequest(Json input);

    /**
     * The id is added before the in-progress check, so a caller arriving mid-request joins it and
     * gets its later notifications instead of starting another one; the set drops duplicate ids.
     */
    final void startRequest(Integer asyncId, Json input) {

        if (asyncId != null)
            subscribers.add(asyncId);

        if (this.isInProgress()) {
            context.log.info("Already in progress adding:{} to subscribers", asyncId);
            return;
        }

        // Mark us being started
        markInProgress(true);
        notifySubscribers(ResponseCode._SUCCESS_, false, null, 0, 20);

        Json request = buildRequest(input);

        // Now send online request
        requestId = context.beam.sendOnlineRequest(this, requestType, request);
    }

    /**
     * Same subscription and in-progress guard as startRequest, but it goes straight to the
     * suggestion worker without sending a server request.
     */
    final void startSuggestionInit(Integer asyncId, Json input) {

        if (asyncId != null)
            subscribers.add(asyncId);

        if (this.isInProgress()) {
            context.log.info("Already in progress adding:{} to subscribers", asyncId);
            return;
        }

        // Mark us being started
        markInProgress(true);
        notifySubscribers(ResponseCode._SUCCESS_, false, null, 0, 20);

        suggestionWorker = new SuggestionInitWorker(this);
        suggestionWorker.start();
    }

    /**
     * A failure of either step ends the request with a final notification, the second step going
     * through the overridable onFailure; an id matching neither step throws ResponseBugException.
     */
    final void onResponse(int asycnId, ResponseCode code, Json json) {

        context.log.trace("In onResponse, asyncId:{}, code:{} and resp:{}", asycnId, code, json);

        if (code != ResponseCode._SUCCESS_) {
            if (asycnId == requestId) {
                context.log.warn("request failed asyncId:{}, code:{}", asycnId, code);
                notifySubscribers(code, true, null, null, null);
            } else if (asycnId == subRequestId) {
                onFailure(code, json);
            } else
                throw new ResponseBugException("Called for unregistered asyncId:" + asycnId);
            return;
        }

        if (requestId == asycnId) {

            subRequestId = json.optInt("requestId", -1);
            notifySubscribers(ResponseCode._SUCCESS_, false, null, 20, 50);

        } else if (subRequestId == asycnId) {
            notifySubscribers(ResponseCode._SUCCESS_, false, null, 50, 70);
            ResponseTask responseTask = new ResponseTask(this, code, json);
            context.todo.add(context, responseTask);

        } else
            throw new ResponseBugException("Called for unregistered asyncId:" + asycnId);
    }

    /**
     * Sets the deviceInfo init state to postInitReq, hands the response to context.ad.init tagged
     * with a class and method name, starts an InstallReferrerTask and queues the suggestion worker
     * start.
     */
    void runDeviceInfoPostInit(ResponseCode responseCode, Json json) {

        context.app.setInitState("deviceInfo", "postInitReq");

        Json gcPostInitData = new Json();
        gcPostInitData.put("className", "DeviceInfoWorker");
        gcPostInitData.put("methodName", "onServerSuccess");
        gcPostInitData.put("extraInfo", json);
        context.ad.init(gcPostInitData);

        InstallReferrerTask install = new InstallReferrerTask(this);
        install.execute();

        // Start the worker
        WorkerStartTask workerTask = new WorkerStartTask(this);
        context.todo.add(context, workerTask);
    }

    void onFailure(ResponseCode code, Json errorData) {
        context.log.warn("request failed asyncId:{}, code:{}", requestId, code);
        notifySubscribers(code, true, null, null, null);
    }

    /**
     * With final_, every subscriber gets done and is removed, then the stamp is cleared so the
     * next start sends a fresh request; otherwise each subscriber gets a ping and stays
     * subscribed.
     */
    final void notifySubscribers(ResponseCode code, boolean final_, AppErrorType errorType,
                                 Integer progressPercent, Integer progressPercentMax) {
        Json json = new Json();

        json.put("appError", errorType);
        json.put("progressPercent", progressPercent);
        json.put("progressPercentMax", progressPercentMax);

        Iterator itr = subscribers.iterator();

        while (itr.hasNext()) {
            int id = (Integer) itr.next();
            if (final_) {
                context.asyncBus.done(context, id, code, json);
                itr.remove();
            } else
                context.asyncBus.ping(context, id, code, json);
        }

        if (final_)
            markInProgress(false);
    }

    /**
     * A start counts as running for 120000 ms. Started at 10000, a check at 100000 gives 90000 and
     * returns true; one at 140000 gives 130000 and returns false, so a stalled request stops
     * blocking new starts.
     */
    private boolean isInProgress() {
        long currentTime = SystemClock.elapsedRealtime();
        return (currentTime - lastStartTime) < 120000L;
    }

    private void markInProgress(boolean start) {
        lastStartTime = start ? SystemClock.elapsedRealtime() : 0;
    }

}
