package com.baidu.xlife;

public final class BuildConfig {
}
