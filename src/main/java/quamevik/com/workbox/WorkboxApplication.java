package quamevik.com.workbox;

import android.app.Application;
import android.util.Log;

import io.branch.referral.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.gotev.uploadservice.Logger;
import net.gotev.uploadservice.UploadService;

public class WorkboxApplication extends Application {
    private com.f.a.a.f_2 jobManager;

    private static WorkboxApplication instance;
    private static String TAG = WorkboxApplication.class.getSimpleName();

    public enum MediaType2 {
        TYPE_IMAGE,
        TYPE_VIDEO
    }

    /**
     * Set in the constructor, so getInstance works even before onCreate. It returns null until the
     * application object exists.
     */
    public WorkboxApplication() {
        super();
        instance = this;
    }

    public static WorkboxApplication getInstance() {
        return instance;
    }

    /**
     * Builds an output path in the media directory. Returns null if that directory could not be
     * created.
     */
    public static String createOutputFile(MediaType2 mediaType) {
        File mediaStorageDir = WorkboxApplication.getInstance().getMediaDirectory();
        String path = null;

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.e(TAG, "Failed to create directory for output media");
            } else {
                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Any type other than TYPE_IMAGE gets .mp4.
                String fileExtension = mediaType == MediaType2.TYPE_IMAGE ? ".jpg" : ".mp4";
                File outFile = new File(mediaStorageDir.getPath() + File.separator + "outfile_" +
                        timeStamp + fileExtension);
                path = outFile.toString();
            }
        } else {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileExtension = mediaType == MediaType2.TYPE_IMAGE ? ".jpg" : ".mp4";
            File outFile = new File(mediaStorageDir.getPath() + File.separator + "outfile_" +
            timeStamp + fileExtension);
            path = outFile.toString();
        }

        return path;
    }

    private void initJobManager() {
        com.f.a.a.b.a_2 configuration = new com.f.a.a.b.a_2.a_3(this)
                .a("MainQueue")
                .a(new com.f.a.a.e.a_2() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean a() {
                        return false;
                    }

                    @Override
                    public void a(String text, Object... args) {
                        // Every message passes through String.format, so the text must be a valid
                        // format string for its args. A stray '%' throws here.
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void a(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void b(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .c(1)
                .b(10)
                .d(1)
                .a(15)
                .a();
        jobManager = new com.f.a.a.f_2(this, configuration);
    }

    private File getMediaDirectory() {
        File surveyBuilderDirectory = getExternalCacheDir();
        return surveyBuilderDirectory;
    }

    public com.f.a.a.f_2 getJobManager() {
        return this.jobManager;
    }

    @Override public void onCreate() {
        super.onCreate();

        // Runs before ApiClient.initialize, so getJobManager already returns a value by the time
        // any client code runs.
        initJobManager();

        d.a(this);
        UploadService.NAMESPACE = "quamevik.com.workbox";
        Logger.setLogLevel(Logger.LogLevel.DEBUG);

        ApiClient.initialize(this);
    }
}
