package com.telvevel.xiaoying.Functions.level;

/**
 * Decides on level-up dialogs and picks the badge image for the current user's level.
 */
public interface LevelUtils {
    /**
     * 判断是否升级（弹出升级框）
     * @param level
     * @param percentage 聊天百分率
     */
    void checkLevelUp(String level, int percentage);

    /**
     * 生成等级图片Id
     */
    int generateLevelPic();
}
