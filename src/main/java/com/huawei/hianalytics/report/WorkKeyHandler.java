/*
 * Singleton that holds one work key shared by all tags: a plain key, its encrypted form and the
 * time it was made. refreshWorkKey fetches a public key from the registry's global config, creates
 * a key on the first call, and replaces it once it is older than 12 hours. The getters read
 * whatever was last stored, so callers need to refresh first.
 */
package com.huawei.hianalytics.report;

import com.huawei.hianalytics.common.log.Logger;
import com.huawei.hianalytics.framework.config.GlobalConfig;

public class WorkKeyHandler {

    private final static WorkKeyHandler INSTANCE = new WorkKeyHandler();

    /**
     * A timestamp of 0 in this state means no key has been created yet.
     */
    private KeyState state = new KeyState();

    public static WorkKeyHandler getInstance() {
        return INSTANCE;
    }

    public String getEncryptedKey() {
        return state.encryptedKey;
    }

    public String getPlainKey() {
        return state.plainKey;
    }

    public long getTimestamp() {
        return state.timestamp;
    }

    /**
     * Depends on InstanceRegistry.register having supplied a global config; until then
     * getGlobalConfig returns null and this dereference throws.
     */
    private String fetchPubKey(String tag, String cipherVersion) {
        GlobalConfig config = InstanceRegistry.getInstance().getGlobalConfig();
        return config.getPublicKey(tag, cipherVersion);
    }

    private void storeKey(String encryptedKey, String plainKey, long timestamp) {
        state.setEncryptedKey(encryptedKey);
        state.setPlainKey(plainKey);
        state.setTimestamp(timestamp);
    }

    /**
     * The method is synchronized so that two refreshes cannot both decide the key is missing or
     * expired and each store a different one.
     */
    public synchronized void refreshWorkKey(String tag, String cipherVersion) {
        long saveKeyTime = this.getTimestamp();
        String pubKey = fetchPubKey(tag, cipherVersion);
        // Without a public key the stored key is left as it is, even if it is already expired.
        if (pubKey == null || pubKey.isEmpty()) {
            Logger.warn(WorkKeyHandler.class.getSimpleName(), "get rsa pubkey config error");
            return;
        }
        if (saveKeyTime == 0) {
            // Key is not generated and not saved
            long time = System.currentTimeMillis();
            String plainKey = com.huawei.secure.android.common.a.d.a_2.d(16);
            String encryptedKey = InstanceRegistry.getInstance().getGlobalConfig().encryptWorkKey(pubKey, plainKey);
            storeKey(encryptedKey, plainKey, time);
        } else {
            // Key is saved, check if expired
            long cur = System.currentTimeMillis();
            long delta = cur - saveKeyTime;
            //超过12小时,否则重用
            if (delta > 12 * 60 * 60 * 1000) {
                String plainKey = com.huawei.secure.android.common.a.d.a_2.d(16);
                String encryptedKey = InstanceRegistry.getInstance().getGlobalConfig().encryptWorkKey(pubKey, plainKey);
                // The new key takes the current time, which restarts the 12-hour window.
                storeKey(encryptedKey, plainKey, cur);
            }
        }
    }

    // Data class
    class KeyState {
        /**
         * 0 until the first key is stored.
         */
        long timestamp = 0;
        String encryptedKey;
        String plainKey;

        /**
         * These setters write through the handler's state field, and in this code that field
         * always refers to this same object.
         */
        void setTimestamp(long timestamp) {
            WorkKeyHandler.this.state.timestamp = timestamp;
        }

        void setEncryptedKey(String encryptedKey) {
            WorkKeyHandler.this.state.encryptedKey = encryptedKey;
        }

        void setPlainKey(String plainKey) {
            WorkKeyHandler.this.state.plainKey = plainKey;
        }
    }
}
