/*
 * Shows a four-column grid of sticker images fetched from the server and returns the one the user
 * taps to the activity that started it. onCreate sets up the grid and enqueues the sticker
 * request. Only a successful response creates a StickerAdapter, so on any error the grid stays
 * empty and the failure is only logged. Each holder's click listener reads its row through the
 * adapter and calls finishWithSticker, which puts the string in the "extra_sticker_url" extra with
 * RESULT_OK and closes the screen. Callers must start this activity for a result to receive it.
 */
package quamevik.com.workbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import quamevik.com.workbox.json.StringDataResponse;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class StickerSelectActivity extends AppCompatActivity {
    private static final String TAG = StickerSelectActivity.class.getSimpleName();
    private RecyclerView recyclerView;

    /**
     * Sets the result before finish so the caller's onActivityResult gets RESULT_OK and the tapped
     * sticker string.
     */
    private void finishWithSticker(String stickerUrl) {
        Intent intent = new Intent();
        intent.putExtra("extra_sticker_url", stickerUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_sticker_activity);
        recyclerView = (RecyclerView)findViewById(R.id.stickers_recycler_view);

        // Setup grid with 4 columns
        GridLayoutManager layoutManager = new GridLayoutManager(StickerSelectActivity.this, 4);
        recyclerView.setLayoutManager(layoutManager);

        // Get list of stickers from server and populate
        Call<StringDataResponse> call = ApiClient.getService().getStickers();
        // The callback runs after the request completes, which is later than onCreate returns, so
        // the grid shows nothing until an adapter is attached.
        call.enqueue(new Callback<StringDataResponse>() {
            @Override
            public void onResponse(Response<StringDataResponse> response, Retrofit retrofit) {
                // A non-success HTTP status goes here. The error body is parsed only for the log,
                // and any exception from parsing is printed rather than thrown.
                if (!response.isSuccess()) {
                    try {
                        String errorMessage = ApiClient.parseErrorMessage(response.errorBody());
                        Log.e(TAG, "Failure to get feed " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    StringDataResponse stickerResponse = response.body();
                    List<String> data = stickerResponse.data;
                    // Copies the strings into a new list sized to the response, so the adapter
                    // holds its own list rather than the response object's field.
                    List<String> stickers = new ArrayList<>(data.size());
                    for (String sticker : data) {
                        stickers.add(sticker);
                    }

                    StickerAdapter adapter = new StickerAdapter(stickers, StickerSelectActivity.this);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up button acts like the system back key; since no result was set, the
            // caller receives RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Binds each sticker string to a grid cell. The list is fixed at construction, so the item
     * count is the size of the response's list.
     */
    class StickerAdapter extends RecyclerView.Adapter {
        private final List<String> items;
        private final Context context;
        private final LayoutInflater inflater;

        StickerAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createStickerViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindSticker((StickerViewHolder)viewHolder, i);
        }

        private String getItem(int position) {
            return this.items.get(position);
        }

        /**
         * The sticker string is handed to Picasso as the image address, and Picasso loads it
         * asynchronously into the cell's ImageView.
         */
        public void bindSticker(StickerViewHolder holder, int position) {
            String sticker = getItem(position);
            Picasso.with(StickerSelectActivity.this)
                    .load(sticker)
                    .into(holder.imageView);
        }

        public StickerViewHolder createStickerViewHolder(ViewGroup parent, int i) {
            // Passes false for attachToRoot so the parent only supplies layout params;
            // RecyclerView attaches the view itself.
            return new StickerViewHolder(this.inflater.inflate(R.layout.sticker_item,
                    parent,
                    false));
        }

        /**
         * Holder for the items in the list
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            StickerViewHolder(View v) {
                super(v);

                imageView = (ImageView) v.findViewById(R.id.sticker_image);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION (-1) while the holder is not
                        // bound to a row, for example during a layout change, so such taps are
                        // ignored instead of indexing the list with -1.
                        int position = getAdapterPosition();
                        if (position >= 0) {
                            finishWithSticker(getItem(position));
                        }
                    }
                });
            }
        }
    }
}
