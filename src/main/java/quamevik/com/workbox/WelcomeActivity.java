/*
 * Greets the signed-in user by their stored name. The Go button then sends them to
 * ProfilePictureActivity when no profile picture is stored, and otherwise straight to
 * MainActivity. Both destinations start in a fresh task.
 */
package quamevik.com.workbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import quamevik.com.workbox.prefs.WorkboxPrefs;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class WelcomeActivity extends AppCompatActivity {
    private static String TAG = WelcomeActivity.class.getSimpleName();
    @Bind(R.id.welcome_person) TextView welcomePerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        Log.v(TAG, "SHOWING WELCOME SCREEN");

        welcomePerson.setText("Welcome, " + WorkboxPrefs.getName() + "!");
    }

    @OnClick(R.id.welcome_go)
    public void onGoClick(View v) {
        Log.v(TAG, "Go clicked");

        // Reads the stored picture value; an empty value chooses the profile picture screen.
        boolean shouldShowProfileActivity = WorkboxPrefs.getProfilePicture().equals("");
        Log.v(TAG, "WorkboxPrefs.getProfilePicture() |" + WorkboxPrefs.getProfilePicture() + "|");
        Log.v(TAG, "shouldShowProfileActivity " + shouldShowProfileActivity);

        if (shouldShowProfileActivity) {
            Intent intent = new Intent(this, ProfilePictureActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task before the target starts,
            // so pressing back on the next screen leaves the app instead of returning here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Passes true under ProfilePictureActivity.openMainNextExtra; the MainActivity branch
            // sets no extra.
            intent.putExtra(ProfilePictureActivity.openMainNextExtra, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
