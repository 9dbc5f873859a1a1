package com.sdu.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the DiDi taxi SDK's web page (not served by any registry): the members the app calls. The
 * real one shows the taxi service's page for the request; this one orders no ride and shows the request it
 * was given (each parameter on its own line) with the registered app id. Needs its manifest entry.
 */
public class DiDiWebActivity extends Activity {
    private static final String EXTRA_PARAMS = "didi_params";
    private static String sAppId;

    public static void registerApp(Context context, String appId, String secret) {
        sAppId = appId;
    }

    public static void showDDPage(Context context, HashMap<String, String> params) {
        Intent intent = new Intent(context, DiDiWebActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder sb = new StringBuilder("DiDi (stand-in, no ride ordered)\nappid=" + sAppId);
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        TextView text = new TextView(this);
        text.setText(sb);
        setContentView(text);
    }
}
