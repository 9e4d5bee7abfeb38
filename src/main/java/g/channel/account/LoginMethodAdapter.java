/*
 * Shows login methods in a RecyclerView, each row an icon and a name from a LoginMethodItem. A row
 * click records its position and sets authClick in the adapter before running the item's own
 * action. That action and later callers can then read which row was tapped through getOnClickItem
 * and isAuthClick. The compact flag chosen at construction decides whether rows keep the layout's
 * sizes or get a 40dp icon with side margins.
 */
package g.channel.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginMethodAdapter extends RecyclerView.Adapter<LoginMethodAdapter.LoginMethodViewHolder> {
    /**
     * A private copy, so later changes to the list passed in do not change the rows.
     */
    private List<LoginMethodItem> items = new ArrayList<>();

    /**
     * -1 until a row is clicked.
     */
    private int clickedItem = -1;
    private boolean authClick;
    private boolean compact;

    public LoginMethodAdapter(List<LoginMethodItem> items, boolean compact) {
        this.items.addAll(items);
        this.compact = compact;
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
    public LoginMethodAdapter.LoginMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_method, parent, false);
        return new LoginMethodViewHolder(view, compact);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginMethodViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LoginMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Context context;
        private final ImageView icon;
        private final TextView name;
        private LoginMethodItem item;

        public LoginMethodViewHolder(@NonNull View itemView, boolean compact) {
            super(itemView);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            if (!compact) {
                // Only non-compact rows are resized: 40dp icon, 15dp side margins and a 14dp top
                // margin on the name.
                setViewLayoutParams(icon, DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 40f), DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 40f));

                // The cast needs the name's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) name.getLayoutParams();
                lp.setMargins(0, DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 14f), 0, 0);
                name.setLayoutParams(lp);
            }

            itemView.setOnClickListener(this);
        }

        public void bind(LoginMethodItem item) {
            icon.setImageDrawable(context.getResources().getDrawable(item.getIcon()));
            name.setText(item.getName());

            // Kept so onClick can run the action of the item bound last.
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending,
            // and that value is stored as is.
            int itemPosition = this.getAdapterPosition();
            setOnClickItem(itemPosition);
            setAuthClick(true);
            item.onClickAction(v, itemPosition);
        }
    }

    /**
     * Writes nothing when width and height already match, so the 15dp margins are set only along
     * with a size change; the view must sit in a LinearLayout.
     */
    public static void setViewLayoutParams(View view, int width, int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if ((layoutParams.height != height) || (layoutParams.width != width)) {
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.setMargins(DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 15f), 0, DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 15f), 0);
            view.setLayoutParams(layoutParams);
        }
    }
}
