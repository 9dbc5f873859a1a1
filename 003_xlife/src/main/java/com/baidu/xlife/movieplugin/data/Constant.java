/*
 * Holds a shared enum of movie listing states.
 */
package com.baidu.xlife.movieplugin.data;

public class Constant {

    /** 电影类型*/
    public enum MovieType {
        //正在上映
        ON_SHOW,
        //即将上映
        UP_COME,
    }
}
