/*
 * Settings screen where the user picks a chat background from a three-column grid. The list holds
 * one default entry, fifteen system backgrounds, the user's own backgrounds loaded from the xUtils
 * database, and a trailing "add" tile. Tapping a tile moves the check mark and selectedPos, and
 * the toolbar confirm button stores the chosen entry as JSON in preferences. The add tile opens a
 * slide-up dialog to take a photo or pick one from the gallery. The result is written to a JPEG
 * file, saved to the database and inserted just before the add tile.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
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
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.PermissionUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Handles clicks for both the toolbar and the background-picker dialog.
 */
public class ChatBackgroudActivity extends BaseActivity implements View.OnClickListener {
    private TopBar mTopBar;

    private RecyclerView rvChatBgs;
    private ChatBackgroudAdapter mChatBgAdapter;
    /**
     * Order is fixed by loadBackgroundData: default at 0, system entries, custom entries, add tile
     * last; addNewBg relies on the add tile staying last.
     */
    private ArrayList<ChatBackground> mbgs;
    private DbManager db;
    /**
     * Index in mbgs of the checked tile, which the adapter reads on every bind and
     * setChatBackground saves.
     */
    private int selectedPos = 0;
    private PreferencesUtils preferencesUtils;
    private String uid;
    /**
     * Position whose check mark still has to be hidden on screen; -1 means nothing is pending.
     */
    private int mOldPos = -1;

    /**
     * Target file of the latest new image; set before the camera launches or when a gallery result
     * arrives, then read by preprocessPicture and addNewBg.
     */
    private String filepath;
    private Dialog popDialog;
    private TextView tvAlbum;
    private TextView tvTakepic;
    private TextView tvCancel;
    private LinearLayout llPopmenu;
    private RelativeLayout rlPopmenu;

    private static final String TAG = ChatBackgroudActivity.class.getSimpleName();

    /**
     * Values of ChatBackground.type that choose how onBindViewHolder draws each tile.
     */
    public static final int TYPE_DEFUALT = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_CUSTOMIZE = 2;
    public static final int TYPE_ADD = 3;

    public static final int CHOOSE_IMAGE_REQUEST_CODE = 1;
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 0;


    /**
     * Target size passed to the bitmap decoder for grid thumbnails.
     */
    public static final int THUMBNAIL_WIDTH = 80;
    public static final int THUMBNAIL_HEIGHT = 120;

    @Override
    protected void initTag() {
        tag = ChatBackgroudActivity.class.getSimpleName();
    }

    /**
     * The same set is requested in initView and checked again before the add dialog opens.
     */
    private String[] getNeedPermission() {
        String[] permission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        return permission;
    }

