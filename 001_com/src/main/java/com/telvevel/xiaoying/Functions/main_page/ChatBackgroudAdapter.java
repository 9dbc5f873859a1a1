/*
 * Shows the chat background choices in a RecyclerView and stores the one the user picks. The list
 * mbgs is built once, in this order: one default entry, fifteen system entries by resource id, the
 * user's custom backgrounds read from the xUtils database, and a final add entry. Tapping any tile
 * except add marks it, saves it as JSON in preferences and applies it to the activity's background
 * view. Tapping add opens a bottom menu dialog that starts the camera or the gallery, and the
 * activity must pass its results to processActivityResult, which saves the image, stores a row and
 * inserts it just before the add entry.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.settings.ChatBackground;
import com.telvevel.xiaoying.Functions.settings.ChatBackgroundUtils;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.PermissionUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 聊天背景adapter
 */

public class ChatBackgroudAdapter extends RecyclerView.Adapter<ChatBackgroudAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private MainPageActivity mMainPageActivity;
    private RecyclerView mRv;
    private ArrayList<ChatBackground> mbgs;
    private DbManager db;
    private Dialog popDialog;
    /**
     * The constructor also sets this, so getInstance returns the last adapter built, even one
     * created directly with new; clear sets it back to null.
     */
    private static ChatBackgroudAdapter chatBackgroudAdapter = null;
    /**
     * Index into mbgs of the marked tile; it starts on the default entry at 0 and is read when
     * binding and when saving the choice.
     */
    private int selectedPos = 0; //当前选择的position
    /**
     * Entry kinds stored in ChatBackground's type and switched on in onBindViewHolder; TYPE_ADD is
     * always kept as the last item.
     */
    public static final int TYPE_DEFUALT = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_CUSTOMIZE = 2;
    public static final int TYPE_ADD = 3;
    /**
     * Request codes passed to startActivityForResult and matched again in processActivityResult.
     */
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 101;
    public static final int CHOOSE_IMAGE_REQUEST_CODE = 102;
    private RelativeLayout rlPopmenu;
    private LinearLayout llPopmenu;
    private TextView tvAlbum;
    private TextView tvTakepic;
    private TextView tvCancel;

    /**
     * Storage and camera permissions that must be granted before the add menu is shown.
     */
    private String[] getNeedPermission(){
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    public static ChatBackgroudAdapter getInstance() {
        return chatBackgroudAdapter;
    }

    public static void clear() {
        chatBackgroudAdapter = null;
    }

    /**
     * If an instance already exists it is returned, and the new context and RecyclerView are
     * ignored until clear is called.
     */
    public static ChatBackgroudAdapter createNewObject(Context context, RecyclerView rv) {
        if (chatBackgroudAdapter == null) {
            chatBackgroudAdapter = new ChatBackgroudAdapter(context, rv);
        }
        return chatBackgroudAdapter;
    }

    public ChatBackgroudAdapter(Context context, RecyclerView rv) {
        chatBackgroudAdapter = this;
        mInflater = LayoutInflater.from(context);
        // The context must be a MainPageActivity; any other context fails this cast with a
        // ClassCastException.
        mMainPageActivity = (MainPageActivity)context;
        mRv = rv;
        // init runs last because initDialog builds the dialog on mMainPageActivity.
        init();
    }

    /**
     * Target file for the image being added. fromCamera sets it before the camera starts,
     * processActivityResult sets it for a gallery pick, and addNewBg stores it.
     */
    private String filepath;
    /**
     * One click handler serves every view in the menu dialog.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_navigation: //隐藏dialog
                    popDialog.dismiss();
                    break;
                case R.id.toolbar_text: //确认
                    setChatBackground();
                    popDialog.dismiss();
                    break;
                // Tapping the dimmed area or cancel first slides the menu down and hides the
                // dialog only after that.
                case R.id.rl_popmenu:
                case R.id.tv_cancel:
                    hidePopDialog();
                    break;
                case R.id.tv_takepic: //从相机获取
                    fromCamera();
                    // The dialog is hidden rather than dismissed, so showPopDialog can show the
                    // same dialog again.
                    popDialog.hide();
                    break;
                case R.id.tv_album: //从相册获取
                    fromAlbum();
                    popDialog.hide();
                    break;
            }
        }
    };

    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            // The camera has already written the photo to filepath through EXTRA_OUTPUT, so only
            // the list entry has to be added.
            if (resultCode == Activity.RESULT_OK) { //拍照生成文件
                addNewBg();
            }
        } else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Each pick gets a new file, and the chosen image is re-encoded into it instead of
                // being referenced by its Uri.
                filepath = Constants.buildImagePath() + Constants.generateFileName(".jpg");
                Uri uri = data.getData();
                // When the result has no Uri, the bitmap is taken from the result extras under the
                // key "data"; with no extras either, only a toast is shown.
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        Toast.makeText(mMainPageActivity, "获取图片失败", Toast.LENGTH_LONG).show();
                    } else {
                        Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                        bitmapToFile(photo, filepath);
                        addNewBg();
                    }
                } else {
                    Bitmap bm = null;
                    try {
                        bm = MediaStore.Images.Media.getBitmap(mMainPageActivity.getContentResolver(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mMainPageActivity, "获取图片失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only images strictly wider than 1080 pixels go through Constants.zoom with
                    // 1080; a 1080-wide image is saved as it is.
                    if (bm.getWidth() > 1080) {
                        bm = Constants.zoom(bm, 1080);
                    }
                    boolean isSuccess = bitmapToFile(bm, filepath);
                    if (!isSuccess) {
                        Toast.makeText(mMainPageActivity, "获取图片失败", Toast.LENGTH_LONG).show();
                    } else {
                        addNewBg();
                    }
                }
            }
        }
    }

    /**
     * Saves a custom entry for the current user with filepath, then inserts it at size - 1 so the
     * add tile stays last. For example, with 17 items the new entry goes to index 16 and the add
     * tile moves to 17.
     */
    private void addNewBg() {
        ChatBackground cbg = new ChatBackground();
        cbg.setUid(AppApplication.getInstance().getUserId_2());
        cbg.setType(TYPE_CUSTOMIZE);
        cbg.setPath(filepath);
        cbg.setRid(0);
        cbg.save(db);
        mbgs.add(mbgs.size() - 1, cbg);
        notifyDataSetChanged();
    }


    /**
     * Writes the bitmap as JPEG at quality 100 and returns false if any exception occurs,
     * including for a null bitmap.
     */
    private boolean bitmapToFile(Bitmap bm, String path) {
        File f = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_bg, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    private void init() {
        // The database is opened before loadBackgroundData because loadCustomizeBg queries it.
        db = x.getDb(AppApplication.getDaoConfig());
        mbgs = new ArrayList<>();
        loadBackgroundData();
        initDialog();
    }

    /**
     * The order matters: addNewBg inserts before the last element, which must be the add entry
     * loaded here last.
     */
    private void loadBackgroundData() {
        loadDefaultBg();
        loadSysBg();
        loadCustomizeBg();
        loadAddButton();
    }

    private void initDialog() {
        popDialog = new Dialog(mMainPageActivity, R.style.Dialog_Fullscreen);
        View view = View.inflate(mMainPageActivity, R.layout.dialog_select_bg, null);
        popDialog.setContentView(view);
        popDialog.setCanceledOnTouchOutside(true); // Sets whether this dialog is
        // canceled when touched outside the window's
        rlPopmenu = (RelativeLayout) popDialog.findViewById(R.id.rl_popmenu);
        llPopmenu = (LinearLayout) popDialog.findViewById(R.id.ll_popmenu);
        tvAlbum = (TextView) popDialog.findViewById(R.id.tv_album);
        tvTakepic = (TextView) popDialog.findViewById(R.id.tv_takepic);
        tvCancel = (TextView) popDialog.findViewById(R.id.tv_cancel);
        rlPopmenu.setOnClickListener(listener);
        tvAlbum.setOnClickListener(listener);
        tvTakepic.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }

    /**
     * Serializes the entry at selectedPos with the app's Gson and stores the JSON under the key
     * "chatbackground"; the click handler calls ChatBackgroundUtils.setChatBackground after this.
     */
    private void setChatBackground() {
        ChatBackground cbg = mbgs.get(selectedPos);
        Gson gson = AppApplication.getInstance().gson();
        String str = gson.toJson(cbg);
        mMainPageActivity.getPreferencesUtils().setString("chatbackground", str);
    }

    private void fromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        filepath = Constants.buildImagePath() + Constants.generateFileName(".jpg");
        File output = new File(filepath);
        // The camera app gets a content Uri from the app's FileProvider, whose authority is the
        // package name plus ".fileprovider".
        Uri fileUri = FileProvider.getUriForFile(mMainPageActivity, mMainPageActivity.getPackageName() + ".fileprovider", output); //创建一个Uri的对象
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); //设置相框的输出的文件路径
        mMainPageActivity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mMainPageActivity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
    }

    private void hidePopDialog() {
        // Slides the menu down from its top y by the screen height minus y, which brings it to the
        // bottom edge, over 200 ms, and hides the dialog when the animation ends. For example, y
        // 1500 on a 1920 px screen moves it 420 px.
        float y = llPopmenu.getY();
        DisplayMetrics dm = new DisplayMetrics();
        mMainPageActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight - (int) y);
        translateAnimation.setDuration(200);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popDialog.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        llPopmenu.startAnimation(translateAnimation);
    }

    private void loadDefaultBg() {
        ChatBackground cbg = new ChatBackground();
        cbg.setType(TYPE_DEFUALT);
        mbgs.add(cbg);
    }

    private void loadSysBg() {
        // Fifteen system backgrounds, with ids 11 to 15 first and then 1 to 10, shown in this
        // order; each id is looked up in ChatBackgroundUtils.getBgMap when bound.
        int [] rids = {11, 12, 13, 14, 15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        for (int i = 0; i < rids.length; i ++) {
            ChatBackground cbg = new ChatBackground();
            cbg.setType(TYPE_SYSTEM);
            cbg.setRid(rids[i]);
            mbgs.add(cbg);
        }
    }

    private void loadCustomizeBg() {
        try {
            // Only rows whose uid equals the current user's id are loaded; if the query throws,
            // the list just has no custom entries.
            List<ChatBackground> list = db.selector(ChatBackground.class).where("uid", "=", AppApplication.getInstance().getUserId_2()).findAll();
            mbgs.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAddButton() {
        ChatBackground cbg = new ChatBackground();
        cbg.setType(TYPE_ADD);
        mbgs.add(cbg);
    }

    /**
     * Hides the check mark on every child now attached to the RecyclerView; holders bound later
     * are set from selectedPos in onBindViewHolder instead.
     */
    private void clearOtherSelectedFlag() {
        View v = null;
        for (int i = 0; i < mbgs.size(); i ++) {
            v = mRv.getChildAt(i);
            if (v != null) {
                v.findViewById(R.id.ic_selected).setVisibility(View.GONE);
            }
        }
    }

    //带动画效果
    private void showPopDialog() {
        // The menu starts offset to the bottom edge and slides up into place over 200 ms while the
        // dialog is shown.
        float y = llPopmenu.getY();
        DisplayMetrics dm = new DisplayMetrics();
        mMainPageActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, screenHeight - (int) y, 0);
        translateAnimation.setDuration(200);
        llPopmenu.startAnimation(translateAnimation);
        popDialog.show();
    }

    @Override
    public void onBindViewHolder(ViewHolder bgHolder, int position) {
        // The mark follows selectedPos, so a recycled holder never keeps the mark from its
        // previous item.
        if (position == selectedPos) {
            bgHolder.ivSel.setVisibility(View.VISIBLE);
        } else {
            bgHolder.ivSel.setVisibility(View.GONE);
        }
        // Target thumbnail size given to the sampled decoders and the server fetch.
        int reqWidth = 80;
        int reqHeight = 120;
        Bitmap bm = null;
        String path = null;
        File file = null;
        int type = mbgs.get(position).getType();
        switch (type) {
            case TYPE_DEFUALT:
                bgHolder.ivBg.setImageResource(R.color.chatDefaultBg);
                bgHolder.tv.setText("默认背景");
                break;
            case TYPE_SYSTEM:
                // A system image is read from the download folder when its file exists; otherwise
                // it is fetched from the server straight into the image view.
                String filename = ChatBackgroundUtils.getBgMap().get(mbgs.get(position).getRid());
                path = Constants.buildDownloadPath() + filename;
                file = new File(path);
                if (file.exists()) {
                    bm = ImageUtils.decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
                    bgHolder.ivBg.setImageBitmap(bm);
                } else {
                    ChatBackgroundUtils.getPicFromServer(filename, bgHolder.ivBg, reqWidth, reqHeight);
                }
                bgHolder.tv.setText("系统背景");
                break;
            case TYPE_CUSTOMIZE:
                bm = ImageUtils.decodeSampledBitmapFromResource(mbgs.get(position).getPath(), reqWidth, reqHeight);
                bgHolder.ivBg.setImageBitmap(bm);
                bgHolder.ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bgHolder.tv.setText("自定义背景");
                break;
            case TYPE_ADD:
                bgHolder.ivBg.setImageResource(R.drawable.icon_add);
                bgHolder.ivBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bgHolder.ivBg.setBackgroundResource(R.color.colorChatBG);
                bgHolder.tv.setText("自定义背景");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mbgs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout rlBg;
        ImageView ivBg;
        ImageView ivSel;
        TextView tv;

        public ViewHolder(View view) {
            super(view);

            rlBg = (RelativeLayout)view.findViewById(R.id.rl_bg);
            ivBg = (ImageView)view.findViewById(R.id.iv_bg);
            ivSel = (ImageView)view.findViewById(R.id.ic_selected);
            tv = (TextView)view.findViewById(R.id.tv_desc);
            ivBg.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives this holder's current index in mbgs.
            ChatBackground cbg = mbgs.get(getAdapterPosition());

            if (cbg != null) {
                if (cbg.getType() == TYPE_ADD) {
                    // The add menu opens only when PermissionUtils reports the needed permissions
                    // as granted; otherwise a toast is shown.
                    if (PermissionUtils.permissionsGranted(mMainPageActivity, getNeedPermission())) {
                        showPopDialog();
                    } else {
                        Toast.makeText(mMainPageActivity, "权限不足，无法添加新背景", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A visible mark means this tile is already selected, so tapping it again does
                    // nothing.
                    if (ivSel != null && ivSel.getVisibility() == View.GONE) {
                        clearOtherSelectedFlag();
                        ivSel.setVisibility(View.VISIBLE);
                        selectedPos = getAdapterPosition();
                        setChatBackground();
                        ChatBackgroundUtils.setChatBackground(mMainPageActivity.getIvBg()); //应用选择的背景
                    }
                }
            }
        }
    }
}
