package de.calbezo.core.api.push;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's job scheduler keeps the scheduled job but drops the work enqueued with it; this one
 * also keeps the work, so a test can hand it to the job's service as the platform would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class PlatformJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final List<Intent> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work.getIntent());
        return super.enqueue(job, work);
    }
}
