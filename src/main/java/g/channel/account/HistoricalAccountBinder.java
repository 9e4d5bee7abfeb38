/*
 * Binds saved account records into rows of a multitype RecyclerView list. For each UserInfoData it
 * picks an icon (international flavor only), a display name and a last-login time. It marks the
 * row at adapter position 0 as the most recent. The view holder routes taps: the delete icon calls
 * HistoryDeleteListener, and a tap on the row itself calls HistoryClickListener, each with the
 * row's adapter position.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.UserInfoData;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class HistoricalAccountBinder extends ItemViewBinder<UserInfoData, HistoricalAccountBinder.HistoricalAccountViewHolder> {
    private HistoryDeleteListener deleteListener;
    private HistoryClickListener clickListener;
    private Activity activity;

    public HistoricalAccountBinder(HistoryClickListener clickListener, HistoryDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        this.clickListener = clickListener;
    }

    public HistoricalAccountBinder(HistoryClickListener clickListener, HistoryDeleteListener deleteListener, Activity activity) {
        this.deleteListener = deleteListener;
        this.clickListener = clickListener;
        this.activity = activity;
    }

    @NonNull
    @Override
    protected HistoricalAccountViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_historical_account, parent, false);
        // Listeners are handed to each holder when it is created, so they must be in place before
        // the list creates rows.
        return new HistoricalAccountViewHolder(view, clickListener, deleteListener);
    }

    @Override
    protected void onBindViewHolder(@NonNull HistoricalAccountViewHolder holder, @NonNull UserInfoData item) {
        Context context = holder.itemView.getContext();
        Drawable icon = null;
        // An international guest (userType 1) with linked entries takes its icon from the last
        // connect_infos entry. For example, a last entry with user_type 5 shows the Google icon
        // from UserTypeUtils.
        if (FlavorUtilKt.isI18nFlavor() && item.userType == 1 && item.connect_infos != null && item.connect_infos.size() > 0) {
            icon = UserTypeUtils.getIconByUserType(context, item.connect_infos.get(item.connect_infos.size() - 1).user_type);
        } else {
            icon = UserTypeUtils.getIconByUserType(context, item.userType);
        }

        // iconView is only looked up in the international flavor, so it is only set under the same
        // check.
        if (FlavorUtilKt.isI18nFlavor()) {
            if (icon!=null) {
                holder.iconView.setImageDrawable(icon);
            }
        }

        // Formats the date with Locale.ENGLISH whatever the device language, then puts it into the
        // localized last-login template.
        String loginTime = String.format(context.getString(R.string.gsdk_account_last_login_time), DateFormatUtils.getYMDByLocale(item.loginTime, Locale.ENGLISH));
        holder.lastLoginTimeView.setText(loginTime);

        // User type 2 shows its mobile number if present, else its nickname. An international
        // guest with linked entries shows the last entry's nickname, matching the icon choice.
        // Everything else shows the nickname.
        if (item.userType == 2) {
            if (TextUtils.isEmpty(item.mobile)) {
                holder.nicknameView.setText(item.nickname);
            } else {
                holder.nicknameView.setText(item.mobile);
            }
        } else if (FlavorUtilKt.isI18nFlavor() && item.userType == 1 && item.connect_infos != null && item.connect_infos.size() > 0) {
            holder.nicknameView.setText(item.connect_infos.get(item.connect_infos.size() - 1).nickname);
        } else {
            holder.nicknameView.setText(item.nickname);
        }

        // The caller's list order decides which account gets the recent marker. The else branch
        // hides the marker on recycled rows.
        if (holder.getAdapterPosition() == 0) {
            holder.recentlyView.setVisibility(View.VISIBLE);
        } else {
            holder.recentlyView.setVisibility(View.GONE);
        }
    }

    static class HistoricalAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nicknameView;
        TextView lastLoginTimeView;
        ImageView deleteView;
        TextView recentlyView;
        HistoryDeleteListener deleteListener;
        HistoryClickListener clickListener;

        HistoricalAccountViewHolder(@NonNull View itemView, HistoryClickListener clickListener, HistoryDeleteListener deleteListener) {
            super(itemView);
            if (FlavorUtilKt.isI18nFlavor()) {
                iconView = itemView.findViewById(R.id.img_icon);
            }
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            lastLoginTimeView = itemView.findViewById(R.id.tv_last_login_time);
            deleteView = itemView.findViewById(R.id.img_delete_account);
            recentlyView = itemView.findViewById(R.id.tv_recently);
            this.deleteListener = deleteListener;
            this.clickListener = clickListener;
            // The holder handles clicks on both the delete icon and the whole row, and onClick
            // tells them apart by view id.
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and it is passed on unchanged.
            if (viewId == R.id.img_delete_account) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(getAdapterPosition());
                }
            } else {
                // Unlike deleteListener, clickListener is not null-checked, so a row tap needs a
                // non-null click listener.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }
}
