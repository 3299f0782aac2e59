/*
 * A bottom-docked dialog with a single EditText, started with the text passed to newInstance. Each
 * edit is forwarded to the host activity through TextEditListener. The host must implement that
 * interface, because onAttach casts the activity to it. On dismiss, the two closing callbacks run
 * in a fixed order.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Edits the text of a text entity with the keyboard. Every change goes to the host activity's
 * applyTextEdit; on dismiss the host hears onEditDismissed and then restoreEntityPosition.
 */
public class TextEditDialog extends DialogFragment {

    /**
     * Key under which newInstance stores the starting text. It is kept in the fragment arguments,
     * so the text survives the fragment being recreated.
     */
    private static final String ARG_TEXT = "text";

    public interface TextEditListener {
        void applyTextEdit(String text);

        void onEditDismissed();

        void restoreEntityPosition();
    }

    private TextEditListener listener;

    public static TextEditDialog newInstance(String text) {
        TextEditDialog dialog = new TextEditDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement TextEditListener.
        listener = (TextEditListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText editText = (EditText) inflater.inflate(R.layout.text_edit_dialog, container, false);
        editText.setText(getArguments().getString(ARG_TEXT));
        // Puts the cursor after the last character, e.g. at 2 for "Hi", so typing continues the
        // text.
        editText.setSelection(editText.length());
        // The watcher is added after setText, so the starting text does not trigger applyTextEdit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.applyTextEdit(s.toString());
            }
        });
        editText.requestFocus();

        // The dialog sits at the bottom, above the keyboard, leaving the top of the picture (where
        // the entity moves while editing) in sight.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Asks for the keyboard to open as soon as the dialog's window gets focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return editText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host first hears that editing ended, and only then restores the entity's position.
        listener.onEditDismissed();
        listener.restoreEntityPosition();
    }
}
