/*
 * Drives the two sign-in screens through Robolectric against the test server that AppTest
 * provides. LoginActivity sends a number and opens LoginCodeActivity, passing the number in the
 * "LoginCodeActivityNumber" extra. LoginCodeActivity sends the code, and on success stores the
 * credentials in WorkboxPrefs and opens MainActivity. Tests reach views through the window's decor
 * view, type with setText and click only after idling the main looper. requestCode asks the API
 * for a code directly, so the code screen can be tested without going through LoginActivity first.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** Sign in with a phone number and the code the server texts to it. */
public class SignInTest extends AppTest {
    /**
     * A number the test server knows: once signed in it yields user u1, Ann Archer, in company c1,
     * as the credentials test asserts.
     */
    private static final String ANN = "+15550001001";

    /**
     * setup() runs create, start and resume, so views exist and listeners are bound before a test
     * types or clicks.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private LoginCodeActivity codeScreen(String number) {
        return codeController(number).setup().get();
    }

    /**
     * Separate from codeScreen so a test can drive the lifecycle itself, as the not-received test
     * does when it pauses a screen right after setup.
     */
    private ActivityController<LoginCodeActivity> codeController(String number) {
        Intent intent = new Intent(app, LoginCodeActivity.class).putExtra("LoginCodeActivityNumber", number);
        return Robolectric.buildActivity(LoginCodeActivity.class, intent);
    }

    /**
     * setText fires the field's text watchers at once, which is why the code slots can be checked
     * straight after typing.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();   // lets Butter Knife's debouncing take clicks again
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Calls the SMS login endpoint synchronously and returns the code the server issued for that
     * number, so a test can start on the code screen holding a valid code.
     */
    private String requestCode(String number) throws Exception {
        assertTrue(ApiClient.getService().loginWithSms(number).execute().isSuccess());
        return server.lastCode(number);
    }

    @Test
    public void numberAsksServerForCodeAndOpensCodeScreen() {
        LoginActivity activity = login();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.login_number_edittext, ANN);
        click(root, R.id.login_go);

