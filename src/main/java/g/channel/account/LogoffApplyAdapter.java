/*
 * Shows LogoffApplyItem entries as rows, each with a title and a detail text. The adapter keeps
 * the list reference it was given, so later changes to that list appear once the caller notifies
 * the adapter.
 */
package g.channel.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;

import java.util.ArrayList;

public class LogoffApplyAdapter extends RecyclerView.Adapter<LogoffApplyAdapter.LogoffViewHolder> {
    private ArrayList<LogoffApplyItem> items;

    public LogoffApplyAdapter(ArrayList<LogoffApplyItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public LogoffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applies_for_logoff, parent, false);
        return new LogoffViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogoffViewHolder holder, int position) {
        LogoffApplyItem item = items.get(position);
        // A null entry leaves a recycled row showing its previous texts.
        if(item != null) {
            holder.titleView.setText(item.tvTitle);
            holder.detailView.setText(item.tvDetail);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        if (items != null) {
            return items.size();
        }else {
            return 0;
        }
    }

    static class LogoffViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;

        /**
         * Both text views are found once, when the row is inflated, so binding only sets text.
         */
        LogoffViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            detailView = itemView.findViewById(R.id.tv_detailed);
        }
    }
}
