/*
 * Lets the user pick one photo or video and loads it into the shared RawMedia instance before
 * finishing with RESULT_OK. onResume asks for storage read permission once and then starts
 * PickerActivity with request code 100; onActivityResult handles the pick. The pickerStarted and
 * permissionAsked flags carry state across the repeated onResume calls this flow causes. They keep
 * the picker launch and the permission dialog to at most once per instance.
 */
package quamevik.com.workbox;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Random;

import quamevik.com.workbox.AlbumProfilePicker.PickedMedia;
import quamevik.com.workbox.AlbumProfilePicker.PickerActivity;
import quamevik.com.workbox.AlbumProfilePicker.PickerConfig;

public class GalleryPickerActivity extends Activity {
    private static String TAG = GalleryPickerActivity.class.getSimpleName();
    private List<PickedMedia> selectedMedia;
    /**
     * Guards launchMediaPicker and is never reset. onResume fires again when the picker returns,
     * and without this flag the picker would reopen over its own result.
     */
    private Boolean pickerStarted = false;
    /** Set once permission is asked for; onResume runs again after the dialog. */
    private Boolean permissionAsked = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "GALLERYPICKER in onActivityResult " + requestCode + " resultcode" + resultCode);
        // A cancelled pick (code 100) closes this screen without setResult, so the caller gets the
        // default RESULT_CANCELED. Cancelled results with other codes are ignored.
        if (resultCode != RESULT_OK) {
            if (requestCode == 100) {
                finish();
            }
        } else if (requestCode == 14124124) {
            Log.v(TAG, "Has REQUEST_MEDIA_PERMISSION in callback!");
            launchMediaPicker();
        } else if (requestCode == 100) {
            Log.v(TAG, "REQUEST_MEDIA");
            // Get selected media
            selectedMedia = PickerActivity.getPickedMedia(data);
            // Exactly one item is accepted. Null or any other count falls to the branch that shows
            // a toast and returns RESULT_CANCELED.
            if (selectedMedia != null && selectedMedia.size() == 1) {
                Log.v(TAG, "length " + selectedMedia.size());

                PickedMedia mediaToAdd = selectedMedia.get(0);
                if (mediaToAdd.isPhoto()) {

                    Log.v(TAG, "is photo");

                    RawMedia rawMedia = RawMedia.getInstance();

                    // reset runs before the setters, so their values land on the reset state
                    // rather than on a previous pick's values.
                    rawMedia.reset();
                    rawMedia.setSource("gallery");
                    rawMedia.setRotation(0);
                    rawMedia.setRotationNeeded(false);

                    // Default options decode the file at full size. decodeFile returns null if the
                    // file can't be decoded, which leaves a null thumbnail.
                    Bitmap pickedPhoto = BitmapFactory.decodeFile(mediaToAdd.getPath(this), new BitmapFactory.Options());
                    rawMedia.setThumbnail(pickedPhoto);
                    rawMedia.setCurrentType("image");
                    // The current path is a new output file from WorkboxApplication, not the
                    // picked file; the picked image travels only as the bitmap above.
                    String path = WorkboxApplication.createOutputFile(WorkboxApplication.MediaType.TYPE_IMAGE);
                    rawMedia.setCurrentPath(path);
                    rawMedia.setMirrored(false);



                } else {
                    Log.v(TAG, "is video");
                    Log.v(TAG, "origin path is " + mediaToAdd.getPath(this));
                    RawMedia rawMedia = RawMedia.getInstance();
                    rawMedia.reset();
                    rawMedia.setSource("gallery");
                    rawMedia.setRotation(0);
                    // Rotation was just set to 0, so this passes false, as in the photo branch.
                    rawMedia.setRotationNeeded(rawMedia.getRotation() != 0);

                    // Unlike a photo, a video keeps the picker's own path, so the original file is
                    // used in place.
                    rawMedia.setCurrentPath(mediaToAdd.getPath(this));

                    rawMedia.setCurrentType("video");
                    rawMedia.setMirrored(false);

                }
                Log.v(TAG,"Finishing");
                setResult(Activity.RESULT_OK);
                finish();

            } else {
                Log.v(TAG, "No media selected");
                Toast.makeText(this, "No media selected", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private void launchMediaPicker() {
        if (!pickerStarted) {
            pickerStarted = true;
            // A random long name such as 123456789.jpg in the app's external Pictures folder,
            // passed to the picker as its output file.
            File dest = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), new Random().nextLong() + ".jpg");
            // Request code 100 matches the result branch in onActivityResult. The config asks for
            // one item, crop without square crop, videos shown, a video max duration of 15000 and
            // a minimum size of 540 by 960.
            PickerActivity.launch(this, 100,
                    new PickerConfig.PickerConfigBuilder()
                            .withDefaults()
                            .setMultiSelect(false)
                            .setSquareCrop(false)
                            .setVideoMaxDuration(1000 * 15)
                            .setCrop(true)
                            .setOutputFile(dest)
                            .setShowVideos(true)
                            .setMinWidth(540)
                            .setMinHeight(960)
                            .build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");

        // Checked on every resume; the picker starts only once permission is held, and a refusal
        // in the dialog closes this screen.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "No permission yet");
            if (permissionAsked) {
                finish();
            } else {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 14124124);
            }
        } else {
            launchMediaPicker();
        }
    }
}
