package com.huawei.tips.base.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.tips.base.util.TextUtils2;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SharedPreferences 封装类，按文件名称缓存实例
 */
public class SharedPrefs {
    // key为文件名称，value为SharedPrefs对象
    private static volatile Map<String, SharedPrefs> instances = new ConcurrentHashMap<>();

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    private boolean useApply = false;

    /**
     * The name "default" opens the app's default preferences file; any other name opens a private
     * file of that name. One editor is created here and every put goes through it.
     */
    private SharedPrefs(Context context, String preferenceName) {
        if ("default".equals(preferenceName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    /**
     * apply() writes to disk asynchronously, while commit() blocks until the write finishes. Each
     * put triggers one of them immediately.
     */
    private void commitChanges() {
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 使能apply机制
     * this 自身对象
     */
    public SharedPrefs enableApply() {
        // Returns this so it can be chained after getInstance. The flag lasts only until the next
        // getInstance call for this name, which resets it to commit.
        useApply = true;
        return this;
    }

    /**
     * 获取
     * @param key 名称
     * @return key对应的变量
     * boolean
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * 获取指定key的int value
     *
     * @param key 名称
     * @return key对应的变量
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * 获取
     * @param key 名称
     * @return key对应的变量
     * long
     */
    public long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0. Use getLongOrDefault to tell them
        // apart.
        return prefs.getLong(key, 0L);
    }

    public long getLongOrDefault(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * 获取
     * @param key 名称
     * @return key对应的变量
     * string
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * 保存
     * @param key  名称
     * @param value 值
     * this 自身对象
     */
    public SharedPrefs putBoolean(String key, boolean value) {
        // A null or empty key makes every put a no-op; nothing is written or committed.
        if (TextUtils2.isEmpty(key)) {
            return this;
        }

        editor.putBoolean(key, value);
        commitChanges();
        return this;
    }

    /**
     * 保存指定int key-value
     * @param key 名称
     * @param value 变量
     * @return 当前对象
     */
    public SharedPrefs putInt(String key, int value) {
        if (TextUtils2.isEmpty(key)) {
            return this;
        }

        editor.putInt(key, value);
        commitChanges();
        return this;
    }

    /**
     * 保存
     * @param key  名称
     * @param value 值
     * this 自身对象
     */
    public SharedPrefs putLong(String key, long value) {
        if (TextUtils2.isEmpty(key)) {
            return this;
        }

        editor.putLong(key, value);
        commitChanges();
        return this;
    }

    /**
     * 保存
     * @param key  名称
     * @param value 值
     * this 自身对象
     */
    public SharedPrefs putString(String key, String value) {
        if (TextUtils2.isEmpty(key)) {
            return this;
        }

        editor.putString(key, value);
        commitChanges();
        return this;
    }

    /**
     * 清空
     * this 自身对象
     */
    public SharedPrefs clear() {
        editor.clear();
        commitChanges();
        return this;
    }

    /**
     * 获取
     * @param context        上下文
     * @param prefEntryName 偏好文件名称
     * @return
     * SharedPrefs 实例
     */
    public static Optional<SharedPrefs> getInstance(Context context, String prefEntryName) {
        // A null context or empty name gives an empty Optional and caches nothing.
        if (Objects.isNull(context) || TextUtils2.isEmpty(prefEntryName)) {
            return Optional.empty();
        }

        // One instance per file name is kept for the life of the process. Only the context passed
        // on first use is ever used.
        instances.computeIfAbsent(prefEntryName, name -> new SharedPrefs(context, name));

        // Every lookup switches the shared instance back to commit mode, even if an earlier caller
        // enabled apply.
        Optional.ofNullable(instances.get(prefEntryName))
            .ifPresent(sharedPrefs -> sharedPrefs.useApply = false);

        return Optional.ofNullable(instances.get(prefEntryName));
    }
}
