/*
 * Lets the user pick a character image from a fixed grid. Tapping an image turns it into a numeric
 * role id, sends that id to the login layer for the current user, stores it in preferences under
 * "roleId" and asks the activity to reload its adapter. The display order does not follow the role
 * numbers, so the role is taken from the image's resource id rather than from the position.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.launch.LoginUtil;
import com.telvevel.xiaoying.R;

import java.util.ArrayList;
import java.util.List;

public class RobotSelectAdapter extends RecyclerView.Adapter<RobotSelectAdapter.ViewHolder>
{
    private LayoutInflater mInflater;
    /**
     * Eleven drawable ids in display order; taps report positions in this list.
     */
    private ArrayList<Integer> mListRobots;
    private MainPageActivity mMainPageActivity;

    public RobotSelectAdapter(Context context,MainPageActivity mainPageActivity) {
        mInflater = LayoutInflater.from(context);
        mMainPageActivity = mainPageActivity;
        initRobots();
    }

    //初始化，存放图片
    private List<Integer> initRobots() {
        // Rebuilds the list from scratch; the constructor calls it once.
        mListRobots = new ArrayList<>();
        mListRobots.add(R.drawable.ic_role1);
        mListRobots.add(R.drawable.ic_role2);
        mListRobots.add(R.drawable.ic_role11);
        mListRobots.add(R.drawable.ic_role4);
        mListRobots.add(R.drawable.ic_role12);
        mListRobots.add(R.drawable.ic_role6);
        mListRobots.add(R.drawable.ic_role8);
        mListRobots.add(R.drawable.ic_role7);
        mListRobots.add(R.drawable.ic_role13);
        mListRobots.add(R.drawable.ic_role9);
        mListRobots.add(R.drawable.ic_role5);
        return mListRobots;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(
                R.layout.item_robots_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.ivRole.setImageResource(mListRobots.get(position));

    }

    @Override
    public int getItemCount() {
        return mListRobots.size();
    }

    // 根据图片资源映射到用户角色编号
    public int getUserRoleId(int pos) {
        // Maps by resource id, so reordering the list does not change the role sent; e.g. position
        // 2 holds ic_role11 and yields 11. A resource matching none of the branches falls back to
        // role 1.
        int resId = mListRobots.get(pos);
        int role = 1;
        if (resId == R.drawable.ic_role1) {
            role = 1;
        } else if (resId == R.drawable.ic_role2) {
            role = 2;
        } else if (resId == R.drawable.ic_role3) {
            role = 3;
        } else if (resId == R.drawable.ic_role4) {
            role = 4;
        } else if (resId == R.drawable.ic_role5) {
            role = 5;
        } else if (resId == R.drawable.ic_role6) {
            role = 6;
        } else if (resId == R.drawable.ic_role7) {
            role = 7;
        } else if (resId == R.drawable.ic_role8) {
            role = 8;
        } else if (resId == R.drawable.ic_role9) {
            role = 9;
        } else if (resId == R.drawable.ic_role10) {
            role = 10;
        }else if (resId == R.drawable.ic_role11) {
            role = 11;
        }else if (resId == R.drawable.ic_role12) {
            role = 12;
        }else if (resId == R.drawable.ic_role13) {
            role = 13;
        }
        return role;
    }

    //点击切换导航后的场景该表用户类型
    public void setUserRoleId(int pos){
        int role = getUserRoleId(pos);
        // The role is tied to the logged-in user's id, and the local preference is written
        // straight after this call.
        LoginUtil.getInstance().updateUserRoleId(AppApplication.getInstance().getUserId_2(), role);

        //切换用户后执行
        mMainPageActivity.getPreferencesUtils().setInt("roleId", role);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView ivRole;

        public ViewHolder(View view) {
            super(view);
            ivRole = (ImageView) view.findViewById(R.id.iv_role);
            ivRole.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time, so it reflects the row's current place in
            // the list; the activity then reloads its adapter.
            setUserRoleId(getAdapterPosition());
            mMainPageActivity.reloadAdapter();
        }
    }
}
