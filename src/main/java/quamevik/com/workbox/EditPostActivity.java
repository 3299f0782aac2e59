/*
 * Runs the media editing screen for the image or video held by the RawMedia singleton. The user
 * can place text and downloaded sticker entities on a MotionView, draw freehand strokes on a
 * FreeDrawView and, for images, apply GPU filters. Touches on the MotionView go to the drawing
 * layer or the entity layer depending on drawMode. Proceeding either opens an embedded React
 * Native send panel, whose EventBus events later call finishEditing, or calls finishEditing
 * directly. finishEditing composites the overlays into a new thumbnail for images or a
 * video-plus-overlay zip otherwise, records the caption and finishes with RESULT_OK.
 */
package quamevik.com.workbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import quamevik.com.workbox.events.ReadableMapEvent;
import quamevik.com.workbox.fonts.AvenirHeavyButton;
import quamevik.com.workbox.fonts.FontManager;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.react.NetworkPackage;
import quamevik.com.workbox.react.ReactEventManager;
import quamevik.com.workbox.sticker.Sticker;
import quamevik.com.workbox.sticker.StickerInfo;
import quamevik.com.workbox.sticker.Transform;
import quamevik.com.workbox.widget.MotionView;
import quamevik.com.workbox.widget.entity.ImageEntity;
import quamevik.com.workbox.widget.entity.MotionEntity;
import quamevik.com.workbox.widget.entity.TextEntity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.rm.freedrawview.FreeDrawView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * The MediaPlayer listener interfaces serve the VideoView in video mode. TextEditListener lets
 * TextEditDialog push edits back through applyTextEdit, onEditDismissed and restoreEntityPosition.
 */
public class EditPostActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        TextEditDialog.TextEditListener {
    private static String TAG = EditPostActivity.class.getSimpleName();

    @Bind(R.id.editmediaview)
    RelativeLayout editmediaview;
    @Bind(R.id.react_send_view)
    RelativeLayout reactSendView;
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;
    /**
     * Read from WorkboxPrefs in onCreate. A non-empty list is what creates the React send panel
     * there and what makes onProceedClicked show it instead of finishing directly.
     */
    private JSONArray reactEvents;

    /**
     * Taken from RawMedia once at creation. "image" and "video" choose the display path, and
     * finishEditing treats any value other than "image" as video.
     */
    private String mediaType;

    @Bind(R.id.edit_media_image)
    ImageView mImageView;
    @Bind(R.id.edit_media_video)
    VideoView mVideoView;
    @Bind(R.id.edit_media_surface)
    GLSurfaceView mSurfaceView;
    /**
     * Playback position in milliseconds taken from saved state. onPrepared seeks to it and then
     * sets it back to 0.
     */
    private int savedVideoPosition;

    @Bind(R.id.fileter_actions)
    LinearLayout filterActions;
    @Bind(R.id.filter1)
    ImageButton filter1;
    @Bind(R.id.filter2)
    ImageButton filter2;
    @Bind(R.id.filter3)
    ImageButton filter3;
    @Bind(R.id.filter4)
    ImageButton filter4;

    @Bind(R.id.text_button)
    ImageButton textButton;
    @Bind(R.id.text_button_on)
    ImageButton textButtonOn;
    @Bind(R.id.draw_button)
    RelativeLayout drawButton;
    @Bind(R.id.text_button_color)
    ImageButton textButtonColor;
    @Bind(R.id.sticker_button)
    ImageButton stickerButton;
    @Bind(R.id.draw_view)
    FreeDrawView drawView;
    @Bind(R.id.exitButton)
    ImageButton exitButton;
    @Bind(R.id.saveButton)
    AvenirHeavyButton saveButton;
    @Bind(R.id.button_proceed)
    ImageButton proceedButton;

    @Bind(R.id.draw_button_color)
    ImageButton drawButtonColor;
    @Bind(R.id.draw_button_undo)
    ImageButton drawButtonUndo;
    @Bind(R.id.draw_pen_underline)
    ImageView drawPenUnderline;

    /**
     * When true, the MotionView touch listener sends touches to drawView instead of to the entity
     * layer. Only drawClicked changes it.
     */
    private boolean drawMode = false;

    protected View motionTextEntityEditPanel;
    /**
     * Keeps the toolbar in step with motionView's selection. Selecting text opens the editor and
     * the text tools; selecting any other entity shows the delete button.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {

        @Override
        public void onEntitySelected(MotionEntity entity) {
            // A text entity gets the editor and hides the delete button. A null entity matches
            // neither branch and changes nothing.
            if (entity instanceof TextEntity) {
                openTextEditor();
                setTextToolsVisible(true);
                setDeleteButtonVisible(false);
            } else if (entity != null) {
                setDeleteButtonVisible(true);
            }
        }

        @Override
        public void onDeselected() {
            onTextDeselected();
        }

        @Override
        public void onEntityMoved(MotionEntity entity) {
        }

        @Override
        public void onEmptyAreaTapped(MotionEvent event) {
            // Scans for any TextEntity. A tap on empty space adds a text entity only when none
            // exists, so this path never creates a second one.
            boolean hasText = false;
            for (MotionEntity entity : motionView.getEntities()) {
                hasText = entity instanceof TextEntity || hasText;
            }
            if (!hasText) {
                addTextEntity();
            }
        }
    };
    protected MotionView motionView;

    /**
     * Holds the last non-default filter applied; it is set back to null when filter1 restores the
     * plain filter.
     */
    private GPUImageFilter currentFilter = null;
    /**
     * Created in onCreate only for image media. filterClicked, saveButtonClicked and
     * sendComposedPost all dereference it, and the filter row that triggers filterClicked is
     * hidden for video.
     */
    GPUImage gpuImage;

