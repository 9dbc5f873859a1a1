/*
 * Lets the user pick one of three roles. Each tap records the role in a field and in preferences
 * under "roleId" and shows the matching image. The complete button builds a User holding only that
 * role, passes it to AskUserActivity as the "user" extra and closes this screen.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

public class SelectRoleActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SelectRoleActivity.class.getSimpleName();
    private ImageView mIvSelectedRole;
    private PreferencesUtils preferencesUtils;
    /**
     * Defaults to 1, so completing without a tap sends role 1 and writes nothing to preferences.
     */
    private int mSelectedRoleId = 1;
    /**
     * Indexed by role minus one; roles are 1 to 3.
     */
    private int[] mRoleResIds = {R.drawable.ic_role1,R.drawable.ic_role2,R.drawable.ic_role3};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_role);
        mIvSelectedRole = (ImageView) findViewById(R.id.activity_select_role_iv_selected);
        findViewById(R.id.activity_select_role_iv_role1).setOnClickListener(this);
        findViewById(R.id.activity_select_role_iv_role2).setOnClickListener(this);
        findViewById(R.id.activity_select_role_iv_role3).setOnClickListener(this);
        findViewById(R.id.activity_select_role_bt_complete).setOnClickListener(this);
        preferencesUtils = new PreferencesUtils(this);
        loadResources();
    }

    @Override
    protected void initTag() {
        //日志TAG
        tag=TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_select_role_iv_role1:
                setSelectedRole(1);
                break;
            case R.id.activity_select_role_iv_role2:
                setSelectedRole(2);
                break;
            case R.id.activity_select_role_iv_role3:
                setSelectedRole(3);
                break;
            case R.id.activity_select_role_bt_complete:
                User user = new User();
                user.setRole(mSelectedRoleId);
                Intent intent=new Intent(this, AskUserActivity.class);
                // Sending a User as an extra requires it to be Serializable or Parcelable.
                intent.putExtra("user",user);
                startActivity(intent);
                // This is the last case, so no break is needed.
                finish();
        }
    }

    private void setSelectedRole(int role){
        mSelectedRoleId = role;
        preferencesUtils.setInt("roleId",role);
        // Example: role 2 maps to index 1, which shows ic_role2.
        mIvSelectedRole.setImageResource(mRoleResIds[role-1]);
    }


    private void loadResources(){
        String path = Constants.buildFilesPath();
        // The background image is loaded from the app's files path, as on the login screen.
        Drawable bgDrawale=Drawable.createFromPath(path+"activity_bg.jpg");
        getWindow().setBackgroundDrawable(bgDrawale);
    }


}
