package quamevik.com.workbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per user, showing the "name" entry of the user's map. filter narrows the rows to the
 * users whose name contains the search text.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {
    private ArrayList<HashMap<String, String>> users = new ArrayList<>();
    private ArrayList<HashMap<String, String>> shownUsers = new ArrayList<>();
    private String filterText = "";
    private Context context;
    private RecyclerView recyclerView;

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public UserViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.user_row_name);
        }
    }

    public UsersAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the list; the current search text still applies to it.
     */
    public void setUsers(ArrayList<HashMap<String, String>> users) {
        this.users = users;
        filter(filterText);
    }

    /**
     * text arrives lower-cased; "" shows everyone. The list scrolls back to its first row.
     */
    public void filter(String text) {
        filterText = text;
        shownUsers = new ArrayList<>();
        for (HashMap<String, String> user : users) {
            String name = user.get("name");
            if (text.equals("") || (name != null && name.toLowerCase().contains(text))) {
                shownUsers.add(user);
            }
        }
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public int getItemCount() {
        return shownUsers.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.name.setText(shownUsers.get(position).get("name"));
    }
}
