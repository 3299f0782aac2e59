/*
 * Connects the views in LoginCodeActivity's layout to its fields and sends their events to its
 * handler methods. bind looks up each id in source through the Finder, casts the view to the
 * field's type and stores it on target. It then attaches listeners that pass the edit text's
 * editor actions and three views' clicks on to the activity. unbind clears the same fields so
 * target no longer holds the views, while the listeners stay on the views.
 */
package quamevik.com.workbox;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class LoginCodeActivity$$ViewBinder<T extends quamevik.com.workbox.LoginCodeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids stops binding with an
   * error built from the quoted description. The one local view is reused, so each
   * field-and-listener pair must finish with it before the next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The edit text is stored and also wired to onCodeEditorAction, whose return value decides
    // whether the editor action is consumed.
    view = finder.findRequiredView(source, R.id.login_code_edittext, "field 'mCode' and method 'onCodeEditorAction'");
    target.mCode = finder.castView(view, R.id.login_code_edittext, "field 'mCode'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // The boolean goes back to the TextView unchanged, and true means the action was
          // consumed.
          return target.onCodeEditorAction(p0, p1, p2);
        }
      });
    target.mProgressView = finder.findRequiredView(source, R.id.login_code_progress, "field 'mProgressView'");
    target.mLoginFormView = finder.findRequiredView(source, R.id.login_code_form, "field 'mLoginFormView'");
    view = finder.findRequiredView(source, R.id.login_code_go, "field 'go' and method 'loginGoClicked'");
    target.go = finder.castView(view, R.id.login_code_go, "field 'go'");
    // DebouncingOnClickListener drops further clicks until a runnable it posts to the view has
    // run, so clicks that arrive together call doClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.loginGoClicked(p0);
        }
      });
    // These image and text views are only stored here; the activity's text watcher switches
    // between them to show each typed character.
    target.codeImage1 = finder.castView(finder.findRequiredView(source, R.id.code_image_1, "field 'codeImage1'"), R.id.code_image_1, "field 'codeImage1'");
    target.codeImage2 = finder.castView(finder.findRequiredView(source, R.id.code_image_2, "field 'codeImage2'"), R.id.code_image_2, "field 'codeImage2'");
    target.codeImage3 = finder.castView(finder.findRequiredView(source, R.id.code_image_3, "field 'codeImage3'"), R.id.code_image_3, "field 'codeImage3'");
    target.codeImage4 = finder.castView(finder.findRequiredView(source, R.id.code_image_4, "field 'codeImage4'"), R.id.code_image_4, "field 'codeImage4'");
    target.codeImage5 = finder.castView(finder.findRequiredView(source, R.id.code_image_5, "field 'codeImage5'"), R.id.code_image_5, "field 'codeImage5'");
    target.codeText1 = finder.castView(finder.findRequiredView(source, R.id.code_text_1, "field 'codeText1'"), R.id.code_text_1, "field 'codeText1'");
    target.codeText2 = finder.castView(finder.findRequiredView(source, R.id.code_text_2, "field 'codeText2'"), R.id.code_text_2, "field 'codeText2'");
    target.codeText3 = finder.castView(finder.findRequiredView(source, R.id.code_text_3, "field 'codeText3'"), R.id.code_text_3, "field 'codeText3'");
    target.codeText4 = finder.castView(finder.findRequiredView(source, R.id.code_text_4, "field 'codeText4'"), R.id.code_text_4, "field 'codeText4'");
    target.codeText5 = finder.castView(finder.findRequiredView(source, R.id.code_text_5, "field 'codeText5'"), R.id.code_text_5, "field 'codeText5'");
    target.loginTextView = finder.castView(finder.findRequiredView(source, R.id.code_text_view, "field 'loginTextView'"), R.id.code_text_view, "field 'loginTextView'");
    view = finder.findRequiredView(source, R.id.login_code_not_received, "field 'codeNotReceived' and method 'onCodeNotReceivedClicked'");
    target.codeNotReceived = finder.castView(view, R.id.login_code_not_received, "field 'codeNotReceived'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCodeNotReceivedClicked(p0);
        }
      });
    // codeContainer gets a click handler but no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.codeContainer, "method 'codeContainerClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.codeContainerClicked(p0);
        }
      });
  }

  /**
   * After this runs every bound field of target is null, which the null check in the activity's
   * delayed text restore guards against; the listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.mCode = null;
    target.mProgressView = null;
    target.mLoginFormView = null;
    target.go = null;
    target.codeImage1 = null;
    target.codeImage2 = null;
    target.codeImage3 = null;
    target.codeImage4 = null;
    target.codeImage5 = null;
    target.codeText1 = null;
    target.codeText2 = null;
    target.codeText3 = null;
    target.codeText4 = null;
    target.codeText5 = null;
    target.loginTextView = null;
    target.codeNotReceived = null;
  }
}
