package quamevik.com.workbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import quamevik.com.workbox.react.ReactEventManager;

/** Base of the posting tests: photos, the gallery, the camera, the upload service, the editor. */
public abstract class MediaTest extends AppTest {

    /** A real JPEG of one colour, as a camera makes. */
    static byte[] jpeg(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, i / width, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A photo the device's gallery holds. */
    static void galleryPhoto(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), jpeg(width, height, 0x3366CC));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        Robolectric.buildContentProvider(Gallery.class).create("media").get().db.insert("files", null, values);
    }

    /** Puts a photo in RawMedia as the gallery picker does. */
    static void pickPhoto() throws Exception {
        byte[] jpeg = jpeg(300, 400, 0xCC6633);
        RawMedia.getInstance().reset();
        RawMedia.getInstance().setThumbnail(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        RawMedia.getInstance().setCurrentType("image");
        RawMedia.getInstance().setCurrentPath(WorkboxApplication.createOutputFile(WorkboxApplication.MediaType.TYPE_IMAGE));
    }

    /** A tap on the view, then the frame after it (Butter Knife takes one click a frame). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Adds a text with the text button and types it in the text editor. */
    static void addText(EditPostActivity edit, String text) {
        click(edit, R.id.text_button);
        TextEditDialog dialog = (TextEditDialog) edit.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        ((EditText) dialog.getView()).setText(text);
        dialog.dismiss();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Runs the upload the app queued with the upload service, as the service would; returns the file's id. */
    String runUploadService() {
        waitFor("the upload service started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        String url = ((UploadTaskParameters) upload.getParcelableExtra("taskParameters")).serverUrl;
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The size of the picture the server holds under this id, as "WxH". */
    String uploadedSize(String id) {
        waitFor("the file on the server", () -> server.upload(id) != null);
        Bitmap picture = BitmapFactory.decodeByteArray(server.upload(id), 0, server.upload(id).length);
        return picture.getWidth() + "x" + picture.getHeight();
    }

    /** What the SendPost React screen does: it hands a map to the ReactEventManagerHelper module. */
    void sendPostScreen(String type, String tags) {
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString("type", type);
        map.putString("tags", tags);
        ((ReactEventManager.ReactEventManagerHelper) new ReactEventManager()
                .createNativeModules(new ReactApplicationContext(app)).get(0)).send(map);
    }

    /** A camera whose shot is the given JPEG, handed over on the main thread as a device does. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, null));
        }
    }

    /** The device's media store: one table for all media; an inserted row gets its own file. */
    public static class Gallery extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER,"
                    + " duration INTEGER, date_added INTEGER, title TEXT, description TEXT, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + values.hashCode()).getPath());
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, "_id=" + ContentUris.parseId(uri), null, null);
            c.moveToFirst();
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
