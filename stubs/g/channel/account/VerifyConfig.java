// Stand-in for ByteDance's risk-control captcha SDK (BdTuring): its configuration.
package g.channel.account;

import android.content.Context;

/** Who asks for verification (app, device, region) and which challenge the server demands. */
public class VerifyConfig {

    /** The region of the verification service. */
    public enum Region {
        REGION_CHINA, REGION_SINGAPOER, REGION_USA_EAST
    }

    String appId;
    String appName;
    String appVersion;
    String language;
    String channel;
    String deviceId;
    String installId;
    Region region;
    Context context;
    int challengeCode;

    /** The challenge to show: 1105 a slider, 1104 a tap. */
    public void setChallengeCode(int challengeCode) {
        this.challengeCode = challengeCode;
    }

    /** Builds a {@link VerifyConfig}. */
    public static class Builder {
        private final VerifyConfig config = new VerifyConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder language(String language) {
            config.language = language;
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder deviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder installId(String installId) {
            config.installId = installId;
            return this;
        }

        public Builder regionType(Region region) {
            config.region = region;
            return this;
        }

        public VerifyConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
