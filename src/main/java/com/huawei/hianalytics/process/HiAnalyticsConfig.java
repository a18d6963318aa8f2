package com.huawei.hianalytics.process;

/**
 * Config of one report type: where its events go.
 */
public class HiAnalyticsConfig {
    final String collectUrl;

    private HiAnalyticsConfig(Builder builder) {
        this.collectUrl = builder.collectUrl;
    }

    /**
     * The device-field switches are kept off by the app; this client sends no device fields.
     */
    public static class Builder {
        private String collectUrl;

        private boolean enableMccMnc;

        private boolean enableSession;

        private boolean enableUUID;

        /**
         * The events are posted to this URL as it is, with no path added.
         */
        public Builder setCollectURL(String url) {
            this.collectUrl = url;
            return this;
        }

        public Builder setEnableMccMnc(boolean enable) {
            this.enableMccMnc = enable;
            return this;
        }

        public Builder setEnableSession(boolean enable) {
            this.enableSession = enable;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            this.enableUUID = enable;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
