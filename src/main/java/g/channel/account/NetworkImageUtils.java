/*
 * Loads an image URL into an ImageView with Glide, using one drawable both while loading and when
 * the load fails.
 */
package g.channel.account;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class NetworkImageUtils {
    public static void setNetworkImage(Context context, ImageView imageView, String url,
                                       @DrawableRes int placeholderId) {

        // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk for
        // later loads.
        RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeholderId)
            .error(placeholderId);
        Glide.with(context).load(url).apply(options).into(imageView);

    }
}
