/*
 * Tracks the current user's level against the local database and shows the upgrade dialog when the
 * level changes. The user row is found by matching its phone column to the "phone" preference.
 * That lookup runs once in the constructor and again in each public method while the row is still
 * null, so a row saved after construction is picked up later. The cached row is updated in place
 * when a new level is shown, and its level string also picks a man or woman drawable for the
 * badge.
 */
package com.telvevel.xiaoying.Functions.level;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LevelUtilsImp implements LevelUtils{

    private PreferencesUtils mPreferencesUtils;
    private Context mContext;
    private DbManager db;
    private User mUser;

    /**
     * The context must be an AppCompatActivity, since the upgrade dialogs are shown on its support
     * fragment manager. A DbException is only printed and leaves mUser null.
     */
    public LevelUtilsImp(Context context){
        this.mContext = context;
        mPreferencesUtils = new PreferencesUtils(context);
        db = x.getDb(AppApplication.getDaoConfig());
        try {
            mUser = db.selector(User.class).where("phone", "=", mPreferencesUtils.getString("phone")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkLevelUp(String level, int percentage) {

        if(mUser == null){
            try {
                mUser = db.selector(User.class).where("phone", "=", mPreferencesUtils.getString("phone")).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        if(mUser != null){
            // The level must not be null. A dialog is shown only when it differs from the stored
            // level and is not "L1". Going to "L1" leaves the stored level unchanged: stored "L3"
            // with incoming "L1" does nothing.
            if(!level.equals(mUser.getLevel())){
                if(!level.equals("L1")){
                    // Any sex other than "男", including null, gets the woman dialog.
                    if("男".equals(mUser.getSex())){
                        showManLevel(level);
                    }else{
                        showWomanLevel(level);
                    }
                    mUser.setLevel(level);
                    try {
                        // Only the level column is written, so other changes to the cached row are
                        // not saved here.
                        db.update(mUser, "level");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 弹出男生升级框
     * @param level
     */
    private void showManLevel(String level) {
        // Takes only the second character as the level number: "L3" gives 3, "L12" gives 1, and a
        // non-digit there throws NumberFormatException.
        int levelInt = Integer.parseInt(String.valueOf(level.charAt(1)));
        ManUpgradeFragment fragment = ManUpgradeFragment.newInstance(levelInt);
        fragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "upgrade");
    }


    /**
     * 弹出女生升级框
     * @param level
     */
    private void showWomanLevel(String level) {
        int levelInt = Integer.parseInt(String.valueOf(level.charAt(1)));
        WomanUpgradeFragment fragment = WomanUpgradeFragment.newInstance(levelInt);
        fragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "upgrade");
    }

    @Override
    public int generateLevelPic() {
        if(mUser == null){
            try {
                mUser = db.selector(User.class).where("phone", "=", mPreferencesUtils.getString("phone")).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // -1 means no picture, both when no user is found and for levels without a badge.
        if(mUser == null)
            return -1;
        else{
            if("男".equals(mUser.getSex())){
                return generateManLevelPic(mUser.getLevel());
            }else{
                return generateWomanLevelPic(mUser.getLevel());
            }
        }

    }

    /**
     * 生成男生等级图片
     * @param level
     * @return
     */
    private int generateManLevelPic(String level){
        if(level != null){
            switch (level){
                case "L1":
                    return -1;

                // Drawables run one step behind the level: "L2" maps to man_lv1 and so on up to
                // "L5" to man_lv4. "L1", null or any other value gives -1.
                case "L2":
                    return R.drawable.man_lv1;

                case "L3":
                    return R.drawable.man_lv2;

                case "L4":
                    return R.drawable.man_lv3;

                case "L5":
                    return R.drawable.man_lv4;

            }
        }

        return -1;
    }

    /**
     * 生成女生等级图片
     * @param level
     * @return
     */
    private int generateWomanLevelPic(String level){

        if(level != null){
            switch (level){
                case "L1":
                    return -1;

                // Same one-step offset as the man table, using the woman drawables.
                case "L2":
                    return R.drawable.woman_lv1;

                case "L3":
                    return R.drawable.woman_lv2;

                case "L4":
                    return R.drawable.woman_lv3;

                case "L5":
                    return R.drawable.woman_lv4;

            }
        }

        return -1;
    }
}
