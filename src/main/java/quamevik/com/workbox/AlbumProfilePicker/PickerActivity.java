package quamevik.com.workbox.AlbumProfilePicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import quamevik.com.workbox.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A grid of the device's photos, and of its short enough videos where the config allows them,
 * newest first. A tap picks one item; with multi-select taps mark items and Done returns them.
 */
public class PickerActivity extends Activity {
    private static String TAG = PickerActivity.class.getSimpleName();
    private static String CONFIG_EXTRA = "PickerActivityConfig";
    private static String PICKED_EXTRA = "PickerActivityPicked";

    private PickerConfig config;
    private ArrayList<PickedMedia> media = new ArrayList<>();
    private ArrayList<PickedMedia> selected = new ArrayList<>();
    private RecyclerView grid;

    public static void launch(Activity activity, int requestCode, PickerConfig config) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(CONFIG_EXTRA, config);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked items, or null when the picker was left without a pick (no data).
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<PickedMedia> getPickedMedia(Intent data) {
        if (data == null) return null;
        return (ArrayList<PickedMedia>) data.getSerializableExtra(PICKED_EXTRA);
    }

    private void loadMedia() {
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = {"" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE};
        if (config.showVideos) {
            selection += " OR (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                    + MediaStore.Video.VideoColumns.DURATION + "<=?)";
            selectionArgs = new String[]{"" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                    "" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "" + config.videoMaxDuration};
        }
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            media.add(new PickedMedia(cursor.getString(0),
                    cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        cursor.close();
    }

    /**
     * Cuts the centre of the photo to the config's shape (square, or minWidth:minHeight), scales
     * it up when it is smaller than the minimum sizes and writes it as JPEG to the output file.
     * Example: 1000x1000 at 540:960 keeps the middle 563x1000, already big enough; 500x500
     * keeps 281x500 and is scaled up to 540x961.
     */
    private String cropPhoto(String path) throws IOException {
        Bitmap photo = BitmapFactory.decodeFile(path);
        float ratio = config.squareCrop ? 1f : (float) config.minWidth / config.minHeight;
        int width = photo.getWidth();
        int height = Math.round(width / ratio);
        if (height > photo.getHeight()) {
            height = photo.getHeight();
            width = Math.round(height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
        if (width < config.minWidth || height < config.minHeight) {
            float scale = Math.max((float) config.minWidth / width, (float) config.minHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
        }

        FileOutputStream out = new FileOutputStream(config.outputFile);
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return config.outputFile.getPath();
    }

    /**
     * Only a single photo is cropped, as the config names one output file. If the crop fails the
     * original is returned.
     */
    private void finishWith(ArrayList<PickedMedia> picked) {
        if (config.crop && picked.size() == 1 && picked.get(0).isPhoto()) {
            try {
                picked.get(0).croppedPath = cropPhoto(picked.get(0).path);
            } catch (IOException e) {
                Log.e(TAG, "Crop failed " + e.getMessage());
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PICKED_EXTRA, picked));
        finish();
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PickedMedia item = media.get(grid.getChildAdapterPosition(view));
            if (!config.multiSelect) {
                ArrayList<PickedMedia> picked = new ArrayList<>();
                picked.add(item);
                finishWith(picked);
            } else {
                // A second tap unmarks the item.
                if (!selected.remove(item)) selected.add(item);
                view.setAlpha(selected.contains(item) ? 0.5f : 1f);
            }
        }
    };

    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return media.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PickerActivity.this).inflate(R.layout.picker_item, parent, false);
            view.setOnClickListener(itemClickListener);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PickedMedia item = media.get(position);
            // Glide shows a photo, or a video's first frame.
            Glide.with(PickerActivity.this).load(new File(item.path)).into((ImageView) holder.itemView);
            holder.itemView.setAlpha(selected.contains(item) ? 0.5f : 1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        config = (PickerConfig) getIntent().getSerializableExtra(CONFIG_EXTRA);
        loadMedia();

        grid = (RecyclerView) findViewById(R.id.picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new MediaAdapter());

        View done = findViewById(R.id.picker_done);
        done.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(selected);
            }
        });
    }
}
