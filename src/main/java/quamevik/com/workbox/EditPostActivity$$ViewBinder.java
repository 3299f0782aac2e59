/*
 * Connects EditPostActivity's fields and click handlers to the views of its layout. bind looks up
 * every view by resource id, casts it to the field's type and stores it on the target. For
 * clickable views it then attaches a listener that forwards to a handler method on the activity.
 * unbind sets every one of those fields back to null, so bind must run before any field is used,
 * and unbind ends their use.
 */
package quamevik.com.workbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The generic bound lets the same binder serve EditPostActivity or a subclass of it, and the
 * target type is what every field write and handler call below uses.
 */
public class EditPostActivity$$ViewBinder<T extends EditPostActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step follows the same pattern: findRequiredView fetches the view by id, and ButterKnife
   * fails with the quoted description if that view is missing. castView then casts the view to the
   * field type, and the same description names the field in any cast error. A view that needs a
   * handler then gets a DebouncingOnClickListener, which filters rapid repeat clicks before
   * calling doClick.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editmediaview, "field 'editmediaview'");
    target.editmediaview = finder.castView(view, R.id.editmediaview, "field 'editmediaview'");
    view = finder.findRequiredView(source, R.id.react_send_view, "field 'reactSendView'");
    target.reactSendView = finder.castView(view, R.id.react_send_view, "field 'reactSendView'");
    view = finder.findRequiredView(source, R.id.edit_media_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.edit_media_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.edit_media_video, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.edit_media_video, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.edit_media_surface, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.edit_media_surface, "field 'mSurfaceView'");
    // The id is spelled fileter_actions in the resources, and that spelling must stay for the
    // lookup to succeed.
    view = finder.findRequiredView(source, R.id.fileter_actions, "field 'filterActions'");
    target.filterActions = finder.castView(view, R.id.fileter_actions, "field 'filterActions'");
    // All four filter buttons share filterClicked, which tells them apart by the id of the view
    // passed in.
    view = finder.findRequiredView(source, R.id.filter1, "field 'filter1' and method 'filterClicked'");
    target.filter1 = finder.castView(view, R.id.filter1, "field 'filter1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.filterClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.filter2, "field 'filter2' and method 'filterClicked'");
    target.filter2 = finder.castView(view, R.id.filter2, "field 'filter2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.filterClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.filter3, "field 'filter3' and method 'filterClicked'");
    target.filter3 = finder.castView(view, R.id.filter3, "field 'filter3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.filterClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.filter4, "field 'filter4' and method 'filterClicked'");
    target.filter4 = finder.castView(view, R.id.filter4, "field 'filter4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.filterClicked(v);
      }
    });
    // text_button and text_button_on both call textButtonClicked, so either variant of the text
    // button triggers the same action.
    view = finder.findRequiredView(source, R.id.text_button, "field 'textButton' and method 'textButtonClicked'");
    target.textButton = finder.castView(view, R.id.text_button, "field 'textButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.textButtonClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_button_on, "field 'textButtonOn' and method 'textButtonClicked'");
    target.textButtonOn = finder.castView(view, R.id.text_button_on, "field 'textButtonOn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.textButtonClicked(v);
      }
    });
    // drawClicked, drawColorClicked and drawUndoClicked take no view, so their listeners drop the
    // clicked view instead of passing it on.
    view = finder.findRequiredView(source, R.id.draw_button, "field 'drawButton' and method 'drawClicked'");
    target.drawButton = finder.castView(view, R.id.draw_button, "field 'drawButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.drawClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.text_button_color, "field 'textButtonColor' and method 'changeTextEntityColor'");
    target.textButtonColor = finder.castView(view, R.id.text_button_color, "field 'textButtonColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeTextEntityColor(v);
      }
    });
    // sticker_button gets no listener here; its click handler is attached in the activity's
    // setupStickerButton.
    view = finder.findRequiredView(source, R.id.sticker_button, "field 'stickerButton'");
    target.stickerButton = finder.castView(view, R.id.sticker_button, "field 'stickerButton'");
    view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'deleteButtonClicked'");
    target.deleteButton = finder.castView(view, R.id.delete_button, "field 'deleteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.deleteButtonClicked(v);
      }
    });
    // drawView and drawPenUnderline are only bound; their touch and tint handling is set up in the
    // activity itself.
    view = finder.findRequiredView(source, R.id.draw_view, "field 'drawView'");
    target.drawView = finder.castView(view, R.id.draw_view, "field 'drawView'");
    view = finder.findRequiredView(source, R.id.exitButton, "field 'exitButton' and method 'exitClicked'");
    target.exitButton = finder.castView(view, R.id.exitButton, "field 'exitButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.exitClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'saveButtonClicked'");
    target.saveButton = finder.castView(view, R.id.saveButton, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.saveButtonClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button_proceed, "field 'proceedButton' and method 'onProceedClicked'");
    target.proceedButton = finder.castView(view, R.id.button_proceed, "field 'proceedButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onProceedClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.draw_button_color, "field 'drawButtonColor' and method 'drawColorClicked'");
    target.drawButtonColor = finder.castView(view, R.id.draw_button_color, "field 'drawButtonColor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.drawColorClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.draw_button_undo, "field 'drawButtonUndo' and method 'drawUndoClicked'");
    target.drawButtonUndo = finder.castView(view, R.id.draw_button_undo, "field 'drawButtonUndo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.drawUndoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.draw_pen_underline, "field 'drawPenUnderline'");
    target.drawPenUnderline = finder.castView(view, R.id.draw_pen_underline, "field 'drawPenUnderline'");
  }

  /**
   * Clears all 23 fields assigned in bind, in the same order. Afterwards, any handler that
   * dereferences one of these fields on the activity would meet null.
   */
  @Override public void unbind(T target) {
    target.editmediaview = null;
    target.reactSendView = null;
    target.mImageView = null;
    target.mVideoView = null;
    target.mSurfaceView = null;
    target.filterActions = null;
    target.filter1 = null;
    target.filter2 = null;
    target.filter3 = null;
    target.filter4 = null;
    target.textButton = null;
    target.textButtonOn = null;
    target.drawButton = null;
    target.textButtonColor = null;
    target.stickerButton = null;
    target.deleteButton = null;
    target.drawView = null;
    target.exitButton = null;
    target.saveButton = null;
    target.proceedButton = null;
    target.drawButtonColor = null;
    target.drawButtonUndo = null;
    target.drawPenUnderline = null;
  }
}
