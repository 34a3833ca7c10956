package in.zalridor.bi.app;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import in.zalridor.bi.core.receiver.EventReceiver;

/**
 * Scheduled by AdManager.resetApp: wakes the app after a reset with the same scheduled-task
 * broadcast that the pre-Lollipop alarm sends to EventReceiver.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WakeJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        sendBroadcast(new Intent("action_scheduled_task", null, this, EventReceiver.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
