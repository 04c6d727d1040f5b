/*
 * Tracks the default network through one shared instance: startMonitoring registers a system
 * callback, and each callback works out a NetworkType on the calling thread, then posts to
 * ContextHolder.handler, where currentType is updated and every registered listener is told. Type
 * changes are reported only when the new type differs from currentType, so repeated capability
 * updates on the same transport stay silent. isNetworkAvailable asks NetWorkInfoUtils directly and
 * does not depend on the callback or on startMonitoring having been called.
 */
package com.nordavia.ai.lib_ai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.NetWorkInfoUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听（单例）：注册系统默认网络回调，在主线程通知网络可用、断开和类型变化。
 */
public class NetworkStateMonitor {

    /**
     * 网络类型。
     */
    public enum NetworkType {
        WIFI, MOBILE, OTHER, NONE
    }

    public interface NetworkStateListener {
        void onNetworkAvailable(NetworkType type);

        void onNetworkLost();

        void onNetworkTypeChanged(NetworkType networkType);
    }

    /**
     * Created on the first getInstance call; the context passed on any later call is ignored.
     */
    private static NetworkStateMonitor instance;

    private final Context context;
    private final ConnectivityManager connectivityManager;
    /**
     * Copy-on-write, so the notification loops walk a snapshot and a listener may add or remove
     * listeners from inside a callback without breaking the loop.
     */
    private final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written and read only inside the posted runnables, so it follows the order in which
     * callbacks reached the handler.
     */
    private NetworkType currentType = NetworkType.NONE;
    private boolean monitoring;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Capabilities are queried here, before posting, so the type reflects the network when
            // it became available.
            NetworkType type = getNetworkType(network);
            ContextHolder.handler.post(() -> {
                currentType = type;
                for (NetworkStateListener listener : listeners) {
                    listener.onNetworkAvailable(type);
                }
            });
        }

        @Override
        public void onLost(Network network) {
            ContextHolder.handler.post(() -> {
                currentType = NetworkType.NONE;
                for (NetworkStateListener listener : listeners) {
                    listener.onNetworkLost();
                }
            });
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            NetworkType type = toNetworkType(networkCapabilities);
            ContextHolder.handler.post(() -> {
                if (type != currentType) {
                    currentType = type;
                    for (NetworkStateListener listener : listeners) {
                        listener.onNetworkTypeChanged(type);
                    }
                }
            });
        }
    };

    private NetworkStateMonitor(Context context) {
        // Application context, so the singleton keeps no reference to the activity or service that
        // created it.
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateMonitor(context);
        }
        return instance;
    }

    public void addNetworkStateListener(NetworkStateListener listener) {
        // addIfAbsent means registering the same listener twice still gives one call per event.
        listeners.addIfAbsent(listener);
    }

    public void removeNetworkStateListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 开始监听，重复调用只注册一次。
     */
    public void startMonitoring() {
        if (!monitoring) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
            monitoring = true;
        }
    }

    public void stopMonitoring() {
        if (monitoring) {
            // The flag keeps this from unregistering a callback that is not registered, which
            // ConnectivityManager rejects with an exception.
            connectivityManager.unregisterNetworkCallback(networkCallback);
            monitoring = false;
        }
    }

    public boolean isNetworkAvailable() {
        return !NetWorkInfoUtils.isNetWorkError(context);
    }

    private NetworkType getNetworkType(Network network) {
        return toNetworkType(connectivityManager.getNetworkCapabilities(network));
    }

    /**
     * Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports counts as WIFI;
     * null capabilities, as for a network already gone when queried, give NONE, and any other
     * transport, such as Ethernet, gives OTHER.
     */
    private static NetworkType toNetworkType(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return NetworkType.NONE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.MOBILE;
        }
        return NetworkType.OTHER;
    }
}
