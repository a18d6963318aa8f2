package com.huawei.hianalytics.process;

/**
 * Config of one report type: where its events go and which device fields go with them.
 */
public class HiAnalyticsConfig {
    final String collectUrl;

    final boolean enableMccMnc;

    final boolean enableSession;

    final boolean enableUUID;

    private HiAnalyticsConfig(Builder builder) {
        this.collectUrl = builder.collectUrl;
        this.enableMccMnc = builder.enableMccMnc;
        this.enableSession = builder.enableSession;
        this.enableUUID = builder.enableUUID;
    }

    /**
     * Every switch is off unless set.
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
