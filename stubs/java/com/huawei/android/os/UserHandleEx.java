/*
 * Stand-in for the EMUI system API UserHandleEx: getUserHandle(id) is Android's UserHandle.of(id)
 * (-2 is the current user).
 */
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
