package com.baidu.xlife.logplugin;

public final class R {
}
