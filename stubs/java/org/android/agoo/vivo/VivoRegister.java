// Stand-in for an Umeng vendor push channel, which the registry does not serve: registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
