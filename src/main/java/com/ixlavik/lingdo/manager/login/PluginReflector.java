/*
 * Looks up and calls methods on a channel SDK class by reflection, with the class name taken from
 * JointManager's configuration. The first findMethod loads that class and creates one instance
 * with its no-argument constructor, and invokeMethod calls the found method on that instance, so a
 * method from findMethod is what invokeMethod expects. A static helper also lists ChannelManager's
 * own public method names.
 */
package com.ixlavik.lingdo.manager.login;

import android.content.Context;
import android.util.Log;

import com.ixlavik.lingdo.lib.utils.PluginMethodException;
import com.ixlavik.lingdo.manager.JointManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PluginReflector {

    private Object pluginInstance;
    private Class<?> pluginClass;
    private String logTag;

    public PluginReflector() {
        this.logTag = getClass().getSimpleName();
    }

    public static List<String> listPublicMethodNames() {
        ArrayList result = new ArrayList();
        try {
            Class managerClass = ChannelManager.getInstance().getClass();
            for (Method m : managerClass.getDeclaredMethods()) {
                // The modifier set must equal PUBLIC alone, so a public static or public final
                // method is not listed; an exception returns the names gathered so far.
                if (Modifier.PUBLIC == m.getModifiers()) {
                    result.add(m.getName());
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
    protected static void initConfig(Context c) {
        JointManager.getInstance().initCfgConfigFile(c);
    }
    private static String getPluginClassName() {
        return JointManager.getInstance().getPluginSdkClassName();
    }

    /**
     * A null method, which findMethod returns on any failed lookup, and any exception from the
     * call, including one thrown by the invoked method itself, both surface as the same
     * PluginMethodException.
     */
    final Object invokeMethod(Method m, Object... args) throws PluginMethodException {
        if (m == null) {
            throw new PluginMethodException("该渠道还未实现此方法!");
        } else {
            try {
                return m.invoke(this.pluginInstance, args);
            } catch (Exception e) {
                e.printStackTrace();
                throw new PluginMethodException("该渠道还未实现此方法!");
            }
        }
    }

    final Method findMethod(String methodName, Class<?>... args) {
        Method m = null;
        try {
            // the channel SDK class is loaded lazily on first lookup
            if (this.pluginClass == null) {
                try {
                    this.pluginClass = Class.forName(JointManager.getInstance().getPluginSdkClassName());
                    this.pluginInstance = pluginClass.newInstance();
                } catch (Exception e) {
                    // This RuntimeException is caught by the outer catch below, so a failed load
                    // only logs and the caller sees null.
                    throw new RuntimeException("className:" + JointManager.getInstance().getPluginSdkClassName() + " happen exception");
                }
            }
            // getDeclaredMethod needs the exact parameter types and finds only methods declared on
            // the SDK class itself, not inherited ones; a miss logs and returns null.
            m = this.pluginClass.getDeclaredMethod(methodName, args);
        } catch (Exception e) {
            Log.d(this.logTag, methodName + " is not found.");
        }
        return m;
    }

    private void loadPluginInstance() {
        try {
            this.pluginClass = Class.forName(JointManager.getInstance().getPluginSdkClassName());
            this.pluginInstance = this.pluginClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("className:" + JointManager.getInstance().getPluginSdkClassName() + " happen exception");
        }
    }

}
