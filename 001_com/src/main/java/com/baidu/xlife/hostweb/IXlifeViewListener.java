package com.baidu.xlife.hostweb;

import android.os.Bundle;

/**
 * 插件视图的回调接口
 */
public interface IXlifeViewListener {
    /**
     * command for inner plugin view
     *
     * @param command
     * @param bundle
     */
    void onPluginViewCommand(int command, Bundle bundle);

    /** 获取web加载的进度。 **/
    void onPluginViewProgress(int process);

    /**
     * callback when plugin view state changed
     *
     * @param type state type
     * @param bundle
     *
     * code = bundle.getInt("state", 0)<br>
     * code, 0:none state<br>
     * code, 1:page started<br>
     * code, 2:page finished<br>
     * code, 3:load error<br>
     *
     */
    void onPluginViewStateUpdate(int type, Bundle bundle);
}
