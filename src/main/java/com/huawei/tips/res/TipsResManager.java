/*
 * Lazy singleton, created by the holder class on the first getInstance. updateRes runs ResUpdater
 * only when the query gate passes, and queryTips loads tips with the application context.
 */
package com.huawei.tips.res;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.res.json.TipsBean;
import com.huawei.tips.download.net.ResUpdater;
import com.huawei.tips.download.net.UpdateStrategy;
import com.huawei.tips.download.net.ZipCacheUnpacker;

import java.util.Optional;

public class TipsResManager {

    private UpdateStrategy updater = new ResUpdater();

    /**
     * Returns true when querying is not allowed, so a skipped run looks like a successful one;
     * only the updater returns false.
     */
    public boolean updateRes() {
        if (ResUpdater.isSupportQuery()) {
            return updater.shouldUpdate(new ZipCacheUnpacker());
        }
        return true;
    }

    public Optional<TipsBean> queryTips(String featureId, String tipsType) {
        return TipsResLoader.loadTips(BaseApp.getApplication(), featureId, tipsType);
    }

    private static class SingletonHolder {
        private static final TipsResManager INSTANCE = new TipsResManager();
    }

    private TipsResManager() {
    }

    public static TipsResManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