    private Point screenSize;
    private DisplayMetrics displayMetrics;

    private FontManager fontProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpost);
        ButterKnife.bind(this);

        // Without a RawMedia instance or a media type there is nothing to edit, so a toast is
        // shown and the activity finishes before any other setup runs.
        RawMedia rawMedia = RawMedia.getInstance();
        if (rawMedia == null) {
            Toast.makeText(this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mediaType = rawMedia.getCurrentType();
        if (mediaType == null) {
            Toast.makeText(this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Images render through GPUImage on the GL surface so that filters apply live, and the
        // plain ImageView stays hidden. A type other than image or video leaves all three media
        // views as the layout declares them.
        if (mediaType.equals("image")) {
            mImageView.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
            gpuImage = new GPUImage(this);
            gpuImage.setGLSurfaceView(mSurfaceView);
            gpuImage.setImage(rawMedia.getThumbnail());

            saveButton.setVisibility(View.VISIBLE);

        } else if (mediaType.equals("video")) {
            // Video hides the filter row and plays in the VideoView, with this activity as its
            // prepared, error and completion listener; playback begins in onPrepared.
            filterActions.setVisibility(View.INVISIBLE);

            mSurfaceView.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnCompletionListener(this);

            mVideoView.setVideoPath(rawMedia.getCurrentPath());

            mVideoView.requestFocus();
        }

        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        defaultDisplay.getSize(screenSize);
        displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);

        fontProvider = new FontManager(getResources());

        // motionView and the edit panel are found with findViewById rather than bound, so the view
        // binder's unbind does not clear them.
        motionView = (MotionView) findViewById(R.id.main_motion_view);
        motionTextEntityEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);

        motionView.setMotionViewCallback(motionViewCallback);

        setupStickerButton();

        reactEvents = quamevik.com.workbox.prefs.WorkboxPrefs.getEvents();
        // The React panel and its instance manager exist only when stored events are non-empty.
        // Otherwise reactInstanceManager stays null, and onBackPressed tests for that.
        if (reactEvents.length() > 0) {
            reactRootView = new ReactRootView(this);
            // The JS code loads from the "index.android.bundle" asset with developer support off.
            // MainReactPackage and the app's NetworkPackage and ReactEventManager are registered,
            // and the instance starts in the RESUMED state.
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(this.getApplication())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModuleName("index.android")
                    .addPackage(new com.facebook.react.shell.MainReactPackage())
                    .addPackage(new NetworkPackage())
                    .addPackage(new ReactEventManager())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();

            Bundle initialProperties = new Bundle();
            // The "companyName" property carries the value from getCompanyName. The name must match
            // what the "SendPost" component reads.
            initialProperties.putString("companyName", WorkboxPrefs.getCompanyName());
            // The same event list is also passed to the component, as its JSON text.
            initialProperties.putString("events", reactEvents.toString());
            reactRootView.startReactApplication(reactInstanceManager, "SendPost", initialProperties);

            // The root view lives inside reactSendView, whose visibility onProceedClicked,
            // onBackPressed and the sendPostHide event switch.
            reactSendView.addView(reactRootView);
        }

        // Every control is hidden while a stroke is being drawn and shown again when it ends. The
        // filter row comes back only for images, because video never shows it.
        drawView.setOnPathDrawnListener(new com.rm.freedrawview.PathDrawnListener() {
            @Override
            public void onPathStart() {
                Log.v(TAG, "ON PATH START");
                drawButton.setVisibility(View.INVISIBLE);
                drawButtonColor.setVisibility(View.INVISIBLE);
                drawButtonUndo.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                filterActions.setVisibility(View.INVISIBLE);
                proceedButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNewPathDrawn() {
                Log.v(TAG, "ON NEW PATH DRAWN");
                drawButton.setVisibility(View.VISIBLE);
                drawButtonColor.setVisibility(View.VISIBLE);
                drawButtonUndo.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                if (mediaType.equals("image")) filterActions.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.VISIBLE);
            }
        });
        int paintColor;
        // The stored value from getColor is parsed as a colour string. Null, empty or
        // "#000000" fall back to "#FB2A01". Color.parseColor throws on an unparseable string, and
        // the catch applies the same fallback.
        try {
            String storedColor = WorkboxPrefs.getColor();
            if (storedColor == null || storedColor.equals("") || storedColor.equals("#000000")) {
                paintColor = Color.parseColor("#FB2A01");
            } else {
                paintColor = Color.parseColor(storedColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            paintColor = Color.parseColor("#FB2A01");
        }
        drawView.setPaintColor(paintColor);

        // Touches are routed by drawMode. In draw mode drawView gets the event and the listener
        // returns false, so the touch is not consumed here and MotionView's own onTouchEvent still
        // runs. Otherwise the entity layer handles the touch and returning true consumes it.
        motionView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handled = true;
                if (drawMode) {
                    drawView.onTouch(view, motionEvent);
                    handled = false;
                } else {
                    motionView.handleTouch(view, motionEvent);
                }

                return handled;
            }
        });
    }

    /**
     * While text is being edited, the plain text button is swapped for its "on" variant, the
     * sticker and draw buttons are hidden and the text colour button is shown. Passing false
     * reverses each of these changes.
     */
    private void setTextToolsVisible(boolean shouldShow) {
        if (shouldShow) {
            textButton.setVisibility(View.INVISIBLE);
            textButtonOn.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.INVISIBLE);
            drawButton.setVisibility(View.INVISIBLE);
            textButtonColor.setVisibility(View.VISIBLE);
        } else {
            textButton.setVisibility(View.VISIBLE);
            textButtonOn.setVisibility(View.INVISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            drawButton.setVisibility(View.VISIBLE);
            textButtonColor.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A value of -1 means deselection is handled normally. saveButtonClicked sets it to 0, after
     * which onTextDeselected ignores two deselect events: 0 becomes 1, then 1 becomes 2. The third
     * event finds 2, resets the value to -1 and runs normally.
     */
    private int blockedDeselectCount = -1;

    private void onTextDeselected() {
        Log.v(TAG, "textWasDeselected");

        if (blockedDeselectCount > -1 && blockedDeselectCount < 2) {
            Log.v(TAG, "BLOCKED");
            blockedDeselectCount++;
        } else {
            blockedDeselectCount = -1;
            setTextToolsVisible(false);
            TextEntity selectedEntity = null;
            // The loop leaves the last TextEntity in entity order, or null if there is none; that
            // is not necessarily the entity that was just deselected.
            for (MotionEntity entity : motionView.getEntities()) {
                selectedEntity = entity instanceof TextEntity ? (TextEntity) entity : selectedEntity;
            }

            // A text entity still holding the placeholder "Enter text", or an empty name, is
            // removed. The removal is posted 75 ms later through a Handler, so it runs after this
            // callback has returned rather than inside it.
            if (selectedEntity != null &&
                    (selectedEntity.getSticker().getName().equals("Enter text") || selectedEntity.getSticker().getName().equals(""))) {
                final TextEntity emptyEntity = selectedEntity;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.v(TAG, "REMOVING ENTITY");
                        motionView.removeEntity(emptyEntity);
                    }
                }, 75);
            }
        }
    }

    /**
     * The sticker picker starts for a result under request code 123, which onActivityResult
     * matches in order to read the chosen sticker URL.
     */
    private void setupStickerButton() {
        findViewById(R.id.sticker_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectorIntent = new Intent(EditPostActivity.this, StickerSelectActivity.class);
                startActivityForResult(selectorIntent, 123);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult " + requestCode + " " + resultCode);

        // Only RESULT_OK is acted on. Code 123 with a non-empty "extra_sticker_url" downloads and
        // adds that sticker, while an OK result for any other request code finishes this activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    if (data != null) {
                        String imagePath = data.getStringExtra("extra_sticker_url");
                        if (imagePath != null && !imagePath.equals("")) {
                            downloadAndAddSticker(imagePath);
                        }
                    }
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Opens TextEditDialog prefilled with the selected text entity's name and marks the entity as
     * being edited; the dialog reports back through applyTextEdit and restoreEntityPosition.
     * Nothing happens when no text entity is selected.
     */
    private void openTextEditor() {
        TextEntity selectedEntity = getSelectedTextEntity();
        if (selectedEntity != null) {
            TextEditDialog textEditDialog = TextEditDialog.newInstance(selectedEntity.getSticker().getName());
            textEditDialog.show(getFragmentManager(), TextEditDialog.class.getName());
            selectedEntity.beginEditing();
        }
    }

    /**
     * Returns the selection only when it is a TextEntity. A null motionView, no selection at all
     * or an image selection each give null.
     */
    private TextEntity getSelectedTextEntity() {
        if (motionView != null && motionView.getSelectedEntity() instanceof TextEntity) {
            return (TextEntity) motionView.getSelectedEntity();
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "backpress");
        // Back first closes the React send panel if it exists and is showing. The default back
        // handling runs only when the panel is hidden or was never created.
        if (reactInstanceManager != null && reactSendView != null && reactSendView.getVisibility() == View.VISIBLE) {
            Log.v(TAG, "IS VISIBLE");
            reactSendView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The white, caption-sized placeholder entity is sized from the MotionView's current width and
     * height, so this must run after layout has given motionView its dimensions. The entity is
     * added, laid out by updateEntity and then selected.
     */
    protected void addTextEntity() {
        Sticker sticker = createTextSticker(true);

        TextEntity textEntity = new TextEntity(sticker, motionView.getWidth(), motionView.getHeight(), fontProvider, true);
        motionView.addEntity(textEntity);
        textEntity.updateEntity();
        motionView.selectEntity(textEntity);

        motionView.invalidate();
        motionView.invalidate();
    }

    private void setDeleteButtonVisible(boolean deleteButtonVisible) {
        if (deleteButtonVisible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * StickerInfo's color is the text colour; changeTextEntityColor reads and writes it. With
     * overrideSize the text is white at scale 0.05 with damping 1.0, matching style 0 in
     * textButtonClicked. Otherwise it is black at 0.075.
     */
    private Sticker createTextSticker(boolean overrideSize) {
        Sticker sticker = new Sticker();
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setColor(Color.BLACK);
        stickerInfo.setFontName(fontProvider.getDefaultFontName());
        if (overrideSize) {
            stickerInfo.setScale(0.05f);
            sticker.setDamping(1.0f);
            stickerInfo.setColor(Color.WHITE);
        } else {
            stickerInfo.setScale(0.075f);
        }
        sticker.setInfo(stickerInfo);
        sticker.setName("Enter text");
        return sticker;
    }

    /**
     * Only a changed text is applied. The placeholder phrase is stripped wherever it appears, so
     * "Enter textHello" becomes "Hello"; the entity is then laid out again and redrawn.
     */
    @Override
    public void applyTextEdit(String text) {
        TextEntity selectedEntity = getSelectedTextEntity();
        if (selectedEntity != null) {
            Sticker sticker = selectedEntity.getSticker();
            if (!text.equals(sticker.getName())) {
                sticker.setName(text.replace("Enter text", ""));
                selectedEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    @Override
    public void onEditDismissed() {
    }

    /**
     * Called back by the text dialog; when no text entity is selected this does nothing.
     */
    @Override
    public void restoreEntityPosition() {
        Log.v(TAG, "GOOD TIME TO RETURN TO ORIGINAL POSITION");
        TextEntity selectedEntity = getSelectedTextEntity();
        if (selectedEntity != null) {
            selectedEntity.restorePosition();
        }
    }

    /**
     * Does nothing unless a text entity is selected. Otherwise it opens a circular colour wheel
     * with density 8, starting at that entity's colour, and cancel changes nothing.
     */
    @OnClick(R.id.text_button_color)
    public void changeTextEntityColor(View v) {
        TextEntity selectedEntity = getSelectedTextEntity();
        if (selectedEntity != null) {
            // The entity's colour is kept in its StickerInfo (see createTextSticker).
            int currentColor = selectedEntity.getSticker().getInfo().getColor();

            ColorPickerDialogBuilder.with(this)
                    .setTitle(R.string.select_color)
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                    .density(8)
                    .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // The selection is read again when OK is pressed, so the colour goes
                            // to whichever text entity is selected at that moment, and nowhere if
                            // none is.
                            TextEntity selectedEntity = getSelectedTextEntity();
                            if (selectedEntity != null) {
                                selectedEntity.getSticker().getInfo().setColor(selectedColor);
                                selectedEntity.updateEntity();
                                motionView.invalidate();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();
        }
    }

    //
    // BUTTONS
    //
    @OnClick({R.id.text_button, R.id.text_button_on})
    public void textButtonClicked(View v) {
        // Works on the last TextEntity in entity order, and adds one when there is none. Otherwise
        // it sets that entity's selection, and a click that finds it already selected advances the
        // style. Styling matters beyond looks: finishEditing records only CAPTION entities as the
        // post caption.
        TextEntity textEntity = null;
        for (MotionEntity cur : motionView.getEntities()) {
            textEntity = cur instanceof TextEntity ? (TextEntity) cur : textEntity;
        }
        if (textEntity == null) {
            addTextEntity();
        } else {
            // Both flags are read before setEntitySelected changes the selection, so style cycling
            // depends on the state before this click. The second argument is true only when no
            // text entity was selected.
            boolean anyTextSelected = motionView.getSelectedEntity() != null && motionView.getSelectedEntity() instanceof TextEntity;
            boolean isTextSelected = (motionView.getSelectedEntity() == textEntity);
            motionView.setEntitySelected(textEntity, !anyTextSelected);
            if (isTextSelected) {
                // Example: an index of 3 becomes 4 and wraps to 0. Style 0 is the small caption
                // (scale 0.05, damping 1.0, CAPTION type, font 2, min scale 0), which matches
                // createTextSticker(true). Styles 1 to 3 are TEXT at scale 0.15 and damping 0.8,
                // using fonts 1, 3 and 0. The font list needs at least four names or get(3)
                // throws.
                textStyleIndex++;
                if (textStyleIndex > 3) {
                    textStyleIndex = 0;
                }
                List<String> fontList = fontProvider.getFontNames();
                if (textStyleIndex == 0) {
                    textEntity.getSticker().getInfo().setScale(0.05f);
                    textEntity.getSticker().setDamping(1.0f);
                    textEntity.setType(MotionEntity.EntityType.CAPTION);
                    textEntity.getSticker().getInfo().setFontName(fontList.get(2));
                    textEntity.getSticker().setMinScale(0);
                } else if (textStyleIndex == 1) {
                    textEntity.getSticker().getInfo().setScale(0.15f);
                    textEntity.getSticker().setDamping(0.8f);
                    textEntity.setType(MotionEntity.EntityType.TEXT);
                    textEntity.getSticker().getInfo().setFontName(fontList.get(1));
                } else if (textStyleIndex == 2) {
                    textEntity.getSticker().getInfo().setScale(0.15f);
                    textEntity.getSticker().setDamping(0.8f);
                    textEntity.setType(MotionEntity.EntityType.TEXT);
                    textEntity.getSticker().getInfo().setFontName(fontList.get(3));
                } else if (textStyleIndex == 3) {
                    textEntity.getSticker().getInfo().setScale(0.15f);
                    textEntity.getSticker().setDamping(0.8f);
                    textEntity.setType(MotionEntity.EntityType.TEXT);
                    textEntity.getSticker().getInfo().setFontName(fontList.get(0));
                }
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * Toggles draw mode. Entering it tints the pen underline with the paint colour, moves the draw
     * button to a 16 dp top margin, shows colour and undo, hides the text, sticker and delete
     * buttons and clears the entity selection. Leaving it restores the 130 dp margin and those
     * buttons. Margins are dp times density, so at density 2.0 they are 32 px and 260 px.
     */
    @OnClick(R.id.draw_button)
    public void drawClicked() {
        Log.v(TAG, "drawClicked");
        drawMode = !drawMode;
        if (drawMode) {
            drawPenUnderline.setColorFilter(drawView.getPaintColor());

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) drawButton.getLayoutParams();
            marginParams.topMargin = (int) (16 * getResources().getDisplayMetrics().density);
            drawButton.setLayoutParams(marginParams);

            drawButtonColor.setVisibility(View.VISIBLE);
            drawButtonUndo.setVisibility(View.VISIBLE);
            // hide others
            textButton.setVisibility(View.INVISIBLE);
            stickerButton.setVisibility(View.INVISIBLE);
            setDeleteButtonVisible(false);

            motionView.clearSelection();
        } else {
            drawPenUnderline.clearColorFilter();

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) drawButton.getLayoutParams();
            marginParams.topMargin = (int) (130 * getResources().getDisplayMetrics().density);
            drawButton.setLayoutParams(marginParams);

            drawButtonColor.setVisibility(View.INVISIBLE);
            drawButtonUndo.setVisibility(View.INVISIBLE);
            // show others
            textButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a colour wheel starting at the brush colour. OK applies the colour and, separately,
     * its alpha channel to the brush (0x80FF0000 gives alpha 128) and tints the pen underline;
     * cancel leaves everything as it was.
     */
    @OnClick(R.id.draw_button_color)
    public void drawColorClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.select_color)
                .initialColor(drawView.getPaintColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        drawView.setPaintColor(selectedColor);
                        drawView.setPaintAlpha(Color.alpha(selectedColor));
                        drawPenUnderline.setColorFilter(selectedColor);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Removes the most recent stroke from drawView.
     */
    @OnClick(R.id.draw_button_undo)
    public void drawUndoClicked() {
        drawView.undoLast();
    }

    /**
     * All four icons are reset to unselected first, and only the tapped one then gets its selected
     * drawable, so exactly one filter appears chosen. This needs gpuImage, which only image media
     * creates.
     */
    @OnClick({R.id.filter1, R.id.filter2, R.id.filter3, R.id.filter4})
    public void filterClicked(View view) {
        int viewId = view.getId();
        filter1.setImageResource(R.drawable.c_filter1);
        filter2.setImageResource(R.drawable.c_filter2);
        filter3.setImageResource(R.drawable.c_filter3);
        filter4.setImageResource(R.drawable.c_filter4);
        if (viewId == R.id.filter1) {
            currentFilter = null;
            // filter1 sets a plain GPUImageFilter rather than no filter, which shows the
            // unfiltered image through the same GL pipeline.
            gpuImage.setFilter(new GPUImageFilter());
            filter1.setImageResource(R.drawable.c_filter1_selected);
        } else if (viewId == R.id.filter2) {
            currentFilter = new GPUImageGrayscaleFilter();
            gpuImage.setFilter(currentFilter);
            filter2.setImageResource(R.drawable.c_filter2_selected);
        } else if (viewId == R.id.filter3) {
            currentFilter = new GPUImageSepiaFilter();
            gpuImage.setFilter(currentFilter);
            filter3.setImageResource(R.drawable.c_filter3_selected);
        } else if (viewId == R.id.filter4) {
            // filter2 is grayscale, filter3 is sepia and filter4 is contrast at 2.0.
            currentFilter = new GPUImageContrastFilter(2.0f);
            gpuImage.setFilter(currentFilter);
            filter4.setImageResource(R.drawable.c_filter4_selected);
        }
    }

    /**
     * The current text style, 0 to 3, used by textButtonClicked. It starts at 0, the style that
     * new text is created with.
     */
    private int textStyleIndex = 0;

    @Bind(R.id.delete_button)
    ImageButton deleteButton;

    /**
     * Removes whatever entity is selected and hides the delete button again.
     */
    @OnClick(R.id.delete_button)
    public void deleteButtonClicked(View v) {
        Log.v(TAG, "DELETE CLICKED");
        motionView.deleteSelectedEntity();
        setDeleteButtonVisible(false);
    }

    /**
     * Leaves without setting a result: it drops the GPU image and view references, resets the
     * shared RawMedia and finishes.
     */
    @OnClick(R.id.exitButton)
    public void exitClicked(View v) {
        gpuImage = null;
        mImageView = null;
        mSurfaceView = null;
        RawMedia.getInstance().reset();
        finish();
    }

    /**
     * Only images are saved; the video and bundle types just show a toast. blockedDeselectCount is
     * set to 0 first, so the next two deselect events skip the tool reset and the removal of
     * placeholder text.
     */
    @OnClick(R.id.saveButton)
    public void saveButtonClicked(View v) {
        if (RawMedia.getInstance().getCurrentType().equals("image")) {
            blockedDeselectCount = 0;
            // The filtered image and the entity overlay are both captured on the UI thread, before
            // the drawing screenshot is requested.
            final Bitmap gpuBitmap = gpuImage.getBitmapWithFilterApplied();
            final Bitmap thumbnailBitmap = motionView.getThumbnailImage();

            // If the drawing screenshot fails, nothing is saved and no message is shown.
            drawView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
                @Override
                public void onDrawCreationError() {

                }

                @Override
                public void onDrawCreated(final Bitmap bitmap) {
                    // Compositing, the gallery insert and recycling run on a new background
                    // thread. The toast and button changes go back to the UI through
                    // runOnUiThread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "Saving image");
                            Canvas canvas = new Canvas(gpuBitmap);
                            Matrix matrix = new Matrix();
                            // The drawing is stretched to the filtered image's size; for example,
                            // a 540×960 drawing over a 1080×1920 image scales by 2.0 on both axes.
                            // The entity thumbnail is then drawn on top the same way, so entities
                            // cover strokes.
                            matrix.postScale(gpuBitmap.getWidth() / (float) bitmap.getWidth(), gpuBitmap.getHeight() / (float) bitmap.getHeight());
                            canvas.drawBitmap(bitmap, matrix, null);
                            bitmap.recycle();

                            // thumbnail image
                            Matrix thumbMatrix = new Matrix();
                            thumbMatrix.postScale(gpuBitmap.getWidth() / (float) thumbnailBitmap.getWidth(), gpuBitmap.getHeight() / (float) thumbnailBitmap.getHeight());
                            canvas.drawBitmap(thumbnailBitmap, thumbMatrix, null);
                            thumbnailBitmap.recycle();

                            // save
                            GalleryUtils.insertImage(getContentResolver(), gpuBitmap, "Saved picture", "");
                            // All three bitmaps are recycled once used, so none of them may be
                            // drawn again after this thread runs.
                            gpuBitmap.recycle();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The type is read again here; while it is still "image", the
                                    // toast reads "Image saved".
                                    Toast.makeText(EditPostActivity.this, (RawMedia.getInstance().getCurrentType().equals("image") ? "Image" : "Video") + " saved", Toast.LENGTH_LONG).show();
                                    deleteButton.setVisibility(View.INVISIBLE);

                                    // After the save, a single remaining entity gets the delete
                                    // button shown and is passed to setEntitySelected with false.
                                    if (motionView.getEntities().size() == 1) {
                                        deleteButton.setVisibility(View.VISIBLE);
                                        motionView.setEntitySelected(motionView.getEntities().get(0), false);
                                    }
                                }
                            });
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            });
        } else if (RawMedia.getInstance().getCurrentType().equals("video")) {
            Toast.makeText(EditPostActivity.this, "Saving videos is currently disabled", Toast.LENGTH_LONG).show();
        } else if (RawMedia.getInstance().getCurrentType().equals("bundle")) {
            Toast.makeText(EditPostActivity.this, "Saving videos is currently disabled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the final image from the filtered image, then the drawing if any, then the entity
     * thumbnail, each scaled to the filtered image's size, and stores the result as RawMedia's
     * thumbnail. Each capture is tried twice, and a second failure shows a snackbar and returns
     * with the thumbnail unchanged.
     */
    private void sendComposedPost(Bitmap bitmap) {
        Bitmap resultImage = null;
        try {
            resultImage = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                resultImage = gpuImage.getBitmapWithFilterApplied();
            } catch (Exception e2) {
                e2.printStackTrace();
                Snackbar.make(editmediaview, "Could not send post, please try again", Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        Canvas canvas = new Canvas(resultImage);
        if (bitmap != null) {
            // draw image
            Log.v(TAG, "GOT BITMAP");
            Matrix matrix = new Matrix();
            matrix.postScale(resultImage.getWidth() / (float) bitmap.getWidth(), resultImage.getHeight() / (float) bitmap.getHeight());
            canvas.drawBitmap(bitmap, matrix, null);
            // The passed drawing bitmap is recycled here, so callers must not use it afterwards.
            bitmap.recycle();
        }
        Bitmap thumbnailImage = null;
        try {
            thumbnailImage = motionView.getThumbnailImage();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                thumbnailImage = motionView.getThumbnailImage();
            } catch (Exception e2) {
                e2.printStackTrace();
                Snackbar.make(editmediaview, "Could not send post, please try again", Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        // thumbnail image
        Matrix thumbMatrix = new Matrix();
        thumbMatrix.postScale(resultImage.getWidth() / (float) thumbnailImage.getWidth(), resultImage.getHeight() / (float) thumbnailImage.getHeight());
        canvas.drawBitmap(thumbnailImage, thumbMatrix, null);
        thumbnailImage.recycle();
        RawMedia.getInstance().setThumbnail(resultImage);
    }

    /**
     * Images get a composed thumbnail through sendComposedPost, and every other type goes through
     * proceedWithVideoAndBitmap. The drawing is captured only when drawView has paths, and a
     * failed capture falls back to the version without a drawing.
     */
    public void finishEditing() {
        if (mediaType.equals("image")) {
            if (drawView.getPathCount(false) > 0) {
                Log.v(TAG, "SHOULD BITMAP THE DRAW OVERLAY");
                drawView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
                    @Override
                    public void onDrawCreationError() {
                        sendComposedPost(null);
                    }

                    @Override
                    public void onDrawCreated(final Bitmap bitmap) {
                        sendComposedPost(bitmap);
                    }
                });
            } else {
                sendComposedPost(null);
            }
        } else {
            if (drawView.getPathCount(false) > 0) {
                Log.v(TAG, "SHOULD BITMAP THE DRAW OVERLAY");
                drawView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
                    @Override
                    public void onDrawCreationError() {
                        proceedWithVideoAndBitmap(null);
                    }

                    @Override
                    public void onDrawCreated(final Bitmap bitmap) {
                        proceedWithVideoAndBitmap(bitmap);
                    }
                });
            } else {
                proceedWithVideoAndBitmap(null);
            }
        }

        // The name of a CAPTION text entity becomes the post caption. With several, the last in
        // entity order wins; with none, no caption is set here.
        for (MotionEntity entity : motionView.getEntities()) {
            if (entity instanceof TextEntity) {
                TextEntity t = (TextEntity) entity;
                if (t.getType() == MotionEntity.EntityType.CAPTION) {
                    RawMedia.getInstance().setCaption(t.getSticker().getName());
                }
            }
        }

        Log.v(TAG, "Starting to terminate");
        // RESULT_OK and finish follow as soon as the calls above return.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing unless there is at least one entity or a drawing bitmap. Otherwise a zip is
     * written with "video.mp4" first and "overlay.png" second, and RawMedia is switched to it once
     * written; a failed write leaves RawMedia on the video.
     */
    private void proceedWithVideoAndBitmap(Bitmap bitmap) {
        Log.v(TAG, "proceedWithVideoAndBitmap " + bitmap);
        if (motionView.getEntities().size() > 0 || bitmap != null) {
            // zip file
            String targetPath = RawMedia.getInstance().getCurrentPath() + ".zip";
            // png file
            String pngPath = RawMedia.getInstance().getCurrentPath() + ".png";
            // original video
            String videoPath = RawMedia.getInstance().getCurrentPath();

            // Paths are derived from the current video path, so "/d/clip.mp4" gives
            // "/d/clip.mp4.zip" and "/d/clip.mp4.png". The image and video paths are recorded
            // before anything is written, so they stay set even if writing fails.
            RawMedia.getInstance().setImagePath(pngPath);
            RawMedia.getInstance().setVideoPath(videoPath);

            FileOutputStream out = null;
            try {
                // If the zip file cannot be created, the method returns with nothing written.
                out = new FileOutputStream(targetPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // Both files are copied into the zip in 1024-byte chunks. read returns -1 at end of
            // file, which ends each copy loop.
            byte[] buffer = new byte[1024];
            ZipOutputStream zipOut = new ZipOutputStream(out);

            try {
                FileInputStream in = new FileInputStream(videoPath);
                zipOut.putNextEntry(new ZipEntry("video.mp4"));
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
                in.close();

                Bitmap thumbnailImage = motionView.getThumbnailImage();
                // The overlay starts as a fully transparent ARGB_8888 bitmap at the thumbnail's
                // size, so only stroke and entity pixels are opaque in the saved PNG.
                Bitmap transparentbitmap = Bitmap.createBitmap(thumbnailImage.getWidth(), thumbnailImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(transparentbitmap);
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setAlpha(0);
                tempCanvas.drawBitmap(transparentbitmap, 0, 0, paint);

                if (bitmap != null) {
                    // draw image
                    Matrix matrix = new Matrix();
                    matrix.postScale(transparentbitmap.getWidth() / (float) bitmap.getWidth(), transparentbitmap.getHeight() / (float) bitmap.getHeight());
                    tempCanvas.drawBitmap(bitmap, matrix, null);
                    bitmap.recycle();
                }

                // draw thumbnail
                Matrix matrix = new Matrix();
                // The thumbnail and the overlay share the same dimensions, so this scale works out
                // to 1.0 on both axes. The drawing above is stretched to fit instead.
                matrix.postScale(transparentbitmap.getWidth() / (float) thumbnailImage.getWidth(), transparentbitmap.getHeight() / (float) thumbnailImage.getHeight());
                tempCanvas.drawBitmap(thumbnailImage, matrix, null);
                thumbnailImage.recycle();

                FileOutputStream stream = new FileOutputStream(pngPath);
                // PNG keeps the alpha channel; being lossless, it ignores the quality value of
                // 100.
                transparentbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                transparentbitmap.recycle();

                in = new FileInputStream(pngPath);
                zipOut.putNextEntry(new ZipEntry("overlay.png"));
                while ((len = in.read(buffer)) > 0) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
                in.close();

                zipOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Only after the zip has closed without error does RawMedia switch to the zip path
            // with the type "bundle".
            RawMedia.getInstance().setCurrentPath(targetPath);
            RawMedia.getInstance().setCurrentType("bundle");
        }
    }

    /**
     * With React events configured, the send panel is shown and its sendPostAction event later
     * calls finishEditing. Without them, editing finishes at once.
     */
    @OnClick(R.id.button_proceed)
    public void onProceedClicked(View v) {
        if (reactEvents.length() > 0) {
            reactSendView.setVisibility(View.VISIBLE);
        } else {
            finishEditing();
        }
    }

    /**
     * Restarts playback when the video ends, so the video loops while editing.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.v(TAG, "Video played to the end");
        mVideoView.start();
    }

    /**
     * The what code is mapped to a constant's name for the log only, and codes not listed log
     * "NO_ERROR_CODE". The player is reset, and returning true tells MediaPlayer the error was
     * handled, so onCompletion is not called and playback does not restart.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.v(TAG, String.format("onError: (what, extra) = (%d, %d)", what, extra));
        String error_message = "NO_ERROR_CODE";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                error_message = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error_message = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error_message = "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error_message = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                error_message = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                error_message = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                error_message = "MEDIA_ERROR_UNSUPPORTED";
                break;
        }
        mediaPlayer.reset();
        Log.e(TAG, "Error in mediaplayer " + error_message);
        return true; // Error was handled
    }

    /**
     * Downloads a sticker image on AsyncTask's background thread and adds it to the MotionView on
     * the UI thread.
     */
    public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Opens the first URL given and decodes the response stream into a bitmap. A malformed URL
         * or an I/O error returns null, and so does a stream that BitmapFactory cannot decode.
         */
        protected Bitmap decodeBitmapFromUrl(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return (bitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (null);
        }

        protected void onBitmapReady(Bitmap result) {
            super.onPostExecute(result);
            // Adds the bitmap as a new ImageEntity with a default Transform, sized to the
            // MotionView. Selection then moves to the last text entity in entity order, if there
            // is one.
            Transform transformer = new Transform();
            ImageEntity entity = new ImageEntity(transformer, result, motionView.getWidth(), motionView.getHeight());
            motionView.addEntity(entity);
            TextEntity textEntity = null;
            for (MotionEntity e : motionView.getEntities()) {
                textEntity = e instanceof TextEntity ? (TextEntity) e : textEntity;
            }
            if (textEntity != null) {
                motionView.selectEntity(textEntity);
            }
        }

        /**
         * Runs off the UI thread, so the network request does not block it.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmapFromUrl(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download gives null and adds nothing.
            if (result != null) onBitmapReady(result);
        }
    }

    /**
     * The task is created and executed from a Runnable posted to motionView, so execute runs on
     * the UI thread after any messages already queued there.
     */
    private void downloadAndAddSticker(final String url) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                new BitmapDownloadTask().execute(url);
            }
        });
    }

    /**
     * Reads the position saved under "Position" and seeks to it. onPrepared seeks again once the
     * video is ready.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedVideoPosition = savedInstanceState.getInt("Position");
        mVideoView.seekTo(savedVideoPosition);
    }

    /**
     * Stores the playback position under "Position" and pauses. For example, a save at 5000 ms is
     * restored, and onPrepared then seeks to 5000 and stays paused instead of starting.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Position", mVideoView.getCurrentPosition());
        mVideoView.pause();
    }

    /**
     * A position of zero means a fresh start, so the video plays at once; a nonzero position came
     * from saved state, so it stays paused. Setting the position back to 0 makes any later prepare
     * start from the beginning.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mVideoView.seekTo(savedVideoPosition);
        if (savedVideoPosition == 0) {
            mVideoView.start();
        } else {
            mVideoView.pause();
        }
        savedVideoPosition = 0;
    }

    /**
     * Registering here and unregistering in onStop means React events are delivered only while the
     * activity is started. A failed register or unregister is only logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views can be changed here. "sendPostAction"
     * stores the tags string on RawMedia and finishes editing, "sendPostHide" hides the panel, and
     * any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedReactEvent(ReadableMapEvent event) {
        String type = event.params.getString("type");
        if (type.equals("sendPostAction")) {
            String tags = event.params.getString("tags");
            RawMedia.getInstance().setEvents(tags);
            finishEditing();
        } else if (type.equals("sendPostHide")) {
            reactSendView.setVisibility(View.INVISIBLE);
        }
    }
}
