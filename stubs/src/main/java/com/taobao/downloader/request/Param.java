package com.taobao.downloader.request;

/** Stand-in for the downloader SDK: the settings of a download held back by the network type. */
public class Param {
}
