/*
 * Builds and fires Android intents for screen changes from activities and services, tagging most
 * of them with an "inv_mode" extra (the caller's screen name or a given mode) and an "inv_time"
 * extra from logger.date.getTime(). The Class and Bundle overloads wrap their arguments in an
 * Intent and pass it to the Intent overloads, which add the extras and start the activity. The
 * restart and error paths also finish the calling activity. The landing and error paths clear the
 * task first.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.screen.error.ErrorActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;

public final class AppNavigator {

    private static final MuEnvironment logger = MuEnvironment.get("Navigator");
    private static AppNavigator instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AppNavigator getDefault(MuEnvironment logger) {
        if (instance == null)
            instance = new AppNavigator();
        return instance;
    }

    /**
     * Variant for a plain Activity. The caller passes the mode string because a plain Activity has
     * no getAoiScreenName.
     */
    public void invokeActivityFromBase(Activity baseActivity, String contextMode, Intent intent) {
        intent.putExtra("inv_mode", contextMode);
        intent.putExtra("inv_time", logger.date.getTime());
        baseActivity.startActivity(intent);
    }

    public void invokeActivity(BasicBaseActivity baseActivity, Class className) {
        Intent landingIntent = new Intent(baseActivity, className);
        invokeActivity(baseActivity, landingIntent);
    }

    /**
     * The bundle is merged into the intent before the intent is passed on, so the inv_mode and
     * inv_time extras added later replace any bundle entries with the same keys.
     */
    public void invokeActivity(BasicBaseActivity baseActivity, Class className, Bundle data) {
        Intent intent = new Intent(baseActivity, className);
        intent.putExtras(data);
        invokeActivity(baseActivity, intent);
    }

    public void invokeActivity(BasicBaseActivity baseActivity, Intent targetIntent) {
        // The caller's screen name becomes inv_mode, which lets the target know which screen
        // opened it.
        String contextMode = baseActivity.getAoiScreenName();
        targetIntent.putExtra("inv_mode", contextMode);
        targetIntent.putExtra("inv_time", logger.date.getTime());
        baseActivity.startActivity(targetIntent);
    }

    public void invokeActivity(Service baseService, String contextMode, Class className, Bundle data) {
        Intent intent = new Intent(baseService, className);
        intent.putExtras(data);

        invokeActivity(baseService, contextMode, intent);
    }

    public void invokeActivity(Service baseService, String contextMode, Intent targetIntent) {
        targetIntent.putExtra("inv_mode", contextMode);
        targetIntent.putExtra("inv_time", logger.date.getTime());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Service
        // context; without it startActivity throws.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        baseService.startActivity(targetIntent);
    }

    public void restartAppUi(BasicBaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, LandingActivity.class);
        intent.putExtra("inv_mode", baseActivity.getAoiScreenName());
        intent.putExtra("inv_time", logger.date.getTime());

        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so LandingActivity
        // becomes the only screen. CLEAR_TASK has no effect without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        baseActivity.startActivity(intent);
        baseActivity.finish();
    }

    /**
     * Relaunches the caller's own class and finishes the old instance. Unlike the invoke methods,
     * it adds no inv_mode or inv_time extras.
     */
    public void restartActivity(BasicBaseActivity baseActivity, Bundle data, boolean isAnimation) {
        Intent intent = new Intent(baseActivity, baseActivity.getClass());
        if (!isAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // When animation is off, transitions are set to zero both before and after
            // startActivity and finish, which covers both the opening and the closing transition.
            baseActivity.overridePendingTransition(0, 0);
        }
        // A null or empty bundle is skipped, so the relaunched activity then receives no extras.
        if (data != null && !data.isEmpty())
            intent.putExtras(data);
        baseActivity.startActivity(intent);
        baseActivity.finish();

        if (!isAnimation)
            baseActivity.overridePendingTransition(0, 0);
    }

    public void startErrorActivity(BasicBaseActivity baseActivity, ResponseCode responseCode) {
        // Only failure codes are accepted: null or _SUCCESS_ trips the assertion. The mapped
        // error-dialog type and the code's name are sent as the two bundle entries.
        logger.asserT(responseCode != null && responseCode != ResponseCode._SUCCESS_, "Illegal Argument for Error Activity");
        Bundle data = new Bundle();
        data.putSerializable("error_message", AppErrorType.getErrorDialog(responseCode));
        data.putSerializable("server_reason", responseCode.name());
        launchErrorActivity(baseActivity, data);
    }

    public void startErrorActivity(BasicBaseActivity baseActivity,
                                   AppErrorType errorType, String errorField) {
        // Requires a non-null type and a non-blank field name. The field name goes under the same
        // server_reason key that the response-code path uses for code names.
        logger.asserT(errorType != null && logger.string.isNotBlank(errorField), "Illegal Argument");
        Bundle data = new Bundle();
        data.putSerializable("error_message", errorType);
        data.putSerializable("server_reason", errorField);
        launchErrorActivity(baseActivity, data);
    }

    private void launchErrorActivity(BasicBaseActivity baseActivity, Bundle data) {
        Intent intent = new Intent(baseActivity, ErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The data is added before inv_mode and inv_time, so those two keys always end up with the
        // navigator's values. The clear-task flags plus finish leave ErrorActivity as the only
        // screen.
        intent.putExtras(data);
        intent.putExtra("inv_mode", baseActivity.getAoiScreenName());
        intent.putExtra("inv_time", logger.date.getTime());
        baseActivity.startActivity(intent);
        baseActivity.finish();
    }
}
