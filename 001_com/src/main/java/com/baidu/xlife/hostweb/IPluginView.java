/*
 * Sets the contract between the hosting activity and a plugin page. The host asks for the view
 * through getPluginView. It then forwards back presses, activity results, state saving and each
 * lifecycle callback to the page.
 */
package com.baidu.xlife.hostweb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 定义一个插件对象加载的抽象统一方法。<br>
 * 每个子插件都实现这个接口，用来提供插件对应的视图，并接收宿主Activity的生命周期回调。
 */
public interface IPluginView {

    /**
     * 校验一下Webview是否能回退，如果不行，就做多个处理或者关闭页面
     */
    Boolean onBackpress();

    public void onDestory();

    /**
     * 从指定的插件中获取一个视图对象。
     */
    public View getPluginView(Context context, Bundle bundle,
            IXlifeViewListener viewListener);

    public void onPause();

    public void onReceiveResult(int requestCode, int resultCode, Intent data);

    public void onRestart();

    public void onRestoreInstanceState(Bundle savedInstanceState);

    public void onResume();

    public void onSaveInstanceState(Bundle outState);

    public void onStart();

    public void onStop();
}
