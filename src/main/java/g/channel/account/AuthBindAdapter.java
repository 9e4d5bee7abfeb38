/*
 * Renders one row per login method in the account management list and reports taps back to a
 * listener. The binder creates view holders from the item layout. Each holder fills in the icon
 * and the name, plus a bind-status label. The label is chosen from the row's isBind flag, the
 * global multiBindStatus setting and the adapter's bindPosition. bindPosition is set at
 * construction or through setBindPosition, and it is read only when a row is bound, so rows must
 * be rebound for a change to show.
 */
package g.channel.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.LanguageUtils;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * <p/>
 * Description: 账号管理中心 授权页面适配器
 */
public class AuthBindAdapter extends ItemViewBinder<BindAuthInfo, AuthBindAdapter.AccountViewHolder> {
    private HistoryClickListener itemClickListener;
    /**
     * When this equals noBind and multi-bind is off, every row shows the go-to-bind label.
     */
    private int bindPosition;

    public void setBindPosition(int pos) {
        bindPosition = pos;
    }

    public int noBind = -1;

    public AuthBindAdapter(HistoryClickListener itemClickListener, int position) {
        this.itemClickListener = itemClickListener;
        this.bindPosition = position;
    }

    @NonNull
    @Override
    protected AccountViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated without attaching, because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.item_bind_account_management, parent, false);
        return new AccountViewHolder(view, itemClickListener);
    }

    @Override
    protected void onBindViewHolder(@NonNull AccountViewHolder viewHolder, @NonNull BindAuthInfo authInfo) {
        viewHolder.bind(authInfo, viewHolder.getAdapterPosition());
    }

    /**
     * 加载本地图片资源
     *
     * @param imgIcon iconView
     * @param localId res id
     */
    private void loadIcon(ImageView imgIcon, int localId) {
        // Reads resources from the SDK app context rather than the view's context. If that context
        // or its resources are missing, the icon is left unchanged.
        if (SdkCoreData.getInstance().getAppContext() == null || SdkCoreData.getInstance().getAppContext().getResources() == null) {
            return;
        }
        Drawable drawable = SdkCoreData.getInstance().getAppContext().getResources().getDrawable(localId);
        if (drawable != null && imgIcon != null) {
            imgIcon.setImageDrawable(drawable);
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgIcon, img_go;
        public TextView authName;
        public TextView tvBindStatus;
        HistoryClickListener itemClickListener;
        Context context;

        public AccountViewHolder(@NonNull View itemView, HistoryClickListener itemClickListener) {
            super(itemView);
            context = itemView.getContext();
            imgIcon = itemView.findViewById(R.id.img_auth_icon);
            authName = itemView.findViewById(R.id.tv_auth_name);
            tvBindStatus = itemView.findViewById(R.id.tv_bind_state);
            img_go = itemView.findViewById(R.id.img_go);
            // The arrow direction is picked once per holder from the default locale's language, so
            // a locale change affects only holders created afterwards.
            if (LanguageUtils.getInstance().isRtl(Locale.getDefault().getLanguage())) {
                loadIcon(img_go, R.drawable.icon_back_right_rtl);
            } else {
                loadIcon(img_go, R.drawable.icon_back_right);
            }
            this.itemClickListener = itemClickListener;
            // The whole row is the click target, not just the arrow.
            itemView.setOnClickListener(this);
        }

        public void bind(BindAuthInfo bindAuth, int position) {
            LoginMethodItem item = bindAuth.loginType;
            imgIcon.setImageResource(item.getIcon());
            authName.setText(item.getName());

            // Example: bindPosition -1 with multiBindStatus false shows the go-to-bind text and
            // returns before any color is set, whatever isBind is.
            if (bindPosition == noBind && !PlatformConfig.INSTANCE.multiBindStatus) {
                tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_go_to_bind));
                return;
            }
            // 已绑定
            if (bindAuth.isBind) {
                // With multi-bind on, a bound row shows unbind only when the cloud value
                // is_can_unbind is true. The cast unboxes that value, so it must be a non-null
                // Boolean.
                if (PlatformConfig.INSTANCE.multiBindStatus) {
                    boolean canUnbind = (boolean) ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("is_can_unbind");
                    if (canUnbind) {
                        tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_unbind));
                        tvBindStatus.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_color_999));
                    } else {
                        tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_has_bound));
                        tvBindStatus.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_has_bind));
                    }
                } else {
                    tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_has_bind));
                    tvBindStatus.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_has_bind));
                }
            } else {
                // Unbound rows are always grey; the text is go-bind with multi-bind on and
                // change-bind with it off.
                if (PlatformConfig.INSTANCE.multiBindStatus) {
                    tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_go_bind));
                    tvBindStatus.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_color_999));
                } else {
                    tvBindStatus.setText(context.getResources().getString(R.string.gsdk_account_change_bind));
                    tvBindStatus.setTextColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_color_999));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so listeners receive -1 in that case.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