    /**
     * Order matters: db and uid must be set before loadBackgroundData queries custom entries, and
     * the data must be loaded before the adapter and showSelectedFlag use it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_bg);

        mTopBar = new TopBar(this);
        mTopBar.setTvTitle(getResources().getString(R.string.chat_bg_title));
        mTopBar.setIbTopNaviOnClickListener(this);
        mTopBar.setTvText(getResources().getString(R.string.settings_yes));
        mTopBar.setTvTextOnClickListener(this);

        rvChatBgs = (RecyclerView) findViewById(R.id.rv_chat_bgs);
        rvChatBgs.setLayoutManager(new GridLayoutManager(this, 3));

        initDialog();
        db = x.getDb(AppApplication.getDaoConfig());
        preferencesUtils = new PreferencesUtils(this);
        uid = AppApplication.getInstance().getUserId_2();

        mbgs = new ArrayList<>();
        loadBackgroundData();

        mChatBgAdapter = new ChatBackgroudAdapter(this);
        rvChatBgs.setAdapter(mChatBgAdapter);
        rvChatBgs.addOnScrollListener(scrollListener);
        // Sets only selectedPos and the entries' flags; the tiles pick up the check mark when they
        // are bound.
        showSelectedFlag();

        // 请求权限
        PermissionUtils.requestPermission(this, getNeedPermission());
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // rl_popmenu is the dialog's full-screen backdrop, so tapping outside the menu closes
            // it with the slide-out animation.
            case R.id.rl_popmenu:
            case R.id.tv_cancel:
                hidePopDialog();
                break;
            case R.id.tv_takepic:
                // The dialog is hidden without animation here and kept for reuse.
                fromCamera();
                popDialog.hide();
                break;
            case R.id.tv_album:
                fromAlbum();
                popDialog.hide();
                break;
            case R.id.toolbar_navigation:
                // Back leaves without saving; the dialog is dismissed so its window does not
                // outlive the activity.
                popDialog.dismiss();
                finish();
                break;
            case R.id.toolbar_text:
                // Confirm saves the current selection before closing.
                setChatBackground();
                popDialog.dismiss();
                finish();
                break;
        }
    }

    @Override
    protected void doNext(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Only request code 6 is handled; a single denied entry is enough to show one long
            // toast.
            case 6:
                boolean hasDenied = false;
                for(int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasDenied = true;
                        break;
                    }
                }

                if (hasDenied) {
                    Toast.makeText(ChatBackgroudActivity.this, getString(R.string.w_permissions_not_granted), Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }

    private void setChatBackground() {
        // Nothing is stored until confirm; the entry at selectedPos is serialized with the app's
        // shared Gson under the key "chatbackground".
        ChatBackground cbg = mbgs.get(selectedPos);
        Gson gson = AppApplication.gson();
        String json = gson.toJson(cbg);
        preferencesUtils.setString("chatbackground", json);
    }

    private void initDialog() {
        // Built once in initView and reused by show and hide, never rebuilt.
        popDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        View view = View.inflate(this, R.layout.dialog_select_bg, null);
        popDialog.setContentView(view);
        popDialog.setCanceledOnTouchOutside(true);

        rlPopmenu = (RelativeLayout) popDialog.findViewById(R.id.rl_popmenu);
        llPopmenu = (LinearLayout) popDialog.findViewById(R.id.ll_popmenu);
        tvAlbum = (TextView) popDialog.findViewById(R.id.tv_album);
        tvTakepic = (TextView) popDialog.findViewById(R.id.tv_takepic);
        tvCancel = (TextView) popDialog.findViewById(R.id.tv_cancel);

        rlPopmenu.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvTakepic.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void showPopDialog() {
        float y = llPopmenu.getY();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;

        // Slides the menu up from below into place: with a 1920 px screen and the menu at y =
        // 1500, it starts 420 px lower and rises over 200 ms; before the first layout y is 0, so
        // it starts a full screen lower.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, screenHeight - (int) y, 0);
        translateAnimation.setDuration(200);
        llPopmenu.startAnimation(translateAnimation);

        popDialog.show();
    }

    private void hidePopDialog() {
        float y = llPopmenu.getY();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // The same slide in reverse; the dialog is hidden only in onAnimationEnd so that the
        // motion stays visible.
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

    private void fromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //每次从相机拍照时，生成新的图片名
        filepath = Constants.buildImagePath() + Constants.generateFileName(".jpg");
        File output = new File(filepath);
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", output);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void fromAlbum() {
        // The picked image comes back in onActivityResult under CHOOSE_IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
    }

    //从相机获取的图片需要做一次处理
    private void preprocessPicture() {
        //1.压缩图片
        ImageUtils.imageProcess(filepath, this);
        //2.用压缩后的图片替换原图
        File file = new File(filepath);
        // Expects imageProcess to leave a file of the same name under the compressed-image path,
        // which is then renamed over the original so filepath points at the smaller copy; if none
        // exists the original stays.
        String name = file.getName();
        File newFile = new File(Constants.buildCompressedImagePath() + name);

        if (newFile.exists()) {
            newFile.renameTo(file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled capture or pick adds nothing.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                preprocessPicture();
                addNewBg();
            }
        } else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Gallery images are copied into the app's own image folder under a new name
                // rather than kept as a reference to the picked file.
                filepath = Constants.buildImagePath() + Constants.generateFileName(".jpg");
                Uri uri = data.getData();
                // With no data URI, the image is looked for as a Bitmap in the extras under
                // "data".
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
                    } else {
                        Bitmap photo = (Bitmap) bundle.get("data");
                        bitmapToFile(photo, filepath);
                        addNewBg();
                    }
                } else {
                    Bitmap bm = null;
                    try {
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
                        return;
                    }

                    int w = bm.getWidth();
                    // Images wider than 1080 px go through Constants.zoom with 1080 before saving;
                    // narrower ones are saved as they are.
                    if (w > 1080) {
                        bm = Constants.zoom(bm, 1080);
                    }

                    boolean isSuccess = bitmapToFile(bm, filepath);
                    if (!isSuccess) {
                        Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
                    } else {
                        addNewBg();
                    }
                }
            }
        }
    }

    /**
     * Saves the new entry for the current uid with rid 0, then inserts it just before the add
     * tile; with 19 entries it lands at index 18 and the add tile moves to 19, so earlier indexes
     * keep their places.
     */
    private void addNewBg() {
        ChatBackground cbg = new ChatBackground();
        cbg.setUid(uid);
        cbg.setType(TYPE_CUSTOMIZE);
        cbg.setPath(filepath);
        cbg.setRid(0);
        cbg.save(db);

        mbgs.add(mbgs.size() - 1, cbg);
        mChatBgAdapter.notifyDataSetChanged();
    }

