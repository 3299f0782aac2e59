/*
 * Second step of a phone login: the user types a five-character code, which is checked with the
 * server's verifySms call together with the number passed in the intent extra
 * LoginCodeActivityNumber. A text watcher copies each typed character into one of five slots and
 * turns Go black at exactly five characters. The editor action and the Go button both call
 * attemptLogin only at that length. On success the returned credentials and company id are saved
 * to WorkboxPrefs and MainActivity replaces the whole task; on an error response a red message
 * shows for three seconds. After 16 seconds, unless the activity has paused, a link back to
 * LoginActivity appears.
 */
package quamevik.com.workbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quamevik.com.workbox.json.LoginVerifyResponse;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginCodeActivity extends Activity {

	private static String logTag = LoginCodeActivity.class.getSimpleName();

	@Bind(R.id.login_code_edittext)
	EditText mCode;
	@Bind(R.id.login_code_progress)
	View mProgressView;
	@Bind(R.id.login_code_form)
	View mLoginFormView;
	@Bind(R.id.login_code_go)
	Button go;
	@Bind(R.id.code_image_1)
	ImageView codeImage1;
	@Bind(R.id.code_image_2)
	ImageView codeImage2;
	@Bind(R.id.code_image_3)
	ImageView codeImage3;
	@Bind(R.id.code_image_4)
	ImageView codeImage4;
	@Bind(R.id.code_image_5)
	ImageView codeImage5;
	@Bind(R.id.code_text_1)
	TextView codeText1;
	@Bind(R.id.code_text_2)
	TextView codeText2;
	@Bind(R.id.code_text_3)
	TextView codeText3;
	@Bind(R.id.code_text_4)
	TextView codeText4;
	@Bind(R.id.code_text_5)
	TextView codeText5;
	@Bind(R.id.code_text_view)
	TextView loginTextView;
	@Bind(R.id.login_code_not_received)
	RelativeLayout codeNotReceived;

	/**
	 * Read once in onCreate from the intent and sent unchanged to verifySms; it is null if the
	 * extra was not supplied.
	 */
	private String phoneNumber;
	/**
	 * Boxed flag that starts false and is read by the delayed hint runnable posted in onCreate.
	 */
	private Boolean paused = false;

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Each view's visibility is set at once and set again in onAnimationEnd, so the final
		// state matches show; setListener replaces the listener from any earlier call.
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Hides the keyboard only when nothing has been typed, so a user partway through entry keeps
	 * it, then reveals the code-not-received link and moves Go down.
	 */
	private void showLongHint() {

		Log.v(logTag, "showLongHint");
		String code = mCode.getText().toString();
		if(code.length() == 0){
			hideKeyboard();
		}

		codeNotReceived.setVisibility(View.VISIBLE);

		// Adjust layout params programmatically
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) go.getLayoutParams();

		// setMargins takes pixels, so this 75 gap changes with screen density; the cast above
		// requires Go's layout params to be RelativeLayout.LayoutParams and throws otherwise.
		params.setMargins(0, 75, 0, 0);
		go.setLayoutParams(params);

	}

	/**
	 * When mCode already has focus it is cleared and then requested again; the soft keyboard is
	 * asked for only if requestFocus returns true, and any exception is printed and ignored.
	 */
	private void requestCodeFocus(){

		try {
			if (mCode.hasFocus()) {
				Log.v(logTag, "Already has focus");
				mCode.clearFocus();
			}

			if (mCode.requestFocus()) {
				Log.v(logTag, "requested focus");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mCode,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard through mCode's window token whether or not mCode is focused; the focus
	 * check below only logs.
	 */
	private void hideKeyboard(){
		try {
			if (!mCode.hasFocus()) {
				Log.v(logTag, "Does not have focus");
			}

			Log.v(logTag, "requested cancel focus");
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					mCode.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Any length other than 5 returns true, which consumes the action so nothing else happens. At
	 * 5 characters attemptLogin runs and false lets the TextView's default handling continue.
	 * Example: "1234" returns true and sends no request.
	 */
	@OnEditorAction(R.id.login_code_edittext)
	public boolean onCodeEditorAction(TextView textView, int id, KeyEvent event) {

		String code = mCode.getText().toString();
		if (code.length() != 5) {
			Log.v(logTag, "Enter length is not 5");
			return true;

		} else {
			attemptLogin();
		}

		return false;
	}

	private void attemptLogin() {
		// Store values at the time of the login attempt.
		String code = mCode.getText().toString();

		// If the code fails the check below, focus returns to mCode and no request is made.
		boolean cancel = false;
		View focusView = null;

		// The code must have exactly 5 characters.
		if (code.equals("") || code.length() != 5) {
			focusView = mCode;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to perform the user login attempt.
			Log.v(logTag, "DO LOGIN");
			// The spinner replaces the form and the keyboard is dismissed before the request is
			// queued. The callbacks below hide the spinner again in every case except success,
			// where the activity hands over to MainActivity.
			showProgress(true);
			hideKeyboard();

			Call<LoginVerifyResponse> call = ApiClient.getService().verifySms(phoneNumber, code);

			// Retrofit runs the call in the background and delivers onResponse or onFailure on
			// Android's main thread, which is why both can touch views directly.
			call.enqueue(new Callback<LoginVerifyResponse>() {
				@Override
				public void onResponse(final Response<LoginVerifyResponse> response, final Retrofit retrofit) {

					// isSuccess is true only for 2xx status codes; any other status, such as a
					// rejected code, takes the error branch.
					if (response.isSuccess()) {
						// login succeeded
						Log.v(LoginCodeActivity.logTag, "LoginSuccess");

						// body() is read for each field without a null check, and all five values
						// are stored before MainActivity is started.
						WorkboxPrefs.setUserId(LoginCodeActivity.this, response.body().userId);
						WorkboxPrefs.setApiKey(LoginCodeActivity.this, response.body().apiKey);
						WorkboxPrefs.setSecretKey(LoginCodeActivity.this, response.body().secretKey);
						WorkboxPrefs.setName(LoginCodeActivity.this, response.body().name);
						WorkboxPrefs.setProfilePicture(LoginCodeActivity.this, response.body().profilePicture);

						// defaultCompany is a map whose "_id" entry becomes the company id; with
						// no default company the stored id is overwritten with an empty string.
						if (response.body().defaultCompany != null) {
							Log.v(logTag, "DEFAULT COMPANY");
							WorkboxPrefs.setCompanyId(LoginCodeActivity.this, response.body().defaultCompany.get("_id"));
						} else {
							Log.v(logTag, "NO COMPANY" + response.body().defaultCompany);
							WorkboxPrefs.setCompanyId(LoginCodeActivity.this, "");
						}

						Intent intent = new Intent(LoginCodeActivity.this, MainActivity.class);
						intent.putExtra("MainActivityFirstLogin", response.body().firstLogin);
						// Clearing the task removes every activity below the new one, so Back from
						// MainActivity does not return to this screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);

					} else {
						// login failed

						try {
							// If parsing the error body or any later step throws, the exception is
							// printed and the spinner stays, because showProgress(false) comes
							// after this call.
							final String errorMessage = ApiClient.parseErrorMessage(response.errorBody());
							Log.e(logTag, "Failure to login " + errorMessage);

							showProgress(false);

							// Text and colour are captured before the error is shown so that the
							// delayed runnable can put them back after 3000 ms.
							final String originalText = loginTextView.getText().toString();
							final int originalColor = loginTextView.getTextColors().getDefaultColor();

							loginTextView.setText(errorMessage+"\nPlease try again");
							loginTextView.setTextColor(Color.parseColor("#BB0000"));

							// Focus and the keyboard go back to mCode so the user can retype the
							// code.
							requestCodeFocus();

							// Restore the original text and colour after a short delay
							new Handler().postDelayed(new Runnable() {


								@Override
								public void run() {
									// Skips the restore if loginTextView has been set to null, as
									// the binder's unbind does.
									if(loginTextView != null){
										loginTextView.setText(originalText);
										loginTextView.setTextColor(originalColor);
									}
								}
							}, 3000);


						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				@Override
				public void onFailure(final Throwable t) {
					// request failed
					Log.v(LoginCodeActivity.logTag, String.valueOf(t.getMessage()));
					// A transport failure only logs and hides the spinner; the form comes back
					// with the typed code still in place and no message is shown.
					showProgress(false);
				}
			});

		}
	}

	@OnClick(R.id.login_code_not_received)
	public void onCodeNotReceivedClicked(View view){
		// Starts LoginActivity with the task cleared, so this screen is not left behind it.
		Intent intent = new Intent(LoginCodeActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

	}

	@OnClick(R.id.login_code_go)
	public void loginGoClicked(View view) {

		String code = mCode.getText().toString();

		// Any length other than five only logs, so the user sees no feedback.
		if (code.length() != 5) {
			Log.v(LoginCodeActivity.logTag, "Not 5 chars in code");

		} else {
			attemptLogin();
		}
	}

	@OnClick(R.id.codeContainer)
	public void codeContainerClicked(View view){
		Log.v(logTag, "codeContainerClicked");
		// Tapping the slot area focuses mCode and asks for the keyboard.
		requestCodeFocus();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_code);

		try{
			// Fullscreen is requested after setContentView; if it fails, the exception is printed
			// and setup continues.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Must follow setContentView so the ids exist in the view tree, and must come before any
		// use of the bound fields below.
		ButterKnife.bind(this);

		this.phoneNumber = getIntent().getStringExtra("LoginCodeActivityNumber");
		Log.v(logTag, "In LoginCodeActivity with " + this.phoneNumber);

		mCode.addTextChangedListener(new TextWatcher() {

			/**
			 * This method is called to notify you that, somewhere within
			 * <code>s</code>, the text has been changed.
			 * It is legitimate to make further changes to <code>s</code> from
			 * this callback, but be careful not to get yourself into an infinite
			 * loop, because any changes you make will cause this method to be
			 * called again recursively.
			 *
			 * @param s
			 */
			@Override
			@SuppressLint("SetTextI18n")
			public void afterTextChanged(Editable s) {
				Log.v(logTag, "afterTextChanged");

				// Each change first resets all five slots to their placeholder images and greys
				// Go, then shows the first n characters in slots 1 to n. Example: "12" puts '1'
				// and '2' in slots 1 and 2, with images 3 to 5 still visible. Lengths above five
				// match no branch, so all placeholders show and Go stays grey.
				String code = s.toString();

				codeImage1.setVisibility(View.VISIBLE);
				codeImage2.setVisibility(View.VISIBLE);
				codeImage3.setVisibility(View.VISIBLE);
				codeImage4.setVisibility(View.VISIBLE);
				codeImage5.setVisibility(View.VISIBLE);

				codeText1.setVisibility(View.INVISIBLE);
				codeText2.setVisibility(View.INVISIBLE);
				codeText3.setVisibility(View.INVISIBLE);
				codeText4.setVisibility(View.INVISIBLE);
				codeText5.setVisibility(View.INVISIBLE);

				go.setTextColor(Color.parseColor("#AAAAAA"));

				if(code.length() == 0){
					// Nothing
				} else if(code.length() == 1){
					codeImage1.setVisibility(View.INVISIBLE);
					codeText1.setText(""+code.charAt(0));
					codeText1.setVisibility(View.VISIBLE);
				} else if(code.length() == 2){
					codeImage1.setVisibility(View.INVISIBLE);
					codeText1.setText(""+code.charAt(0));
					codeText1.setVisibility(View.VISIBLE);
					codeImage2.setVisibility(View.INVISIBLE);
					codeText2.setText(""+code.charAt(1));
					codeText2.setVisibility(View.VISIBLE);
				} else if(code.length() == 3){
					codeImage1.setVisibility(View.INVISIBLE);
					codeText1.setText(""+code.charAt(0));
					codeText1.setVisibility(View.VISIBLE);
					codeImage2.setVisibility(View.INVISIBLE);
					codeText2.setText(""+code.charAt(1));
					codeText2.setVisibility(View.VISIBLE);
					codeImage3.setVisibility(View.INVISIBLE);
					codeText3.setText(""+code.charAt(2));
					codeText3.setVisibility(View.VISIBLE) ;
				} else if(code.length() == 4){
					codeImage1.setVisibility(View.INVISIBLE);
					codeText1.setText(""+code.charAt(0));
					codeText1.setVisibility(View.VISIBLE);
					codeImage2.setVisibility(View.INVISIBLE);
					codeText2.setText(""+code.charAt(1));
					codeText2.setVisibility(View.VISIBLE);
					codeImage3.setVisibility(View.INVISIBLE);
					codeText3.setText(""+code.charAt(2));
					codeText3.setVisibility(View.VISIBLE) ;
					codeImage4.setVisibility(View.INVISIBLE);
					codeText4.setText(""+code.charAt(3));
					codeText4.setVisibility(View.VISIBLE);
				} else if(code.length() == 5){
					codeImage1.setVisibility(View.INVISIBLE);
					codeText1.setText(""+code.charAt(0));
					codeText1.setVisibility(View.VISIBLE);
					codeImage2.setVisibility(View.INVISIBLE);
					codeText2.setText(""+code.charAt(1));
					codeText2.setVisibility(View.VISIBLE);
					codeImage3.setVisibility(View.INVISIBLE);
					codeText3.setText(""+code.charAt(2));
					codeText3.setVisibility(View.VISIBLE) ;
					codeImage4.setVisibility(View.INVISIBLE);
					codeText4.setText(""+code.charAt(3));
					codeText4.setVisibility(View.VISIBLE);
					codeImage5.setVisibility(View.INVISIBLE);
					codeText5.setText(""+code.charAt(4));
					codeText5.setVisibility(View.VISIBLE);
					// Go turns black only at exactly five characters, the same length both submit
					// paths require.
					go.setTextColor(Color.parseColor("#000000"));
				}

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * are about to be replaced by new text with length <code>after</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param count
			 * @param after
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v(logTag, "beforeTextChanged start " + start + " count " + count + " after" + after);

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * have just replaced old text that had length <code>before</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param before
			 * @param count
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				Log.v(logTag, "onTextChanged start " + start + " count " + count);

			}
		});

		// Show the "code not received" hint if the user is still here after the delay
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs once, 16000 ms after onCreate, on the main thread; the paused flag is the
				// only thing that stops it.
				if(!paused){
					showLongHint();
				}
			}
		}, 16000);


	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing here sets paused back to false, so after any pause the pending hint is skipped
		// even if the user returns.
		paused = true;
	}

}
