/*
 * Shows companies as full-width cards and, when one is tapped, switches the app to that company.
 * One click listener is shared by every card and finds the tapped record by the RecyclerView child
 * position, so the list given to setCompanies must match what is displayed. Picking a company
 * writes its id and name to preferences, empties the shared post feed and restarts MainActivity in
 * a fresh task.
 */
package quamevik.com.workbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.media.MediaRecord;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CompanyPickerAdapter extends RecyclerView.Adapter {
  private static String TAG = CompanyPickerAdapter.class.getSimpleName();

  private ArrayList<MediaRecord> companies;
  private RecyclerView recyclerView;
  private Context context;

  /**
   * The tapped position indexes companies directly, because every row here is a company and there
   * is no header offset.
   */
  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      int position = recyclerView.getChildAdapterPosition(view);
      MediaRecord company = companies.get(position);

      WorkboxPrefs.setCompanyId(context, company.getId());
      WorkboxPrefs.setCompanyName(context, company.getName());

      // Replacing the shared feed with an empty list drops the posts that belonged to the
      // previously selected company.
      PostFeed.getInstance().setPosts(new ArrayList<MediaItem>());

      Intent intent = new Intent(context, MainActivity.class);

      // NEW_TASK with CLEAR_TASK clears the existing task before MainActivity starts, so back
      // navigation cannot return to the picker.
      intent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_CLEAR_TOP |
          Intent.FLAG_ACTIVITY_CLEAR_TASK);

      context.startActivity(intent);
    }
  };

  public static class CompanyViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public ImageView logo;
    public RelativeLayout container;

    public CompanyViewHolder(View view){
      super(view);

      container = (RelativeLayout)view.findViewById(R.id.pick_company_container);
      image = (ImageView)view.findViewById(R.id.pick_company_image);
      logo = (ImageView)view.findViewById(R.id.pick_company_logo);
    }
  }

  public CompanyPickerAdapter(Context context,
      RecyclerView recyclerView) {
    this.context = context;
    companies = new ArrayList<>();
    this.recyclerView = recyclerView;
  }

  /**
   * Casts the context to Activity, so the adapter must be built with an Activity context or this
   * throws ClassCastException.
   */
  private int getScreenWidth() {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    return Math.round(dm.widthPixels);
  }

  /**
   * Card height is a fixed fraction of screen width: a 1080 px screen gives round(0.56164384 ×
   * 1080) = 607 px.
   */
  private int getItemHeight() {
    return Math.round(0.56164384f * getScreenWidth());
  }

  @Override public int getItemCount() {
    return companies.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createCompanyViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindCompany((CompanyViewHolder)holder, position);
  }

  public void bindCompany(CompanyViewHolder holder, int position) {
    MediaRecord company = companies.get(position);
    Picasso.with(context).load(company.mimeType).into(holder.image);
    Picasso.with(context).load(company.title).into(holder.logo);
  }

  /**
   * Keeps the caller's list by reference and redraws every row.
   */
  public void setCompanies(ArrayList<MediaRecord> companies) {
    this.companies = companies;
    this.notifyDataSetChanged();
  }

  public CompanyViewHolder createCompanyViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View itemLayoutView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.pick_company_card, parent, false);

    itemLayoutView.setOnClickListener(itemClickListener);

    CompanyViewHolder companyViewHolder = new CompanyViewHolder(itemLayoutView);

    // Each card is sized once, when it is created, to the full screen width and the derived
    // height, so recycled cards keep that size.
    LinearLayout.LayoutParams containerParams
        = new LinearLayout.LayoutParams(getScreenWidth(), getItemHeight());
    companyViewHolder.container.setLayoutParams(containerParams);

    return companyViewHolder;
  }

}
