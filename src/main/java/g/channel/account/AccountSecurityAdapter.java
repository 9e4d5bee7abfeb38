/*
 * Shows a list of title strings as clickable rows, each with the same right-arrow icon, and
 * reports row taps to one registered listener. The adapter itself is the click listener of every
 * row view: onBindViewHolder stores the row's position as the view tag, and onClick reads that tag
 * back and forwards it with the view.
 */
package g.channel.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;

import java.util.ArrayList;

public class AccountSecurityAdapter extends RecyclerView.Adapter<AccountSecurityAdapter.ItemViewHolder> implements View.OnClickListener {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<String> items;
    private OnItemClickListener listener = null;

    public AccountSecurityAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_security, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);

        // One listener serves all rows, so the tapped row's index comes from the tag set at bind
        // time, not from the holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The tag holds the position as of this bind. onClick unboxes it, so a row view must be
        // bound before it can be tapped.
        holder.itemView.setTag(position);
        if (items != null) {
            holder.titleText.setText(items.get(position));
        }
        holder.iconImage.setImageResource(R.drawable.icon_back_right);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconImage;

        ItemViewHolder(@NonNull View v) {
            super(v);
            titleText = v.findViewById(R.id.tv_title);
            iconImage = v.findViewById(R.id.img_right);
        }
    }
}
