/*
 * Sends the typed phone number to the server with loginWithSms and, on a successful reply, opens
 * LoginCodeActivity with that number. A refused request shows the server's message in the prompt
 * label for a few seconds. onCreate saves the label's text and colour from the layout so the error
 * display can put them back.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import quamevik.com.workbox.json.LoginResponse;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * First step of phone login. The number is sent to the server, which texts a code to it, and
 * LoginCodeActivity then collects that code for the same number.
 */
public class LoginActivity extends Activity {

    private static String TAG = LoginActivity.class.getSimpleName();

    private EditText numberText;
    private TextView loginTextView;
    /**
     * The label's text and colour as the layout set them, captured once in onCreate before any
     * error can change them.
     */
    private CharSequence promptText;
    private int promptColor;

    /**
     * Shows the server's message in red in place of the prompt, and brings the prompt back after
     * 3000 ms, as LoginCodeActivity does.
     */
    private void showError(String errorMessage) {
        loginTextView.setText(errorMessage + "\nPlease try again");
        loginTextView.setTextColor(Color.parseColor("#BB0000"));
        // Each error posts its own restore, so a second error shown within 3000 ms of the first is
        // put back when the first timer fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginTextView.setText(promptText);
                loginTextView.setTextColor(promptColor);
            }
        }, 3000);
    }

    private void attemptLogin() {
        // The number is sent as typed, and LoginCodeActivity gets the same string.
        final String phoneNumber = numberText.getText().toString();
        // An empty field sends nothing and only moves focus back to it.
        if (phoneNumber.length() == 0) {
            numberText.requestFocus();
            return;
        }

        // The call is asynchronous. onResponse gets every HTTP reply, successful or not, and
        // onFailure gets only calls that produced no usable response.
        ApiClient.getService().loginWithSms(phoneNumber).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    Intent intent = new Intent(LoginActivity.this, LoginCodeActivity.class);
                    // The number is passed under this key as one string, exactly as typed.
                    intent.putExtra("LoginCodeActivityNumber", phoneNumber);
                    startActivity(intent);
                } else {
                    // If the error body cannot be parsed, the stack trace is printed and no
                    // message is shown, so the prompt stays as it was.
                    try {
                        String errorMessage = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to send code " + errorMessage);
                        showError(errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // String.valueOf turns a null message into "null". The user sees nothing in this
                // case.
                Log.v(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        numberText = (EditText) findViewById(R.id.login_number_edittext);
        loginTextView = (TextView) findViewById(R.id.login_text_view);
        // Read here, before any showError call can replace them.
        promptText = loginTextView.getText();
        promptColor = loginTextView.getCurrentTextColor();

        findViewById(R.id.login_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }
}
