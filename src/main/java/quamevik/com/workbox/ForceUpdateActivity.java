/*
 * Shows a screen that greets the stored user by name and, when its go button is tapped, opens the
 * app's store listing through an ACTION_VIEW intent. onCreate inflates the layout and binds views
 * through ButterKnife, which also wires update_go to onGoClick.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import quamevik.com.workbox.fonts.AvenirHeavyTextView;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class ForceUpdateActivity extends Activity {
    private static String TAG = ForceUpdateActivity.class.getSimpleName();

    @Bind(R.id.update_person)
    AvenirHeavyTextView updatePerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forceupdate);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        String name = WorkboxPrefs.getName();
        // With no stored name, the text view keeps whatever text the layout gives it.
        if (name != null) {
            updatePerson.setText("Hey, " + name);
        }
    }

    @OnClick(R.id.update_go)
    public void onGoClick(View view) {
        Log.v(TAG, "Go clicked");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=quamevik.com.workbox"));
        startActivity(intent);
    }
}
