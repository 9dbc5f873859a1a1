/*
 * Shows whether an account is linked through the OAuth library and lets the user link or unlink it
 * with one button. The link state lives only in three preference strings (accessToken, macKey,
 * macAlogorithm). bind() runs the OAuth flow and writes them, unbind() clears them, and
 * initVisible() rereads them to switch the layout and, when linked, fetch the profile. Both
 * library futures are resolved in a background AsyncTask, and their results are applied to the
 * views in onPostExecute on the main thread.
 */
package com.telvevel.xiaoying.Functions.person_info;

import android.accounts.OperationCanceledException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Functions.launch.MiLoginActivity;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;

import org.xutils.x;

public class MiAccountInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivHeader;
    private TextView tvNickName;
    private TextView tvNameKey;
    private Button btBinding;
    private PreferencesUtils preferencesUtils;

    /**
     * Layout, views and preferencesUtils must be set before initVisible, which reads the
     * preferences and touches all four views.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_mi_account_info);
        enableNavigation(true);
        setTitle(getResources().getString(R.string.mi_account));
        preferencesUtils = app.getPreferencesUtils();
        ivHeader = (ImageView)findViewById(R.id.mi_header);
        tvNickName = (TextView)findViewById(R.id.mi_name_tv);
        tvNameKey = (TextView)findViewById(R.id.mi_name_key_tv);
        btBinding = (Button)findViewById(R.id.bt_milogin);
        btBinding.setOnClickListener(this);
        initVisible();
        // 仅小米渠道可用，其他渠道直接关闭
        if (!"Yyb".equals("Xiaomi")) {
            finish();
        }
    }

    @Override
    protected void initTag() {
        tag = MiAccountInfoActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_milogin:
                // The same button toggles: the stored state, not the label, decides whether a tap
                // links or unlinks.
                if (hasBinding()) {
                    unbind();
                } else {
                    bind();
                }
             break;
        }
    }

    private boolean hasBinding() {
        // All three strings must be non-empty to count as linked; a single empty value makes the
        // account look unlinked, so the button offers linking again.
        return !TextUtils.isEmpty(preferencesUtils.getString("accessToken")) && !TextUtils.isEmpty(preferencesUtils.getString("macKey")) && !TextUtils.isEmpty(preferencesUtils.getString("macAlogorithm"));
    }

    private void initVisible() {
        // Linked: show avatar and nickname, turn the button into logout and start the profile
        // request. Unlinked: hide both and reuse the key label for the not-bound text.
        if (hasBinding()) {
            ivHeader.setVisibility(View.VISIBLE);
            tvNameKey.setText(getResources().getString(R.string.nick_name));
            tvNickName.setVisibility(View.VISIBLE);
            btBinding.setText(getResources().getString(R.string.mi_logout));
            loadMiInfo();
        } else {
            ivHeader.setVisibility(View.GONE);
            tvNickName.setVisibility(View.GONE);
            tvNameKey.setText(getResources().getString(R.string.mi_unbound));
            btBinding.setText(getResources().getString(R.string.mi_login));
        }
    }

    private void loadMiInfo() {
        // Signs the /user/profile call with the stored token, MAC key and algorithm; the call is
        // only started here and is waited on in waitAndShowFutureResult.
        XiaomiOAuthFuture<String> future = new XiaomiOAuthorize()
                .callOpenApi(this, MiLoginActivity.appId, "/user/profile", preferencesUtils.getString("accessToken"),
                        preferencesUtils.getString("macKey"),preferencesUtils.getString("macAlogorithm"));

        waitAndShowFutureResult(future);
    }

    private <V> void waitAndShowFutureResult(final XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {

            Exception e;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    // The future is resolved here, off the main thread; any of the three caught
                    // failures leaves result null, which onPostExecute reports as a failed lookup.
                    result = future.getResult();
                } catch (IOException ex) {
                    e = ex;
                } catch (OperationCanceledException ex) {
                    e = ex;
                } catch (XMAuthericationException ex) {
                    e = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    LogUtils.d(tag, "result:" + result.toString());
                    // The reply text is parsed into MiInfoResult; only a result equal to "ok"
                    // fills the nickname and avatar, and any other value or a null parse shows the
                    // failure toast.
                    MiInfoResult info = app.getGson().fromJson(result.toString(), MiInfoResult.class);
                    if (info != null && "ok".equals(info.getResult())) {
                        tvNickName.setText(info.getData().getMiliaoNick());
                        // Hands the icon address to the xUtils image loader, which fills the
                        // avatar view.
                        x.image().bind(ivHeader, info.getData().getMiliaoIcon());
                    } else {
                        Toast.makeText(MiAccountInfoActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(MiAccountInfoActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    private void bind() {
        // Starts the token flow with the app id, redirect address and scopes taken from
        // MiLoginActivity, so both screens request the same grant.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(MiLoginActivity.appId).setRedirectUrl(MiLoginActivity.redirectUri)
                .setScope(MiLoginActivity.scopes).startGetAccessToken(this);
        waitResult(future);
    }

    private void unbind() {
        // Unlinking is local only: blanking the three strings makes hasBinding false, and the
        // views switch back; nothing is sent to the server here.
        preferencesUtils.setString("accessToken", "");
        preferencesUtils.setString("macKey", "");
        preferencesUtils.setString("macAlogorithm", "");
        initVisible();
    }

    private <V> void waitResult(final XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {

            Exception e;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    // Same failure handling as in waitAndShowFutureResult: a caught failure or
                    // cancellation leaves result null and leads to the bind-failed toast.
                    result = future.getResult();
                } catch (IOException ex) {
                    e = ex;
                } catch (OperationCanceledException ex) {
                    e = ex;
                } catch (XMAuthericationException ex) {
                    e = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    LogUtils.d(tag, "bind result received");
                    // The cast holds because bind() is the only caller and passes a future of
                    // XiaomiOAuthResults.
                    XiaomiOAuthResults ret = (XiaomiOAuthResults)result;
                    preferencesUtils.setString("accessToken", ret.getAccessToken());
                    preferencesUtils.setString("macKey", ret.getMacKey());
                    preferencesUtils.setString("macAlogorithm", ret.getMacAlgorithm());
                    // When the library returns non-empty values, initVisible sees the account as
                    // linked and starts the profile request right away.
                    initVisible();
                } else {
                    Toast.makeText(MiAccountInfoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }
}