        Intent next = nextStarted(activity);
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ANN, next.getStringExtra("LoginCodeActivityNumber"));
        // A code now exists for ANN, which shows the click really sent the number and did not only
        // navigate.
        assertNotNull(server.lastCode(ANN));
    }

    @Test
    public void serverCodeStoresCredentialsAndOpensMain() throws Exception {
        String code = requestCode(ANN);
        LoginCodeActivity activity = codeScreen(ANN);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.login_code_edittext, code);
        click(root, R.id.login_code_go);

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("MainActivityFirstLogin", false));
        assertEquals("u1", WorkboxPrefs.getUserId());
        assertEquals("Ann Archer", WorkboxPrefs.getName());
        assertEquals("c1", WorkboxPrefs.getCompanyId());
        assertEquals("pp-ann", WorkboxPrefs.getProfilePicture());
        // The key's value comes from the server, so only its presence is checked; the config call
        // below proves it works.
        assertTrue(WorkboxPrefs.getApiKey().length() > 0);
        // The stored secret key is a session the server accepts.
        assertTrue(ApiClient.getService().getConfig().execute().isSuccess());

        // Polled with waitFor because the file may be written after the in-memory values above are
        // already readable.
        SharedPreferences file = app.getSharedPreferences("workbox", Context.MODE_PRIVATE);
        waitFor("the credentials written", () -> "u1".equals(file.getString("userId", null))
                && WorkboxPrefs.getSecretKey().equals(file.getString("secretKey", null)));
    }

    @Test
    public void loginScreenSkipsEmptyNumberAndShowsServerError() {
        LoginActivity activity = login();
        View root = activity.getWindow().getDecorView();
        // Captured so the test can check that the error text later gives way to this prompt.
        String prompt = text(root, R.id.login_text_view);

        type(root, R.id.login_number_edittext, "+15559999999");
        click(root, R.id.login_go);
        // The reply arrives off the click, so the test waits for the error text instead of reading
        // it at once.
        waitFor("the error", () -> text(root, R.id.login_text_view).equals("Unknown number\nPlease try again"));
        assertEquals(Color.parseColor("#BB0000"), ((TextView) root.findViewById(R.id.login_text_view)).getCurrentTextColor());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After three seconds of main-looper time the prompt is back, so the error is shown only
        // for a limited time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(prompt, text(root, R.id.login_text_view));

        // An empty number is not sent: had it been, its "Unknown number" reply would show.
        type(root, R.id.login_number_edittext, "");
        click(root, R.id.login_go);
        type(root, R.id.login_number_edittext, ANN);
        click(root, R.id.login_go);
        assertEquals(ANN, nextStarted(activity).getStringExtra("LoginCodeActivityNumber"));
        // The prompt is unchanged, so neither the empty click nor the good one showed an error.
        assertEquals(prompt, text(root, R.id.login_text_view));
    }

    @Test
    public void codeSlotsGoColourShortAndWrongCodes() throws Exception {
        String code = requestCode(ANN);
        LoginCodeActivity activity = codeScreen(ANN);
        View root = activity.getWindow().getDecorView();
        Button go = (Button) root.findViewById(R.id.login_code_go);
        int[] texts = {R.id.code_text_1, R.id.code_text_2, R.id.code_text_3, R.id.code_text_4, R.id.code_text_5};
        int[] images = {R.id.code_image_1, R.id.code_image_2, R.id.code_image_3, R.id.code_image_4, R.id.code_image_5};

        // With two characters, slots 1 and 2 show their digits and slots 3 to 5 show their images,
        // while Go stays grey (#AAAAAA).
        type(root, R.id.login_code_edittext, "12");
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, root.findViewById(texts[i]).getVisibility());
            assertEquals(i < 2 ? View.INVISIBLE : View.VISIBLE, root.findViewById(images[i]).getVisibility());
        }
        assertEquals("2", text(root, R.id.code_text_2));
        assertEquals(Color.parseColor("#AAAAAA"), go.getCurrentTextColor());

        // Four characters: Go does nothing.
        type(root, R.id.login_code_edittext, "1234");
        click(root, R.id.login_code_go);
        // The form stays up and the progress view stays GONE, so no request was made for four
        // characters.
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_code_form).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.login_code_progress).getVisibility());

        // Only the first character changes, so the code keeps its length but cannot match: a real
        // code starting with 9 becomes 0…, and any other becomes 9….
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(root, R.id.login_code_edittext, wrong);
        // A full-length code turns Go black, and the fifth slot shows its digit in place of its
        // image.
        assertEquals(Color.parseColor("#000000"), go.getCurrentTextColor());
        assertEquals(String.valueOf(wrong.charAt(4)), text(root, R.id.code_text_5));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.code_image_5).getVisibility());
        click(root, R.id.login_code_go);
        // The progress view is shown as soon as Go is clicked, before the reply arrives.
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_code_progress).getVisibility());
        waitFor("the error", () -> text(root, R.id.code_text_view).equals("Wrong code\nPlease try again"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_code_form).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A rejected code stores no credentials.
        assertFalse(WorkboxPrefs.isLoggedIn());
        // With the server stopped the request fails; the form must come back rather than leaving
        // the progress view up.
        server.stop();
        click(root, R.id.login_code_go);
        waitFor("the form", () -> root.findViewById(R.id.login_code_form).getVisibility() == View.VISIBLE);
    }

    @Test
    public void codeNotReceivedAppearsAfterSixteenSecondsInFront() {
        LoginCodeActivity activity = codeScreen(ANN);
        View root = activity.getWindow().getDecorView();
        View notReceived = root.findViewById(R.id.login_code_not_received);
        // Not shown at 15 seconds but shown at 16, so the delay is 16 seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, notReceived.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, notReceived.getVisibility());

        click(root, R.id.login_code_not_received);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested by mask, since other flags may be set on the same intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A screen left before the delay does not show it.
        ActivityController<LoginCodeActivity> left = codeController(ANN).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.GONE, left.get().findViewById(R.id.login_code_not_received).getVisibility());
    }

    @Test
    public void prefsReadBackAtOnceAndLogoutClearsCredentialsAndFeed() {
        signIn("u1", "c1");
        WorkboxPrefs.setCompanyName(app, "Acme Works");
        // Read back from the cache in this process before the background write lands.
        assertEquals("Acme Works", WorkboxPrefs.getCompanyName());
        assertTrue(WorkboxPrefs.isLoggedIn());
        SharedPreferences file = app.getSharedPreferences("workbox", Context.MODE_PRIVATE);
        waitFor("the writes", () -> "Acme Works".equals(file.getString("companyName", null))
                && file.contains("apiKey") && file.contains("secretKey") && "c1".equals(file.getString("companyId", null)));
        // A post is added so the test can see logout empty the shared PostFeed instance.
        PostFeed.getInstance().addPost(new MediaItem());

        WorkboxPrefs.logout();

        assertTrue(PostFeed.getInstance().getPosts().isEmpty());
        waitFor("the removals", () -> !file.contains("apiKey") && !file.contains("userId")
                && !file.contains("secretKey") && !file.contains("companyId") && "0".equals(file.getString("companyCount", null)));
        assertFalse(WorkboxPrefs.isLoggedIn());
        // After logout the getters give empty strings, not null.
        assertEquals("", WorkboxPrefs.getUserId());
        assertEquals("", WorkboxPrefs.getSecretKey());
        assertEquals("", WorkboxPrefs.getCompanyId());
        assertEquals("", WorkboxPrefs.getCompanyName());
    }
}
