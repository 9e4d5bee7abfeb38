/*
 * A plain config object filled in by its Builder. Every setter writes into one instance, and
 * build() returns that same instance, so changing a builder after build() also changes the config
 * already returned. The fields are package-private so that CloudReporterFactory reads them
 * directly. Unset fields keep Java defaults: null, false and 0.
 */
package g.channel.account;

import android.content.Context;

/** Who reports through a {@link CloudReporter}: the SDK's name and version, and how to report. */
public class ReporterConfig {
    Context context;
    /**
     * When true, the reporter also writes each event to Timber; events are sent whether or not it
     * is set.
     */
    boolean debug;
    String sdkName;
    String sdkVersion;
    int handleTypeIfError;

    public static Builder builder() {
        return new Builder();
    }

    /** Builds a {@link ReporterConfig}. */
    public static class Builder {
        /**
         * Created once per builder; build() hands out this instance without copying it.
         */
        private final ReporterConfig config = new ReporterConfig();

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setSdkName(String sdkName) {
            config.sdkName = sdkName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setHandleTypeIfError(int handleTypeIfError) {
            config.handleTypeIfError = handleTypeIfError;
            return this;
        }

        public ReporterConfig build() {
            return config;
        }
    }
}
