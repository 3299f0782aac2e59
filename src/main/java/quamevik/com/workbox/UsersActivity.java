/*
 * Shows the company's users in a list and filters them as the user types in a search box that
 * replaces the header. onCreate binds the views, attaches a UsersAdapter, and installs listeners
 * for text changes and keyboard actions. It then loads users by the company id from preferences
 * and hands them to the adapter. Each edit passes the lowercased text to the adapter's filter.
 * Tapping the header or the search button opens the search box and, shortly after, the keyboard.
 * Closing hides the box only when its text is empty, so an active filter stays visible.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import quamevik.com.workbox.fonts.AvenirMediumEditText;
import quamevik.com.workbox.fonts.AvenirMediumTextView;
import quamevik.com.workbox.json.UsersResponse;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A searchable list of users in this company
 */
public class UsersActivity extends Activity {
    private static String TAG = UsersActivity.class.getSimpleName();
    private UsersAdapter adapter;

    /**
     * These fields are filled by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @Bind(R.id.users_recycleview) RecyclerView mRecyclerView;
    @Bind(R.id.activity_users_search) AvenirMediumEditText search;
    @Bind(R.id.activity_users_header_text) AvenirMediumTextView headerText;
    @Bind(R.id.activity_users_search_button) ImageButton searchButton;

    private void filterUsers(String newText) {
        Log.v(TAG, "Filter on text " + newText);
        adapter.filter(newText);
    }

    /**
     * Swaps the header for the edit box and turns the button into an exit icon.
     * searchButtonClicked later reads the box's visibility to decide between opening and closing.
     */
    private void showSearch() {
        search.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.INVISIBLE);
        searchButton.setImageResource(R.drawable.exit_search);

        Handler uiThreadHandler = new Handler();
        // Runs 100 ms after the box becomes visible, on the thread that created the Handler. The
        // null check skips the call if the bound field has been cleared by then.
        uiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (search != null) {
                    showKeyboard();
                }
            }
        }, 100);
    }

    private void hideKeyboard() {
        try {
            // Focus state is only logged. The keyboard is hidden from the box's window either way,
            // and any exception is printed and swallowed.
            boolean hadFocus = search.hasFocus();
            if (!hadFocus) {
                Log.v(TAG, "Does not have focus");
            }
            Log.v(TAG, "requested cancel focus");
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKeyboard() {
        try {
            // Hides any open keyboard first, then shows it only if the search box actually
            // accepted focus, because showSoftInput is aimed at the focused view.
            hideKeyboard();
            final InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            final boolean gotFocus = search.requestFocus();
            if (gotFocus) {
                Log.v(TAG, "requested focus");
                inputMethodManager.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUsers() {
        // The company id comes from stored preferences. The list keeps the adapter's initial
        // contents until a successful response calls setUsers.
        Call<UsersResponse> call = ApiClient.getService().getCompanyUsers(WorkboxPrefs.getCompanyId());
        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Response<UsersResponse> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    try {
                        String errorMessage = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to get users " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    UsersResponse usersResponse = response.body();
                    adapter.setUsers(usersResponse.data);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    public void hideSearch() {
        // When text is present, the box and exit icon stay, so the user still sees what the list
        // is filtered by; only the keyboard goes.
        if (search.getText().length() == 0) {
            search.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.VISIBLE);
            searchButton.setImageResource(R.drawable.search_icon);
            hideKeyboard();
        } else {
            hideKeyboard();
        }
    }
    
    @OnClick(R.id.activity_users_back)
    public void backClicked() {
        Log.v(TAG, "Back clicked");
        finish();
    }

    @OnClick(R.id.activity_users_header_text)
    public void headerClicked() {
        showSearch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users);

        ButterKnife.bind(this);

        // Setup recycler view and adapter
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new UsersAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercases the query, so the adapter receives "ann" whether the user typed "Ann"
                // or "ANN". An empty box yields "".
                final String text = s.length() == 0 ? "" : s.toString().toLowerCase();
                filterUsers(text);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event means the call came from an IME action. Both Done and Next close
                // the search; other actions fall through unhandled.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideSearch();
                        handled = true;
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideSearch();
                        handled = true;
                    } else {
                        Log.v(TAG, "OTHER");
                    }
                } else if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v(TAG, "ACTION_DOWN");
                        handled = true;
                    } else {
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // Loading starts after the adapter exists, because the response callback calls
        // adapter.setUsers.
        loadUsers();
    }

    @OnClick(R.id.activity_users_search_button)
    public void searchButtonClicked() {
        Log.v(TAG, "Search clicked");
        // The button toggles. A hidden box opens. A visible box is emptied first, which also
        // clears the filter through the text watcher, and then hideSearch finds it empty and
        // restores the header.
        if (search.getVisibility() != View.VISIBLE) {
            showSearch();
        } else {
            search.setText("");
            hideSearch();
        }
    }
}
