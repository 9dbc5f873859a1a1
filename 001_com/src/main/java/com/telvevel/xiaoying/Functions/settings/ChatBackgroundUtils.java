/*
 * Finds the user's saved chat background and draws it into an ImageView. The choice is stored as
 * JSON under the preference key "chatbackground". getChatBackground parses it into the shared
 * static cbg, which setChatBackground and getSelectedPos both refresh before use.
 * setChatBackground branches on the stored type and builds a local path. setImage decodes that
 * file at screen size if it exists; otherwise getPicFromServer downloads it through xUtils and
 * decodes it when the request succeeds.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatBackgroundUtils {
    private static ChatBackground cbg;
    public static final String TAG = ChatBackgroundUtils.class.getSimpleName();
	public static JSONObject jsonObject = null;
    public static Map<Integer, String> bgMap = new HashMap<>();
    /**
     * Reads preferences on every call, so a choice saved elsewhere is seen at once. An empty
     * stored value returns null without parsing, and callers then assign that null to cbg.
     */
    private static ChatBackground getChatBackground() {
        String json = AppApplication.getInstance().getPreferencesUtils()
                .getString("chatbackground");
        if (json.equals("")) {
            return null;
        }
        Gson gson = AppApplication.gson();
        cbg = gson.fromJson(json, ChatBackground.class);
        return cbg;
    }

    public static void setChatBackground(ImageView ivBg) {
        cbg = getChatBackground();
        Bitmap bm;
        // With no saved choice, the main-page image is loaded from the files directory, the same
        // as for type 0, while the view is hidden.
        if (cbg == null) {
            ivBg.setVisibility(View.GONE);
            String filename = "bg_main_page.jpeg";
            String path = Constants.buildFilesPath() + filename;
            setImage(filename, ivBg, path);
        } else {
            int type = cbg.getType();
            int rid = cbg.getRid();
            String path = cbg.getPath();
            // Type 0 loads the main-page image, type 1 a built-in image chosen by rid, and type 2
            // a file at a custom path. Any other type leaves the view untouched.
            switch (type) {
                case 0:
                    ivBg.setVisibility(View.GONE);
                    String filename = "bg_main_page.jpeg";
                    path = Constants.buildFilesPath() + filename;
                    setImage(filename, ivBg, path);
                    break;
                case 1:
                    ivBg.setVisibility(View.VISIBLE);
                    // rid 0 has no map entry, so it loads nothing. A rid missing from the map
                    // gives a null filename, which concatenation turns into the text "null" in the
                    // path.
                    if (rid != 0) {
                        String filename1 = getBgMap().get(rid);
                        path = Constants.buildDownloadPath() + filename1;
                        setImage(filename1, ivBg, path);
                    }
                    break;
                case 2:
                    ivBg.setVisibility(View.VISIBLE);
                    // Custom images are decoded straight from the stored path with no download
                    // fallback. An empty path keeps the current bitmap.
                    if (!path.equals("")) {
                        bm = ImageUtils
                                .decodeSampledBitmapFromResource(path,
                                        AppApplication.getInstance()
                                                .getScreenWidth(),
                                        AppApplication.getInstance()
                                                .getScreenHeight());
                        ivBg.setImageBitmap(bm);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the list position of the saved background: the first type-0 item, the type-1 item
     * with the same rid, or the type-2 item with the same path. It returns 0 when nothing is saved
     * or nothing matches. The loop variable shadows the static cbg, so the saved type, rid and
     * path are copied out first.
     */
    public static int getSelectedPos(ArrayList<ChatBackground> bgs) {
        cbg = getChatBackground();
        int selectedPos = 0;
        if (cbg != null) {
            int type = cbg.getType();
            int rid = cbg.getRid();
            String path = cbg.getPath();
            for (ChatBackground cbg : bgs) {
                if (cbg.getType() == type) {
                    switch (type) {
                        case 0:
                            selectedPos = bgs.indexOf(cbg);
                            return selectedPos;
                        case 1:
                            if (cbg.getRid() == rid) {
                                selectedPos = bgs.indexOf(cbg);
                                return selectedPos;
                            }
                            break;
                        case 2:
                            // List items of type 2 may have no path, so null is checked before
                            // equals.
                            if (cbg.getPath() != null) {
                                if (cbg.getPath().equals(path)) {
                                    selectedPos = bgs.indexOf(cbg);
                                    return selectedPos;
                                }
                            }
                            break;
                    }
                }
            }
        }
        return selectedPos;
    }

    /**
     * Refills the shared static map on every call. Repeated puts overwrite the same 15 keys, 1 to
     * 15, which is why rid 0 is skipped by setChatBackground.
     */
    public static Map<Integer, String> getBgMap() {
        bgMap.put(1, "chat_bg1.jpg");
        bgMap.put(2, "chat_bg2.jpg");
        bgMap.put(3, "chat_bg4.jpg");
        bgMap.put(4, "chat_bg_bamboo.jpg");
        bgMap.put(5, "chat_bg5.jpg");
        bgMap.put(6, "chat_bg6.jpg");
        bgMap.put(7, "chat_bg7.jpg");
        bgMap.put(8, "chat_bg8.jpg");
        bgMap.put(9, "chat_bg9.jpg");
        bgMap.put(10, "chat_bg10.jpg");
        bgMap.put(11, "chat_bg11.jpg");
        bgMap.put(12, "chat_bg12.jpg");
        bgMap.put(13, "chat_bg13.jpg");
        bgMap.put(14, "chat_bg14.jpg");
        bgMap.put(15, "chat_bg15.jpg");
        return bgMap;
    }

    // download background pic from URLConstant.FILE_URL into the download path
    public static void getPicFromServer(final String filename,
                                        final ImageView ivbg, final int reqWidth, final int reqHeight) {
        RequestParams rp = new RequestParams(
                URLConstant.FILE_URL + filename);
        x.http().get(rp, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.d("chatBackgroudActivity", filename);
                String path = Constants.buildDownloadPath() + filename;
                File picPath = new File(path);
                // The download is moved to buildDownloadPath plus filename, so a later type-1
                // setImage call finds it locally.
                result.renameTo(picPath);
                Bitmap bm = ImageUtils
                        .decodeSampledBitmapFromResource(path, reqWidth,
                                reqHeight);
                ivbg.setImageBitmap(bm);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, and the view keeps its current image.
                LogUtils.i("chatBackgroudActivity", "gifpic error---------");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * If path exists, it is decoded scaled to the screen size. Otherwise the file is fetched
     * asynchronously, and the view is updated only once the download succeeds.
     */
    public static void setImage(String filename, ImageView ivBg, String path) {
        File file = new File(path);
        if (file.exists()) {
            LogUtils.d("activity", "exist:" + path);
            Bitmap bm = ImageUtils
                    .decodeSampledBitmapFromResource(path,
                            AppApplication.getInstance().getScreenWidth(),
                            AppApplication.getInstance()
                                    .getScreenHeight());
            ivBg.setImageBitmap(bm);
        } else {
            LogUtils.d("activity", "not exist:" + path);
            getPicFromServer(filename, ivBg,
                    AppApplication.getInstance().getScreenWidth(),
                    AppApplication.getInstance().getScreenHeight());
        }
    }
}
