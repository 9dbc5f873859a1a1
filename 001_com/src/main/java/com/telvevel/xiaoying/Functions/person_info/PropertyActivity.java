/*
 * Shows a tag picker: eight groups are filled from string-array resources, and a ninth group holds
 * tags the user types in. Every tag is a CheckBox whose background is the drawable at its group's
 * index. initView binds the nine groups and then calls initData, which fills the groups and then
 * re-checks boxes from the saved "tag" preference through initViewData. Selections are saved and
 * sent as comma-joined "text--groupIndex" entries. clickOK checks the selection, posts it, and on
 * server return 0 stores it locally and closes the screen.
 */
package com.telvevel.xiaoying.Functions.person_info;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.NetworkUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.telvevel.xiaoying.Utils.StringUtils;
import com.telvevel.xiaoying.Views.CustomDialogFragment;
import com.telvevel.xiaoying.Views.InputDialogFragment;
import com.telvevel.xiaoying.Views.MyViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PropertyActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PropertyActivity.class.getSimpleName();
    private TextView mMaxTv;
    /**
     * Eight preset arrays, so only groups 0 to 7 get preset tags and group 8 starts empty.
     */
    private int[] stringId=new int[]{R.array.tag_one, R.array.tag_two, R.array.tag_three,R.array.tag_four,
            R.array.tag_five,R.array.tag_six,R.array.tag_seven,R.array.tag_eight};
    /**
     * Nine drawables, one per group index 0 to 8. Index 8 styles the custom tags.
     */
    public static int[] resId=new int[]{R.drawable.rounded_tag_one,R.drawable.rounded_tag_two,R.drawable.rounded_tag_three,
            R.drawable.rounded_tag_four,R.drawable.rounded_tag_five,R.drawable.rounded_tag_six,R.drawable.rounded_tag_seven,
            R.drawable.rounded_tag_eight,R.drawable.rounded_tag_nine};
    /**
     * The array index of each group is the number written after "--" in the saved string, so the
     * order here must match the stored indexes.
     */
    private MyViewGroup[] group=new MyViewGroup[9];
    PreferencesUtils preferencesUtils;
    private List<String[]> data;
    private int roleid=0;
    /**
     * initData overwrites this with the saved tag string before initViewData parses it.
     */
    private String tag;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_property);
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        findViewById(R.id.toolbar_ok).setOnClickListener(this);
        findViewById(R.id.property_bt_add).setOnClickListener(this);
        ((TextView)findViewById(R.id.toolbar_title)).setText(getResources().getString(R.string.my_property));
        mMaxTv = (TextView)findViewById(R.id.property_tv_max);
        mMaxTv.setVisibility(View.GONE);
        group[0]=(MyViewGroup)findViewById(R.id.property_ll_one);
        group[1]=(MyViewGroup)findViewById(R.id.property_ll_two);
        group[2]=(MyViewGroup)findViewById(R.id.property_ll_three);
        group[3]=(MyViewGroup)findViewById(R.id.property_ll_four);
        group[4]=(MyViewGroup)findViewById(R.id.property_ll_five);
        group[5]=(MyViewGroup)findViewById(R.id.property_ll_six);
        group[6]=(MyViewGroup)findViewById(R.id.property_ll_seven);
        group[7]=(MyViewGroup)findViewById(R.id.property_ll_eight);
        group[8]=(MyViewGroup)findViewById(R.id.property_ll_nine);
        // Must run after all nine groups are bound, because addCheckBox adds into group[mode].
        initData();
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    protected void initData(){
        // A RoleId above 0 only changes the title. The default 0 keeps the normal title.
        roleid=getIntent().getIntExtra("RoleId",0);
        //传入了形象id时 标题改为解锁形象的提示
        if (roleid>0){
            ((TextView)findViewById(R.id.toolbar_title)).setText("选择标签解锁形象");
        }
        preferencesUtils=new PreferencesUtils(this);
        tag= preferencesUtils.getString("tag");

        data =new ArrayList<>();
        for (int i = 0; i < stringId.length; i++) {
            data.add(getResources().getStringArray(stringId[i]));
        }
        for (int i = 0; i < data.size(); i++) {
            String[] msg = data.get(i);
            for (int j = 0; j < msg.length; j++) {
                addCheckBox(i,msg[j]);
            }
        }
        // Runs after every preset box exists, so saved entries can be matched against them by
        // text.
        initViewData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.toolbar_ok:
                clickOK();
                break;
            case R.id.property_bt_add:
                clickAdd();
                break;
            default:
                break;
        }
    }

    /**
     * 向对应的标签组添加一个标签checkBox
     */
    private CheckBox addCheckBox(int mode, String text) {
        // mode indexes both resId and group, so it must be 0 to 8. The box is returned so callers
        // can check it right away.
        CheckBox cb = new CheckBox(this);
        cb.setText(text);
        cb.setTextSize(12);
        cb.setTextColor(Color.WHITE);
        cb.setPadding(16,8,16,8);
        cb.setBackgroundResource(resId[mode]);
        // A transparent button drawable hides the check indicator, so only the rounded background
        // shows.
        cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        group[mode].addView(cb);
        return cb;
    }
    /** 
    *@description: 确定保存标签 
     */
    private void clickOK() {
        if (NetworkUtils.isOpenNetwork(this)){
            StringBuilder temp=new StringBuilder();
            int count=0;
            // Builds "text--index," for each checked box in every group. For example, checking "A"
            // in group 2 appends "A--2,".
            for (int i = 0; i < group.length; i++) {
                boolean flag=false;
                MyViewGroup myViewGroup =group[i];
                for (int j = 0; j < myViewGroup.getChildCount(); j++) {
                    CheckBox box = (CheckBox) myViewGroup.getChildAt(j);
                    if (box.isChecked()){
                        flag=true;
                        temp.append(box.getText()+"--"+i+",");
                        count++;
                    }
                }
                // Only the second to seventh groups (indexes 1 to 6) must have a selection. Groups
                // 0, 7 and 8 may be empty. The message shows i+1 so the group number starts at 1.
                if (i>=1&&i<=6&&!flag){
                    Toast.makeText(this,"第"+(i+1)+"项至少要选择一个哦!",Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // More than 15 selections reveals the limit text and sends nothing.
            if (count>15){
                mMaxTv.setVisibility(View.VISIBLE);
                return;
            }
            final String result=temp.toString();
            // Drops the trailing comma. Six groups must each have a selection to get here, so
            // result is never empty.
            final String para = result.substring(0,result.length()-1);
            RequestParams params=new RequestParams(URLConstant.SET_TAG);
            String userId = AppApplication.getInstance().getUserId_2();
            Date date=new Date();
            params.addBodyParameter("UserID", userId);
            // chk and time are built from the same Date so the two values agree.
            params.addBodyParameter("chk", CHKUtil.getCHKNum(date,userId));
            params.addBodyParameter("time", CHKUtil.getTime(date));
            params.addBodyParameter("tag",para);
            final CustomDialogFragment customDialogFragment=CustomDialogFragment.newInstance
                    (0,"保存","保存中");
            customDialogFragment.show(getSupportFragmentManager(),TAG);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int re=jsonObject.getInt("return");
                        // The local preference changes and the screen closes only when the server
                        // returns 0. Otherwise the screen stays open with the selection intact.
                        if (re==0){

                            //保存成功 更新本地tag
                            preferencesUtils.setString("tag",para);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the progress dialog always closes.
                    customDialogFragment.dismiss();
                }
            });

        }else {
            Toast.makeText(PropertyActivity.this, getString(R.string.error_no_network_in_send_message), Toast.LENGTH_SHORT).show();
        }
    }
    /** 
    *@description: 自定义标签
     */
    private void clickAdd() {
        final InputDialogFragment dialogFragment=InputDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(),TAG);
        dialogFragment.setListener(new InputDialogFragment.InputCallback() {
            @Override
            public void returnInput(String content) {
                // Commas and "--" would break the split in initViewData, so input containing them
                // is refused. Accepted text becomes a checked box in group 8.
                if (StringUtils.isEmoji(content)||content.contains(",")||content.contains("--")){
                    Toast.makeText(PropertyActivity.this, "不支持特殊字符", Toast.LENGTH_SHORT).show();
                }else
                addCheckBox(8,content).setChecked(true);
            }
        });
    }

    /** 
    *@description: 根据本地保存的tag初始化数据 
     */
    private void initViewData(){
        // For example, "A--0,B--8" gives "A--0" and "B--8". "A" is checked in group 0, and "B" is
        // added to group 8 as a new checked box.
        String[] tags=tag.split(",");
        for (int i = 0; i < tags.length; i++) {
            String[] temp=tags[i].split("--");

            //如果传入的参数包含两个值且第二个值是有效的
            if (temp.length==2){
                int index=Integer.parseInt(temp[1]);

                //第九个tag是用户自定义的内容 需要先添加控件 再手动勾选
                if (index==8){
                    // Custom tags are not in any resource array, so the box has to be rebuilt
                    // before it can be checked.
                    CheckBox checkbox=  addCheckBox(8,temp[0]);
                    checkbox.setChecked(true);
                }else {
                    //遍历对应索引的标签组添加对应名字选项 并勾选
                    for (int j = 0; j < group[index].getChildCount(); j++) {
                        CheckBox ch= (CheckBox) group[index].getChildAt(j);
                        // Matches by visible text. Every box in the group with that text gets
                        // checked.
                        if (ch.getText().equals(temp[0])){
                            ch.setChecked(true);
                        }
                    }
                }
            }
        }
    }
}
