/*
 * Maps between Platform values, numeric user types, icons and display names, and builds the list
 * of login methods to offer. The numbers used are 1 for guest, 5 Google, 6 Facebook, 7 Twitter, 8
 * Line, 9 Kakao and 10 Vk. The reverse lookups also use 99 for SuccessionCode. A mapping change
 * has to be made in every switch, because each method keeps its own table.
 */
package g.channel.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bytedance.ttgame.channel.R;

import java.util.ArrayList;
import java.util.List;

public class UserTypeUtils {

    public static int getUserType(Platform platformType) {
        // Any platform without a case here, such as SuccessionCode, returns 1, the same value as a
        // guest. A null platformType throws when the switch runs.
        int userType = 1;
        switch (platformType) {
            case Google:
                userType = 5;
                break;
            case Kakao:
                userType = 9;
                break;
            case Facebook:
                userType = 6;
                break;
            case Twitter:
                userType = 7;
                break;
            case Line:
                userType = 8;
                break;
            case Vk:
                userType = 10;
                break;
        }
        return userType;
    }

    public static Drawable getIconByUserType(Context context, int userType) {
        Drawable result = null;

        // Unknown types fall back to the visitor icon, the same as type 1. For example, 99 shows
        // the visitor icon, not a SuccessionCode one.
        switch (userType) {
            case 1:
                result = context.getResources().getDrawable(R.drawable.icon_visitor);
                break;
            case 5:
                result = context.getResources().getDrawable(R.drawable.icon_google);
                break;
            case 9:
                result = context.getResources().getDrawable(R.drawable.icon_kakao);
                break;
            case 6:
                result = context.getResources().getDrawable(R.drawable.icon_facebook);
                break;
            case 7:
                result = context.getResources().getDrawable(R.drawable.icon_twitter);
                break;
            case 8:
                result = context.getResources().getDrawable(R.drawable.icon_line);
                break;
            case 10:
                result = context.getResources().getDrawable(R.drawable.icon_vk);
                break;
            default:
                result = context.getResources().getDrawable(R.drawable.icon_visitor);
                break;
        }

        return result;
    }

    public static Platform getPlatformByUserType(int userType) {
        Platform platformType = null;
        // Type 1, and any number not listed, leaves platformType null, so callers must handle a
        // null platform.
        switch (userType) {
            case 5:
                platformType = Platform.Google;
                break;
            case 9:
                platformType = Platform.Kakao;
                break;
            case 8:
                platformType = Platform.Line;
                break;
            case 6:
                platformType = Platform.Facebook;
                break;
            case 7:
                platformType = Platform.Twitter;
                break;
            case 99:
                platformType = Platform.SuccessionCode;
                break;
            case 10:
                platformType = Platform.Vk;
                break;
            default:
                break;
        }
        return platformType;
    }

    public static String getPlatformNameByUserType(int userType) {
        Platform platformType = null;
        // Unlike getPlatformByUserType, type 1 returns "guest" and any unlisted type returns
        // "Succession" at once. This means platformType is never null when getPlatformName is
        // called below.
        switch (userType) {
            case 5:
                platformType = Platform.Google;
                break;
            case 9:
                platformType = Platform.Kakao;
                break;
            case 8:
                platformType = Platform.Line;
                break;
            case 6:
                platformType = Platform.Facebook;
                break;
            case 7:
                platformType = Platform.Twitter;
                break;
            case 99:
                platformType = Platform.SuccessionCode;
                break;
            case 10:
                platformType = Platform.Vk;
                break;
            case 1:
                return "guest";
            default:
                return "Succession";
        }
        return platformType.getPlatformName();
    }

    public static ArrayList<LoginMethodItem> getLoginTypes(List<String> data) {
        ArrayList<LoginMethodItem> loginTypes = new ArrayList<>();
        // A null or empty list gives Facebook, Gmail and Line without checking any PlatformConfig
        // id.
        if (data == null || data.size() == 0) {
            loginTypes.add(LoginMethodItem.Facebook);
            loginTypes.add(LoginMethodItem.Gmail);
            loginTypes.add(LoginMethodItem.Line);
        } else {
            // Entries keep the input order. A name is added only if PlatformConfig has a non-empty
            // id for it, and unknown names are skipped. For example, ["line", "google", "other"]
            // with both ids set yields Line, then Gmail. Matching is case-sensitive, duplicates
            // add duplicates, and a non-empty list with no matches returns an empty list, not the
            // defaults.
            for (int i = 0; i < data.size(); i++) {
                String item = data.get(i);
                if ("google".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.googlePlatFormId)) {
                    loginTypes.add(LoginMethodItem.Gmail);
                } else if ("line".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.linePlatFormId)) {
                    loginTypes.add(LoginMethodItem.Line);
                } else if ("facebook".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.facebookPlatFormId)) {
                    loginTypes.add(LoginMethodItem.Facebook);
                }  else if ("twitter".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.twitterPlatFormId)) {
                    loginTypes.add(LoginMethodItem.Twitter);
                } else if ("kakaotalk".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.kakaoTalkPlatFormId)) {
                    loginTypes.add(LoginMethodItem.Kakao);
                } else if ("vk".equals(item) && !TextUtils.isEmpty(PlatformConfig.INSTANCE.vkPlatFormId)) {
                    loginTypes.add(LoginMethodItem.VK);
                }
            }
        }
        return loginTypes;
    }
}
