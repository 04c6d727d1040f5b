// Stand-in for an Umeng vendor push channel, which the registry does not serve: registering does nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
