/*
 * Shows the companies the user can switch to. onCreate sets up a vertical RecyclerView with a
 * CompanyPickerAdapter, shows the current company name from WorkboxPrefs, then loads the list from
 * the API. The raw records in the response become MediaRecord objects and are handed to the
 * adapter in one call. Failures are only logged and leave the list without entries from this
 * fetch.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.fonts.AvenirHeavyTextView;
import quamevik.com.workbox.json.CompanyResponse;
import quamevik.com.workbox.media.MediaRecord;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PickCompanyActivity extends Activity {

    @Bind(R.id.pick_company_recycleview)
    RecyclerView mRecyclerView;

    @Bind(R.id.pick_company_signed_in_company)
    AvenirHeavyTextView signedInto;

    private CompanyPickerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private static String TAG = PickCompanyActivity.class.getSimpleName();


    /**
     * Must run after the adapter exists, since the success callback hands the list straight to it.
     */
    private void loadCompanies(){
        ApiClient.getService().getCompany().enqueue(new Callback<CompanyResponse>() {
            @Override
            public void onResponse(Response<CompanyResponse> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    try {
                        String message = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to get feed " + message);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {

                    CompanyResponse companyResponse = response.body();

                    ArrayList<MediaRecord> companies = new ArrayList<MediaRecord>();


                    // Each record's keys map onto MediaRecord setters: _id to id, androidCardImage
                    // to mime type, logo to title and name to name. An absent key becomes null.
                    for(HashMap<String, String> record : companyResponse.data){
                        MediaRecord company = new MediaRecord();
                        company.setId(record.get("_id"));
                        company.setMimeType(record.get("androidCardImage"));
                        company.setTitle(record.get("logo"));
                        company.setName(record.get("name"));
                        companies.add(company);
                    }
                    // The complete list is handed over in one call; an empty data array yields an
                    // empty list.
                    adapter.setCompanies(companies);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_company);
        ButterKnife.bind(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.pick_company_recycleview);
        // Fixed size tells RecyclerView that changes to the items do not resize the view itself,
        // so it can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new CompanyPickerAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(adapter);

        // Shows the company name stored in WorkboxPrefs.
        signedInto.setText(WorkboxPrefs.getCompanyName());

        loadCompanies();
    }
}
