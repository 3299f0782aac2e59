package quamevik.com.workbox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Takes a photo with the back camera, puts it in RawMedia and opens the editor. The editor's
 * RESULT_OK is passed on, so the caller uploads RawMedia.
 */
public class CameraActivity extends Activity {
    private static String TAG = CameraActivity.class.getSimpleName();
    private static int EDIT_REQUEST_CODE = 4155;

    private FrameLayout preview;
    private View shutter;
    private Camera camera;
    private CameraPreview cameraPreview;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Boolean cameraPermissionRequested = false;

    /**
     * Angle that turns the back camera's picture upright at the current display rotation; the
     * preview is turned by the same angle. Example: orientation 90 at ROTATION_0 gives 90.
     */
    private int getPhotoRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The shutter stays disabled until the camera is open.
     */
    private void startCamera() {
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(getPhotoRotation());

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if (cameraPreview != null) {
            cameraPreview.surfaceDestroyed(null);
        }
        cameraPreview = new CameraPreview(this, camera);
        preview.removeAllViews();
        preview.addView(cameraPreview);
        cameraPreview.setDisplaySize(size.x, size.y);
        shutter.setEnabled(true);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Fills RawMedia as GalleryPickerActivity does for a photo, with the upright picture as the
     * thumbnail. RawMedia.upload writes the thumbnail to the current path.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.v(TAG, "jpegCallback picture " + data.length);
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            int rotation = getPhotoRotation();
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            }

            RawMedia rawMedia = RawMedia.getInstance();
            rawMedia.reset();
            rawMedia.setSource("camera");
            rawMedia.setRotation(0);
            rawMedia.setRotationNeeded(false);
            rawMedia.setThumbnail(picture);
            rawMedia.setCurrentType("image");
            rawMedia.setCurrentPath(WorkboxApplication.createOutputFile(WorkboxApplication.MediaType.TYPE_IMAGE));
            rawMedia.setMirrored(false);

            startActivityForResult(new Intent(CameraActivity.this, EditPostActivity.class), EDIT_REQUEST_CODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        preview = (FrameLayout) findViewById(R.id.camera_preview);
        shutter = findViewById(R.id.camera_shutter);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One picture at a time; startCamera enables the shutter again.
                shutter.setEnabled(false);
                camera.takePicture(null, null, jpegCallback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "in onActivityResult " + requestCode + " resultcode" + resultCode);
        // A cancelled edit comes back to the camera, which onResume restarts.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The camera is asked for once, with code 22 as in ProfilePictureActivity. onResume runs
     * again when the permission dialog closes, so a grant given there starts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (!cameraPermissionRequested) {
            cameraPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 22);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }
}