    /**
     * Reads mbgs and selectedPos straight from the activity, so both must be changed on the UI
     * thread.
     */
    class ChatBackgroudAdapter extends RecyclerView.Adapter<ChatBackgroudAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        public ChatBackgroudAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_chat_bg, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder bgHolder, int position) {
            // Only the tile at selectedPos shows the check mark.
            int visiblity = ((position == selectedPos) ? View.VISIBLE : View.GONE);
            setVisibility(bgHolder.ivSel, visiblity);

            // Holders are reused, so the scale type is set again on every bind; the add tile
            // switches it to CENTER_INSIDE.
            bgHolder.ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int w = THUMBNAIL_WIDTH;
            int h = THUMBNAIL_HEIGHT;

            switch (mbgs.get(position).getType()) {
                case TYPE_DEFUALT:
                    bgHolder.ivBg.setImageResource(R.color.chatDefaultBg);
                    bgHolder.tv.setText("默认背景");
                    break;
                case TYPE_SYSTEM:
                    // The rid is mapped to a file name through ChatBackgroundUtils.getBgMap; a
                    // copy already in the download folder is decoded at thumbnail size, otherwise
                    // getPicFromServer loads it into the view.
                    String filename = ChatBackgroundUtils.getBgMap().get(mbgs.get(position).getRid());
                    String path = Constants.buildDownloadPath() + filename;
                    File file = new File(path);

                    if (file.exists()) {
                        Bitmap bm = ImageUtils.decodeSampledBitmapFromResource(path, w, h);
                        bgHolder.ivBg.setImageBitmap(bm);
                    } else {
                        ChatBackgroundUtils.getPicFromServer(filename, bgHolder.ivBg, w, h);
                    }

                    bgHolder.tv.setText("系统背景");
                    break;
                case TYPE_CUSTOMIZE:
                    // Custom tiles decode the stored file path at thumbnail size.
                    Bitmap bm = ImageUtils.decodeSampledBitmapFromResource(mbgs.get(position).getPath(), w, h);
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
            // Includes the add tile.
            return mbgs.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout rlBg;
            ImageView ivBg;
            ImageView ivSel;
            TextView tv;

            public ViewHolder(View view) {
                super(view);

                rlBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
                ivBg = (ImageView) view.findViewById(R.id.iv_bg);
                ivSel = (ImageView) view.findViewById(R.id.ic_selected);
                tv = (TextView) view.findViewById(R.id.tv_desc);

                // Only the image reacts to taps, not the whole item.
                ivBg.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                ChatBackground cbg = mbgs.get(getAdapterPosition());
                if (cbg != null) {
                    // The add tile opens the picker only when every permission from
                    // getNeedPermission is granted.
                    if (cbg.getType() == TYPE_ADD) {
                        if (PermissionUtils.permissionsGranted(ChatBackgroudActivity.this, getNeedPermission())) {
                            showPopDialog();
                        } else {
                            Toast.makeText(ChatBackgroudActivity.this, "权限不足，无法添加新背景", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        // Runs only when this tile is not already checked: it clears the old tile,
                        // shows this check mark, then updates selectedPos and the data flag
                        // without rebinding the list.
                        if (ivSel != null && ivSel.getVisibility() == View.GONE) {
                            clearOtherSelectedFlag(selectedPos);
                            setVisibility(ivSel, View.VISIBLE);
                            selectedPos = getAdapterPosition();
                            cbg.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * If the old tile was off screen when the selection moved, its check mark could not be cleared
     * then, so every scroll tries again until its view is found.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            clearSelectedFlagForNoSelected();
        }
    };

    private void showSelectedFlag() {
        // The first selection comes from ChatBackgroundUtils.getSelectedPos over the loaded list,
        // and the flags are then matched to it.
        selectedPos = ChatBackgroundUtils.getSelectedPos(mbgs);
        setSelectPositionInDataSet();
    }

    /*
    * 点击项发生变化时，清除上一个项的已选择标志位
    */
    private void clearOtherSelectedFlag(int oldPos) {
        // The data flag is cleared at once; the visible mark is cleared now if the old tile is on
        // screen, otherwise later by the scroll listener.
        mbgs.get(oldPos).setSelected(false);
        mOldPos = oldPos;
        clearSelectedFlag();
    }

    private void clearSelectedFlagForNoSelected() {
        if (mOldPos >= 0) {
            clearSelectedFlag();
        }
    }

    private void clearSelectedFlag() {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) rvChatBgs.getLayoutManager();

        View view;
        // findViewByPosition returns null for a position that is not laid out, in which case
        // mOldPos stays set for a later retry.
        if ((view = gridLayoutManager.findViewByPosition(mOldPos)) != null) {
            ImageView ivOld = (ImageView) view.findViewById(R.id.ic_selected);
            setVisibility(ivOld, View.GONE);
            mOldPos = -1;
        }
    }

    private void loadBackgroundData() {
        // This call order sets the list layout that the adapter and addNewBg depend on.
        loadDefaultBg();
        loadSysBg();
        loadCustomizeBg();
        loadAddButton();
    }

    private void setSelectPositionInDataSet() {
        // Leaves exactly one entry flagged, the one at selectedPos, and clears the rest.
        for (int i = 0; i < mbgs.size(); i ++) {
            if (i == selectedPos) {
                mbgs.get(i).setSelected(true);
            } else {
                mbgs.get(i).setSelected(false);
            }
        }
    }

    private void loadDefaultBg() {
        ChatBackground cbg = new ChatBackground();
        cbg.setType(TYPE_DEFUALT);
        mbgs.add(cbg);
    }

    private void loadSysBg() {
        // Fifteen system entries in display order, ids 11 to 15 first and then 1 to 10.
        int[] rids = { 11, 12, 13, 14, 15,
                       1, 2, 3, 4, 5,
                       6, 7, 8, 9, 10 };

        for (int i = 0; i < rids.length; i ++) {
            ChatBackground cbg = new ChatBackground();
            cbg.setType(TYPE_SYSTEM);
            cbg.setRid(rids[i]);
            mbgs.add(cbg);
        }
    }

    private void loadCustomizeBg() {
        try {
            // Loads only the current uid's rows; if the query throws, no custom entries are added
            // and the add tile still follows.
            List<ChatBackground> list = db.selector(ChatBackground.class).where("uid", "=", uid).findAll();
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

    private void setVisibility(ImageView imageView, int visibility) {
        imageView.setVisibility(visibility);
    }

    //将从相册获取到的Bitmap进行存储
    private boolean bitmapToFile(Bitmap bm, String path) {
        // Writes a JPEG at quality 100 and returns false if any step throws, so the caller can
        // show its failure toast.
        boolean success;
        File f = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(f);
            //保持原图
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }
}
