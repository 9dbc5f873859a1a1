/*
 * Shows a grid of pictures listed in the bundled asset name.txt and returns the tapped one as a
 * local file. Each line of that file holds two whitespace-separated fields: an id used as the
 * image file name and a display name. initView reads the asset, splits it into lines and hands
 * them to the adapter. A tap downloads the id's image and, on success, finishes with RESULT_OK and
 * an image_url extra naming the local copy. Lines that do not split into exactly two fields get
 * nothing set in their cell and ignore taps.
 */
package com.telvevel.xiaoying.Functions.cloth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.ImageDownloadCallback;
import com.telvevel.xiaoying.Utils.ImageUtils;
import com.telvevel.xiaoying.Utils.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StarFaceActivity extends BaseActivity {
    private static final String TAG = StarFaceActivity.class.getSimpleName();
    /**
     * Base address for the pictures; the grid appends id + ".jpg", while the download call gets
     * the bare id.
     */
    private static final String IMAGE_URL = "http://media.example:7998/celebrity/";
    GridView gridView;
    /**
     * One entry per line of name.txt, such as "3 Name"; filled by dealData before the adapter is
     * built.
     */
    String[] nameAndIndex;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_star_face);
        gridView = (GridView) findViewById(R.id.star_face_grid_view);

        // Must run before the adapter is created, since the adapter keeps this array.
        dealData(getData());

        StarFaceAdapter starFaceAdapter = new StarFaceAdapter(this,nameAndIndex);
        gridView.setAdapter(starFaceAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Example: "3  Name" splits on runs of whitespace into ["3", "Name"]; a name with
                // a space inside gives three fields and the tap is ignored.
                final String[] items = nameAndIndex[position].split("\\s+");
                if (items != null && items.length == 2) {
                    ImageUtils.getPicFromRemote(IMAGE_URL, items[0], new ImageDownloadCallback() {
                        @Override
                        public void success() {
                            Intent intent = new Intent();
                            // The result names the local copy, files path + id + ".jpg", not the
                            // remote URL.
                            intent.putExtra("image_url", Constants.buildFilesPath() + items[0] + ".jpg");
                            StarFaceActivity.this.setResult(RESULT_OK, intent);
                            StarFaceActivity.this.finish();
                        }

                        @Override
                        public void fail() {
                            // On failure the activity stays open, so another picture can be
                            // tapped.
                            Toast.makeText(StarFaceActivity.this, "图片下载不成功", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void initTag() {
        tag = TAG;
    }
    /**
     * Reads the whole asset into one string in chunks of up to 1024 chars; returns null if opening
     * or reading throws.
     */
    public String getData()
    {
        String s=null;
        InputStream is = null;
        BufferedReader br=null;
        InputStreamReader isr=null;
        StringBuffer json=new StringBuffer();
        char[] tempchars=new char[1024];
        try{
            is=getResources().getAssets().open("name.txt");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            int len;
            while((len = br.read(tempchars))!=-1)
            {
                // After a short read, only the first len chars are valid.
                json.append(tempchars, 0, len);
            }
            s=json.toString();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return s;

    }
    private void dealData(String data) {
        // Splits on \n only; a \r left by CRLF line ends is removed later, because splitting on
        // \s+ drops the trailing empty field.
        nameAndIndex = data.split("\\n");
    }
    /**
     * Caches a row's two views, so recycled rows skip findViewById.
     */
    class StarFaceHolder {
        SimpleDraweeView sd;
        TextView tv;
    }
    class StarFaceAdapter extends BaseAdapter {

        String[] data;
        Context context;
        public StarFaceAdapter(Context context, String[] data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell per line of name.txt.
            return data.length;
        }

        @Override
        public String getItem(int position) {
            return data[position];
            }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StarFaceHolder sdh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.view_star_face, null);
                sdh = new StarFaceHolder();
                sdh.sd = (SimpleDraweeView) convertView.findViewById(R.id.star_face_image);
                sdh.tv = (TextView) convertView.findViewById(R.id.star_face_name);
                convertView.setTag(sdh);
            } else {
                sdh = (StarFaceHolder) convertView.getTag();
            }
            // Same two-field parsing as the click handler.
            String[] items = getItem(position).split("\\s+");


            // A malformed line leaves the row's views as they were, which on a recycled row is the
            // previous item's content.
            if (items != null && items.length == 2) {
                sdh.tv.setText(items[1]);
                sdh.sd.setImageURI(Uri.parse(IMAGE_URL + items[0] + ".jpg"));
                if (NetworkUtils.isWifi(context)) {
                    sdh.sd.setImageURI(Uri.parse(IMAGE_URL + items[0] + ".jpg"));
                } else {
                    if (Integer.parseInt(items[0]) < 10) {
                        sdh.sd.setImageURI(Uri.parse(IMAGE_URL + items[0] + ".jpg"));
                    }
                }
            }

            return convertView;
        }
    }
}
