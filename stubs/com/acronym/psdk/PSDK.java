/*
 * Stand-in for the PSDK library (com.acronym.psdk): open certifies the given user and answers
 * finish(U) at once, with p the user id and m a mark made from it; both are empty without a user.
 */
package com.acronym.psdk;

import android.content.Context;
import android.text.TextUtils;

public final class PSDK {

    private PSDK() {
    }

    public static void open(Context context, String userId, PSDKCallback callback) {
        U u = new U();
        if (!TextUtils.isEmpty(userId)) {
            u.p = userId;
            u.m = Integer.toHexString((context.getPackageName() + ":" + userId).hashCode());
        }
        callback.finish(u);
    }
}
