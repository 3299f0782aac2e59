/*
 * Sets up process-wide services and offers shared helpers. The constructor records the single
 * instance in a static field so static helpers and other classes can reach the application
 * context. onCreate then builds the background job queue, starts Branch, sets the upload service
 * namespace, and initialises ApiClient. showToast posts to the main looper so it may be called
 * from any thread. createOutputFile builds a timestamped path for a new image or video in the
 * external cache directory.
 */
package quamevik.com.workbox;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import io.branch.referral.Branch;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.gotev.uploadservice.Logger;
import net.gotev.uploadservice.UploadService;

public class WorkboxApplication extends Application {
    private JobManager jobManager;

    private static WorkboxApplication instance;
    private static String TAG = WorkboxApplication.class.getSimpleName();

    public enum MediaType {
        TYPE_IMAGE,
        TYPE_VIDEO
    }

    public WorkboxApplication() {
        super();
        // Assigned in the constructor rather than in onCreate, so getInstance is already non-null
        // when the process's other components are created.
        instance = this;
    }

    public static WorkboxApplication getInstance() {
        return instance;
    }

    /**
     * Toast.makeText needs a thread with a Looper, so the toast is shown from the main thread and
     * may be asked for from any thread.
     */
    public static void showToast(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getInstance(), text, duration).show();
            }
        });
    }

    public static String createOutputFile(MediaType mediaType) {
        File mediaStorageDir = WorkboxApplication.getInstance().getMediaDirectory();
        // Stays null, and null is returned, when the directory is missing and mkdirs fails;
        // callers must check for that.
        String path = null;

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.e(TAG, "Failed to create directory for output media");
            } else {
                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileExtension = mediaType == MediaType.TYPE_IMAGE ? ".jpg" : ".mp4";
                File outFile = new File(mediaStorageDir.getPath() + File.separator + "outfile_" +
                        timeStamp + fileExtension);
                path = outFile.toString();
            }
        } else {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileExtension = mediaType == MediaType.TYPE_IMAGE ? ".jpg" : ".mp4";
            File outFile = new File(mediaStorageDir.getPath() + File.separator + "outfile_" +
            timeStamp + fileExtension);
            path = outFile.toString();
        }

        return path;
    }

    private void initJobManager() {
        // One consumer thread is always kept, and up to ten run when jobs pile up. A load factor
        // of 1 allows one consumer per waiting job, and idle extra consumers stop after 15
        // seconds.
        Configuration configuration = new Configuration.Builder(this)
                .id("MainQueue")
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    // Returning false tells the queue to skip debug messages, so d below is not
                    // expected to run.
                    @Override
                    public boolean isDebugEnabled() {
                        return false;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(10)
                .loadFactor(1)
                .consumerKeepAlive(15)
                .build();
        jobManager = new JobManager(this, configuration);
    }

    private File getMediaDirectory() {
        return getExternalCacheDir();
    }

    public JobManager getJobManager() {
        return this.jobManager;
    }

    @Override public void onCreate() {
        super.onCreate();

        initJobManager();

        Branch.getAutoInstance(this);
        // Set here, before any upload can start.
        UploadService.NAMESPACE = "quamevik.com.workbox";
        Logger.setLogLevel(Logger.LogLevel.DEBUG);

        // ApiClient receives the application context here; the activities call
        // ApiClient.getService() only after this has run.
        ApiClient.initialize(this);
    }
}
