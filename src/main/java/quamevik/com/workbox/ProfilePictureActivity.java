/*
 * Lets the user set a profile picture by taking one with the camera or by picking a square-cropped
 * one from the album, then hands it to ProfileUploader and leaves. A string uiState drives a small
 * state machine: default goes to take-photo and then photo-taken, or default goes to
 * gallery-photo-taken. actionOnClickButton advances the state, actionGalleryOnClick steps back,
 * and updateUi redraws texts and buttons for the current state. The camera opens once the CAMERA
 * permission is granted, is released in onPause and is reopened by checkCameraPermission from
 * onResume while in take-photo. While no picture is stored, a Handler alternates two default
 * avatars every 3.5 seconds.
 */
package quamevik.com.workbox;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import quamevik.com.workbox.AlbumProfilePicker.PickedMedia;
import quamevik.com.workbox.AlbumProfilePicker.PickerActivity;
import quamevik.com.workbox.AlbumProfilePicker.PickerConfig;
import quamevik.com.workbox.fonts.AvenirMediumButton;
import quamevik.com.workbox.fonts.AvenirMediumTextView;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfilePictureActivity extends Activity {
    private static String LOG_TAG = ProfilePictureActivity.class.getSimpleName();

    @Bind(R.id.profile_picture_camera_preview) RelativeLayout preview;
    @Bind(R.id.profile_picture_permission_blocker) RelativeLayout permissionBlocker;
    @Bind(R.id.profile_image_default) CircleImageView defaultImage;
    @Bind(R.id.profile_picture_take_photo) AvenirMediumButton actionButton;
    @Bind(R.id.profile_header) AvenirMediumTextView headerText;
    @Bind(R.id.profile_description) AvenirMediumTextView descriptionText;
    @Bind(R.id.profile_gallery_action) AvenirMediumTextView galleryAction;

    /**
     * Intent extra read by continueToMain; when true, the user is sent to MainActivity in a fresh
     * task instead of this screen just finishing.
     */
    public static String openMainNextExtra = "PROFILE_PICTURE_ACTIVITY_OPEN_MAIN_NEXT";

    private CameraPreview cameraPreview;
    private Camera camera;
    /**
     * Set while a capture is in flight; takePicture ignores taps until a helper thread clears it
     * 500 ms later.
     */
    private Boolean takingPhoto = false;
    /**
     * Set when gallery access was requested without file permission, so the next onResume opens
     * the picker and clears the flag.
     */
    private Boolean pendingFileRequest = false;
    /**
     * Holds one of default, take-photo, photo-taken or gallery-photo-taken; both action handlers
     * and updateUi branch on this exact string, so a new value needs a branch in each.
     */
    private String uiState = "default";
    private String avatarGender = "woman";
    private Boolean swapActive = false;
    private Handler swapHandler;
    /**
     * Each run swaps the avatar and posts itself again, so the swap repeats until cancelImageSwap
     * clears swapActive or removes the pending post.
     */
    private Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            toggleAvatarImage();
            scheduleImageSwap();
        }
    };
    /**
     * Makes checkCameraPermission request the permission only on its first call; later calls just
     * check whether it was granted.
     */
    private Boolean cameraPermissionRequested = false;
    final String cameraPermission = "android.permission.CAMERA";

    private int cameraId = 1;

    /**
     * Returns the largest-area size that fits within both limits, or null if none does. Example
     * with limits 1280x720: from 1920x1080, 1280x720 and 640x480, the first is too wide and
     * 1280x720 (921600 pixels) beats 640x480 (307200).
     */
    private Camera.Size pickPictureSize(int limitWidth, int limitHeight, List<Camera.Size> choices) {
        Camera.Size result = null;
        for (final Camera.Size size: choices) {
            if (size.width <= limitWidth && size.height <= limitHeight) {
                if (result == null || size.width * size.height > result.width * result.height) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * The first pass keeps sizes whose width/height ratio is within 0.05 of the target's and picks
     * the height closest to targetHeight; if none match the ratio, a second pass picks by height
     * alone. Example with target 1080x1920 (ratio 0.5625): 1920x1080 and 1280x720 both have ratio
     * about 1.78 and are skipped, then the fallback chooses 1920x1080 because |1080-1920|=840
     * beats |720-1920|=1200.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> choices, int targetWidth, int targetHeight) {
        final double targetRatio = (double)targetWidth / targetHeight;
        if (choices == null) return null;
        Camera.Size result = null;
        double minDiff = Double.MAX_VALUE;
        for (final Camera.Size size: choices) {
            double ratio = (double)size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.05) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                result = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (result == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size: choices) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    result = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return result;
    }

    /**
     * Combines the sensor orientation and the current display rotation into the value for
     * Camera.setDisplayOrientation. Front camera with sensor 270 at rotation 0: (270+0)%360=270,
     * then (360-270)%360=90 undoes the mirrored preview. Back camera with sensor 90 at rotation
     * 90: (90-90+360)%360=0.
     */
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.v(LOG_TAG, "Rotating front camera step 1 "+info.orientation);
            result = (info.orientation + degrees) % 360;
            Log.v(LOG_TAG, "Rotating front camera step 2 "+result);
            result = (360 - result) % 360;  // compensate the mirror
            Log.v(LOG_TAG, "Rotating front camera step 3 "+result);
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Uses the same arithmetic as getDisplayOrientation but skips the front-camera mirror step,
     * giving how far the captured JPEG must be turned. A front sensor of 270 at rotation 0 yields
     * 270 here, whereas the preview got 90.
     */
    final private int getPhotoRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Sets texts, button drawable, avatar visibility and the swap timer for uiState, and an
     * unknown state changes nothing. Only default with no stored picture starts the swap; the
     * other three states cancel it.
     */
    private void updateUi() {
        if (uiState.equals("default")) {
            // When getProfilePicture returns an empty string, the rotating default avatars are
            // shown. Otherwise Picasso loads the stored picture, showing a loading drawable
            // meanwhile and man1 on error.
            Boolean hasAvatar = !WorkboxPrefs.getProfilePicture().equals("");
            headerText.setText("Profile photo");
            if (!hasAvatar) {
                descriptionText.setText("Let's put a smile on that face");
                defaultImage.setVisibility(View.VISIBLE);
                beginImageSwap();
            } else {
                descriptionText.setText("Is it time for a new photo?");
                defaultImage.setVisibility(View.VISIBLE);
                Picasso
                        .with(this)
                        .load("https://profile.photos.example/"+WorkboxPrefs.getProfilePicture()+"_500.png")
                        .placeholder(R.drawable.loading_profile)
                        .error(R.drawable.man1)
                        .into(defaultImage);
            }

            actionButton.setText("Use Camera");
            actionButton.setBackgroundResource(R.drawable.take_photo_drawable);

            galleryAction.setText("Upload from album");
            galleryAction.setTextColor(Color.parseColor("#2c82c9"));
        } else if (uiState.equals("take-photo")) {
            headerText.setText("Profile photo");
            descriptionText.setText("Make your self pretty!");
            defaultImage.setVisibility(View.INVISIBLE);
            cancelImageSwap();

            actionButton.setText("Take photo");
            actionButton.setBackgroundResource(R.drawable.take_photo_drawable);

            galleryAction.setText("Cancel");
            galleryAction.setTextColor(Color.parseColor("#646464"));

        } else if (uiState.equals("photo-taken")) {
            headerText.setText("Woah!");
            descriptionText.setText("Amazing photo!");
            defaultImage.setVisibility(View.INVISIBLE);
            cancelImageSwap();

            actionButton.setText("Use photo");
            actionButton.setBackgroundResource(R.drawable.use_photo_drawable);

            galleryAction.setText("Cancel");
            galleryAction.setTextColor(Color.parseColor("#646464"));

        } else if (uiState.equals("gallery-photo-taken")) {
            headerText.setText("Woah!");
            descriptionText.setText("Amazing photo!");

            cancelImageSwap();
            defaultImage.setVisibility(View.VISIBLE);
            // Shows the album pick from the path ProfileUploader holds, which onActivityResult
            // sets before switching to this state.
            defaultImage.setImageURI(Uri.parse(ProfileUploader.getInstance().getCurrentPath()));

            actionButton.setText("Use photo");
            actionButton.setBackgroundResource(R.drawable.use_photo_drawable);

            galleryAction.setText("Cancel");
            galleryAction.setTextColor(Color.parseColor("#646464"));
        }
    }

    /**
     * Flips avatarGender and the drawable together, so the next call shows the other one.
     */
    private void toggleAvatarImage() {
        if (avatarGender.equals("woman")) {
            avatarGender = "man";
            defaultImage.setImageResource(R.drawable.man1);
        } else if (avatarGender.equals("man")) {
            avatarGender = "woman";
            defaultImage.setImageResource(R.drawable.woman1);
        }
    }

    /**
     * Configures the picker for a single, square-cropped image of at least 500x500, written to a
     * randomly named JPEG in the app's external pictures folder. onActivityResult reads the choice
     * with PickerActivity.getPickedMedia.
     */
    private void openGalleryPicker() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), new Random().nextLong() + ".jpg");
        PickerActivity.launch(ProfilePictureActivity.this, 125342, new PickerConfig.PickerConfigBuilder()
                .withDefaults()
                .setMultiSelect(false)
                .setCrop(true)
                .setOutputFile(file)
                .setSquareCrop(true)
                .setMinWidth(500)
                .setMinHeight(500)
                .build());
    }

    /**
     * With the extra set, the new-task and clear-task flags drop the back stack, so this screen is
     * gone once MainActivity opens. Without it, finish returns to whatever started this activity.
     */
    private void continueToMain() {
        boolean openMainNext = getIntent().getBooleanExtra(openMainNextExtra, false);
        Log.v(LOG_TAG, "continueToMain "+openMainNext);
        if (openMainNext) {
            Intent intent = new Intent(ProfilePictureActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Acts only in take-photo. The first call shows the permission request. A later call, such as
     * from onResume after the system prompt closes, starts the camera and hides the blocker if the
     * permission was granted; otherwise the blocker keeps covering the preview.
     */
    private void checkCameraPermission() {
        if (uiState.equals("take-photo")) {
            if (!cameraPermissionRequested) {
                cameraPermissionRequested = true;
                requestCameraPermission();
            } else {
                // Check if we have the permission
                if (ContextCompat.checkSelfPermission(this, cameraPermission) == PackageManager.PERMISSION_GRANTED) {
                    // we have the permission we're good to go!
                    startDefaultCamera();
                    permissionBlocker.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows the blocker first, so the preview stays covered until permission arrives. When Android
     * asks for a rationale, the dialog explains it and requests only on OK; otherwise the request
     * goes out directly. Request code 22 matches the check in onActivityResult.
     */
    private void requestCameraPermission() {
        permissionBlocker.setVisibility(View.VISIBLE);
        //When permission is not granted by user, show them message why this permission is needed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle("Grant Camera access")
                    .setMessage("Watchbox relies on the camera to work properly. Please grant Watchbox access to the camera.")
                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(ProfilePictureActivity.this, new String[]{Manifest.permission.CAMERA}, 22);
                        }
                    })
                    .show();
        } else {
            // Request the permission without showing a rationale.
            Log.v(LOG_TAG, "Second");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 22);
        }
    }

    /**
     * Replaces any earlier preview: the old one gets surfaceDestroyed, and a CameraPreview at
     * index 0 is removed before the new one is added there. Index 0 keeps the preview drawn
     * beneath the container's other children.
     */
    private void attachPreview() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if (cameraPreview != null) {
            cameraPreview.surfaceDestroyed(null);
        }

        cameraPreview = new CameraPreview(ProfilePictureActivity.this, camera);
        if (preview.getChildCount() > 0 && preview.getChildAt(0) instanceof CameraPreview) {
            preview.removeViewAt(0);
        }

        preview.addView(cameraPreview, 0);
        cameraPreview.setDisplaySize(size.x, size.y);
    }

    /**
     * Stops the preview before releasing and nulls the field, so later calls do nothing; an
     * IllegalStateException from the camera is only logged.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * The flag keeps repeated calls from stacking timers.
     */
    public void beginImageSwap() {
        if (!swapActive) {
            swapActive = true;
            scheduleImageSwap();
        }
    }

    /**
     * openCamera returns null when opening fails, so one more attempt is made. attachPreview then
     * runs even if camera is still null, and any exception from it is only printed.
     */
    public void startCameraPreview(int cameraId) {
        if (camera != null) releaseCamera();
        camera = openCamera(cameraId);

        if (camera == null)
            camera = openCamera(cameraId);

        Log.v(LOG_TAG, "what is mCamera "+camera);

        try {
            attachPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Secondary action. In default it opens the album picker, asking for file permission first if
     * needed. In the other three states it acts as Cancel: take-photo goes to default and frees
     * the camera, photo-taken goes back to take-photo to reopen the camera, and
     * gallery-photo-taken goes to default.
     */
    @OnClick(R.id.profile_gallery_action)
    public void actionGalleryOnClick() {
        Log.v(LOG_TAG, "actionGalleryOnClick");

        if (uiState.equals("default")) {
            Log.v(LOG_TAG, "In default case");
            if (PermissionUtils.hasPermission(this, "file")) {
                openGalleryPicker();
            } else {
                pendingFileRequest = true;
                PermissionUtils.requestPermission(this, "file");
            }
        } else if (uiState.equals("take-photo")) {
            uiState = "default";
            updateUi();
            releaseCamera();
        } else if (uiState.equals("photo-taken")) {
            uiState = "take-photo";
            updateUi();
            checkCameraPermission();
        } else if (uiState.equals("gallery-photo-taken")) {
            uiState = "default";
            updateUi();
            checkCameraPermission();
        }
    }

    /**
     * Primary action: default moves to take-photo and asks for the camera, take-photo captures,
     * and both photo-taken states upload and leave.
     */
    @OnClick(R.id.profile_picture_take_photo)
    public void actionOnClickButton() {
        Log.v(LOG_TAG, "actionOnClickButton");

        if (uiState.equals("default")) {
            uiState = "take-photo";
            updateUi();
            checkCameraPermission();
        } else if (uiState.equals("take-photo")) {
            takePicture();
        } else if (uiState.equals("photo-taken")) {
            Log.v(LOG_TAG, "USE PHOTO");
            uploadPhoto();
        } else if (uiState.equals("gallery-photo-taken")) {
            Log.v(LOG_TAG, "USE PHOTO");
            uploadPhoto();
        }
    }

    /**
     * Opens the camera and configures JPEG at quality 100, continuous-video focus when supported,
     * the largest picture size within 1280x720, the highest fps range and a preview size. Any
     * exception is printed and the camera is returned as configured so far, or null if Camera.open
     * failed. For example, a null from pickPictureSize throws at s.width and skips the remaining
     * settings.
     */
    public Camera openCamera(int cameraId) {
        if (camera != null) releaseCamera();
        // This local shadows the field, which startCameraPreview assigns from the return value.
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("jpeg-quality", 100);
            parameters.setPictureFormat(ImageFormat.JPEG);

            if (parameters.getSupportedFocusModes().contains("continuous-video")) {
                parameters.setFocusMode("continuous-video");
            }

            Camera.Size s = pickPictureSize(1280, 720, camera.getParameters().getSupportedPictureSizes());
            parameters.setPictureSize(s.width, s.height);
            Log.v(LOG_TAG, "setPictureSize "+s.width+" "+s.height);


            // Takes the supported range with the highest maximum and, among those, the highest
            // minimum. Example: ranges [15000,15000] and [7000,30000] give 7000..30000, and
            // [15000,30000] with [30000,30000] gives 30000..30000 (fps times 1000).
            int minFps = 0;
            int maxFps = 0;
            for (int[] fps : parameters.getSupportedPreviewFpsRange()) {
                if (fps[1] > maxFps || (fps[1] == maxFps && fps[0] > minFps)) {
                    minFps = fps[0];
                    maxFps = fps[1];
                }
            }
            // Skipped when no range was reported, leaving the camera's default.
            if (minFps > 0 && maxFps > 0) parameters.setPreviewFpsRange(minFps, maxFps);

            // Prefers the camera's suggested video preview size and falls back to the closest
            // match for the screen size.
            Camera.Size size = parameters.getPreferredPreviewSizeForVideo();
            if (size == null) size = pickPreviewSize(
                    parameters.getSupportedPreviewSizes(),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels
            );
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Removes any pending post before creating a new Handler, so only one swap is queued; does
     * nothing once swapActive is false.
     */
    public void scheduleImageSwap() {
        if (swapActive) {
            if (swapHandler != null) swapHandler.removeCallbacks(swapRunnable);
            swapHandler = new Handler();
            swapHandler.postDelayed(swapRunnable, 3500);
        }
    }

    /**
     * Clearing swapActive also stops a swapRunnable that is already running from rescheduling
     * itself.
     */
    public void cancelImageSwap() {
        swapActive = false;
        if (swapHandler == null) return;
        swapHandler.removeCallbacks(swapRunnable);
    }

    public void startDefaultCamera() {
        startCameraPreview(cameraId);
    }

    @OnClick(R.id.profile_exit)
    public void exitProfileClicked(View view) {
        continueToMain();
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.v(LOG_TAG, "Shutter callback");
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.v(LOG_TAG, "Raw picture");
        }
    };

    /**
     * Runs when the JPEG arrives. It switches to photo-taken, resets the shared ProfileUploader
     * and fills it with rotation, decoded bitmap, output path and mirror flag, then bakes rotation
     * and mirroring into the bitmap. updateUi runs before the bitmap is decoded.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.v(LOG_TAG, "jpegCallback picture "+data.length);
            uiState = "photo-taken";
            updateUi();
            ProfileUploader uploader = ProfileUploader.getInstance();
            uploader.reset();

            // Image processing
            uploader.setRotation(getPhotoRotation(cameraId));
            // Example: a front sensor of 270 at rotation 0 gives 270, so rotation is needed.
            uploader.setRotationNeeded(uploader.getRotation() != 0);
            uploader.setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            uploader.setCurrentPath(WorkboxApplication.createOutputFile(WorkboxApplication.MediaType.TYPE_IMAGE));
            uploader.setMirrored(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);


            if (uploader.isRotationNeeded() || uploader.isMirrored()) {
                Matrix matrix = new Matrix();
                matrix.setRotate(uploader.getRotation());
                if(uploader.isMirrored()) {
                    // preScale applies the top-to-bottom flip before the rotation set above; after
                    // a 90 or 270 turn, that flip ends up as a left-to-right mirror in the result.
                    matrix.preScale(1.0f, -1.0f);
                }

                try {
                    // On OutOfMemoryError the unrotated bitmap stays in the uploader and only a
                    // toast reports it.
                    Bitmap rotated = Bitmap.createBitmap(uploader.getBitmap(), 0, 0, uploader.getBitmap().getWidth(),uploader.getBitmap().getHeight(), matrix, true);
                    uploader.setBitmap(rotated);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(ProfilePictureActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Starts two threads. One clears takingPhoto on the UI thread after 500 ms, so taps within
     * that window are ignored. The other calls camera.takePicture, whose exceptions are only
     * printed, and the JPEG then arrives in jpegCallback.
     */
    public void takePicture() {
        Log.v(LOG_TAG, "takePicture");
        if (!takingPhoto) {
            takingPhoto = true;

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            takingPhoto = false;
                        }
                    });
                }
            });
            thread.start();

            Thread captureThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            captureThread.start();
        }
    }

    /**
     * Handles three cases: request code 22 with RESULT_OK starts the camera, the file permission
     * code with RESULT_OK opens the picker, and anything else is read as a picker result. Only a
     * single picked photo is used; it is loaded into ProfileUploader unrotated and unmirrored, and
     * the state becomes gallery-photo-taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v(LOG_TAG, "in onActivityResult "+requestCode+" resultcode"+resultCode);
        if (resultCode == RESULT_OK && requestCode == 22) {
            // Has permission now!
            Log.v(LOG_TAG, "Has REQUEST_CAMERA_PERMISSION in callback!");
            startDefaultCamera();
            permissionBlocker.setVisibility(View.INVISIBLE);
            return;
        } else if (resultCode == RESULT_OK && requestCode == PermissionUtils.FILE_REQUEST_CODE) {
            Log.v(LOG_TAG, "IN PERMISSION CALLBACK");
            pendingFileRequest = false;
            openGalleryPicker();
            return;
        } else {
            ArrayList<PickedMedia> selectionResult = PickerActivity.getPickedMedia(data);
            if (selectionResult != null && selectionResult.size() == 1) {
                Log.v(LOG_TAG, "length "+selectionResult.size());
                PickedMedia pickedMedia = selectionResult.get(0);

                if (!pickedMedia.isPhoto()) {
                    Log.v(LOG_TAG, "Not a photo");
                    return;
                } else {
                    Log.v(LOG_TAG, "is photo");

                    ProfileUploader uploader = ProfileUploader.getInstance();
                    uploader.reset();
                    uploader.setRotation(0);
                    uploader.setRotationNeeded(false);
                    uploader.setBitmap(BitmapFactory.decodeFile(pickedMedia.getPath(this), new BitmapFactory.Options()));
                    uploader.setCurrentPath(pickedMedia.getPath(this));
                    uploader.setMirrored(false);

                    defaultImage.setImageURI(Uri.parse(uploader.getCurrentPath()));

                    uiState = "gallery-photo-taken";
                    updateUi();
                }
            }
        }
        // Reached whenever no branch returned, including after a gallery photo is accepted.
        Log.v(LOG_TAG, "NO CASE MATCHED");
    }

    /**
     * Calls upload on the prepared ProfileUploader, then leaves through continueToMain.
     */
    public void uploadPhoto() {
        Log.v(LOG_TAG, "proceed");
        takingPhoto = false;
        Log.v(LOG_TAG, "Start uploading");
        ProfileUploader.getInstance().upload();

        // close the activity and open the main activity
        continueToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);

        // Binding must precede updateUi, which writes to the bound views.
        ButterKnife.bind(this);

        updateUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground; onResume reopens it through
        // checkCameraPermission.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the avatar timer, so no swap is posted to a destroyed activity.
        cancelImageSwap();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");

        checkCameraPermission();
        // Consumes the flag set by actionGalleryOnClick, so the picker opens once.
        if (pendingFileRequest) {
            Log.v(LOG_TAG, "isRequestingFilePermission");
            pendingFileRequest = false;
            openGalleryPicker();
        }
    }

    /**
     * Tapping the blocker asks for the camera permission again, with the rationale dialog when
     * Android calls for it.
     */
    @OnClick(R.id.profile_picture_permission_blocker)
    public void permissionsOnclick(View view) {
        requestCameraPermission();
        Log.v(LOG_TAG, "permissionBlocker tapped");
    }

    /**
     * Acts only when no picture is stored: it shows the other avatar at once and restarts an
     * active timer, so the next automatic swap comes a full 3.5 seconds later.
     */
    @OnClick(R.id.profile_image_default)
    public void profileImageDefaultClicked(View view) {
        Log.v(LOG_TAG, "profileImageDefaultClicked");

        if (WorkboxPrefs.getProfilePicture().equals("")) {
            // If there is no profile picture
            toggleAvatarImage();
            if (swapActive) {
                cancelImageSwap();
                beginImageSwap();
            }
        }
    }



}
