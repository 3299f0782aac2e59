package quamevik.com.workbox.AlbumProfilePicker;

import android.content.Context;

import java.io.Serializable;

/**
 * One item picked in PickerActivity.
 */
public class PickedMedia implements Serializable {
    String path;
    boolean photo;
    /** The cropped copy, when PickerActivity cropped this photo. */
    String croppedPath;

    PickedMedia(String path, boolean photo) {
        this.path = path;
        this.photo = photo;
    }

    public boolean isPhoto() {
        return photo;
    }

    /**
     * The cropped copy for a cropped photo, otherwise the original file. The path is read from
     * MediaStore when the picker lists the item, so the context is not needed to resolve it.
     */
    public String getPath(Context context) {
        return croppedPath != null ? croppedPath : path;
    }
}
