/*
 * Lists extra login platforms as text buttons, each styled with a platform-specific background and
 * text colour. Its click state works like LoginMethodAdapter: a row click stores its adapter
 * position and sets authClick before the bound item's action runs, so the action can read them
 * back. The adapter keeps its own copy of the item list given at construction.
 */
package g.channel.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;

import java.util.ArrayList;
import java.util.List;

public class MoreLoginAdapter extends RecyclerView.Adapter<MoreLoginAdapter.MoreLoginViewHolder> {
    private List<LoginMethodItem> items = new ArrayList<>();

    /**
     * -1 until a row is clicked or the setter is called.
     */
    private int clickedItem = -1;
    private boolean authClick;

    public MoreLoginAdapter(List<LoginMethodItem> items) {
        this.items.addAll(items);
    }

    public int getOnClickItem() {
        return clickedItem;
    }

    public boolean isAuthClick() {
        return authClick;
    }

    public void setOnClickItem(int onClickItem) {
        clickedItem = onClickItem;
    }

    public void setAuthClick(boolean authClick) {
        this.authClick = authClick;
    }

    @NonNull
    @Override
    public MoreLoginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows inflate item_login_more; there is a single view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_more, parent, false);
        return new MoreLoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreLoginViewHolder holder, int position) {
        // Only the row at the last position gets its background's bottom set to 0.
        if (position == (items.size() - 1)) {
            holder.background.setBottom(0);
        }
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MoreLoginViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Context context;
        private final TextView nameView;
        private LoginMethodItem item;
        private LinearLayout background;

        public MoreLoginViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            nameView = itemView.findViewById(R.id.tv_name);
            // The background view is a LinearLayout that bind restyles per platform.
            background = itemView.findViewById(R.id.ll_bg);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public void bind(LoginMethodItem item) {
            nameView.setText(item.getName());
            // Line, Vk, Facebook and Twitter get white text on their own background; Kakao and
            // Google use their own colours. Any other platform goes to default and keeps the
            // background and text colour already on the view.
            switch (item.getPlatform()) {
                case Line:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_lien_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case Kakao:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_kakao_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.gsdk_account_kakao_color));
                    break;
                case Google:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_google_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.gsdk_account_google_color));
                    break;
                case Vk:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_vk_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case Facebook:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_facebook_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case Twitter:
                    background.setBackground(context.getResources().getDrawable(R.drawable.icon_twitter_bg));
                    nameView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                default:
                    break;
            }
            // Stored after styling so onClick runs this item's action.
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The position is taken at click time, not bind time, so it reflects the row's current
            // place; it can be NO_POSITION (-1) during a pending layout.
            int itemPosition = this.getAdapterPosition();
            setOnClickItem(itemPosition);
            setAuthClick(true);
            item.onClickAction(v, itemPosition);
        }
    }
}
