package com.baidu.xlife.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 组件激活器
 */
public class ComponentEnabler {
    /**
     * 利用PackageManager的setComponentEnabledSetting方法, 设置组件的enabled属性.
     * 
     * @param context
     *            上下文
     * @param componentName
     *            组件名
     * @param enable
     *            true激活组件, false关闭组件
     * @throws IllegalArgumentException
     *             向第三方应用程序传递组件的组件名是不合法的
     * @exception SecurityException
     *                如果不是系统拥有者, 试图改变系统级包.
     * @exception IllegalArgumentException
     *                如果提供的 componentName的 packagename 是不同的
     *                系统将包名和调用者用户进行比较, 当一个非系统应用试图改变系统应用的状态，或者改变其他用户的应用时会抛出安全异常。
     */
    public static void setComponentEnabled(Context context, ComponentName componentName, boolean enable)
            throws IllegalArgumentException {

        // Passing false selects DISABLED, not DEFAULT, so the component stays off whatever the
        // manifest declares.
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // 说明：PackageManager.DONT_KILL_APP表示不杀掉改进程
        context.getPackageManager().setComponentEnabledSetting(componentName, state,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 利用PackageManager的setComponentEnabledSetting方法, 设置组件的enabled属性.
     * 
     * @param context
     *            上下文
     * @param componentNameList
     *            组件名列表
     * @param enable
     *            true激活组件, false关闭组件
     * 
     * @throws IllegalArgumentException
     *             向第三方应用程序传递组件的组件名是不合法的
     * @exception SecurityException
     *                如果不是系统拥有者, 试图改变系统级包.
     * @exception IllegalArgumentException
     *                如果提供的 componentName的 packagename 是不同的
     *                系统将包名和调用者用户进行比较, 当一个非系统应用试图改变系统应用的状态，或者改变其他用户的应用时会抛出安全异常。
     */
    public static void setComponentsEnabled(Context context, List<ComponentName> componentNameList, boolean enable)
            throws IllegalArgumentException {
        // There is no rollback. If one component throws, the ones before it stay changed and the
        // ones after it are left untouched.
        for (ComponentName componentName : componentNameList) {
            setComponentEnabled(context, componentName, enable);
        }
    }

}
