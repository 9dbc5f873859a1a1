/*
 * Handles a phone-call intent result. The body is parsed into Result<PhoneCallItem>. An explicit
 * number is used first. Otherwise the first contact name is resolved to a number through
 * PhoneCheckUtil. The dialer opens with that number, or a toast reports that the contact was not
 * found. The server's answer text, if any, is shown afterwards whatever the dial outcome.
 */
package com.telvevel.xiaoying.Functions;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.PhoneCallItem;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PhoneCheckUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PhonecallProcessor {

    public static void process(MainPageActivity activity, String json){
        Type objectType = new TypeToken<Result<PhoneCallItem>>() {
        }.getType();
        Gson gson = activity.getApp().getGson();
        Result<PhoneCallItem> result = gson.fromJson(json, objectType);

        PhoneCallItem phoneCallItem = result.getData();
        // A result with no data gets a fixed "result type not supported in this version" reply
        // instead of any dial attempt.
        if (phoneCallItem == null) {
            activity.formMsgAndShow("当前版本不支持此类结果显示", 0, "neutral");
        } else {

            // An explicit number always takes precedence. Contact names are used only when
            // toNumber is empty, and only the first name is tried.
            if( !TextUtils.isEmpty(phoneCallItem.getToNumber())){
                phoneCall(phoneCallItem.getToNumber(), activity);
            }else{
                if( phoneCallItem.getToUser().size() > 0 &&
                        !TextUtils.isEmpty( phoneCallItem.getToUser().get(0))){

                    // An empty return means the name could not be matched, which leads to the same
                    // not-found toast as an empty name list.
                    String phoneNumber = PhoneCheckUtil.getPhoneNumber(phoneCallItem.getToUser().get(0), activity);
                    if(!TextUtils.isEmpty(phoneNumber)){
                        phoneCall(phoneNumber, activity);
                    }else{
                        Toast.makeText(activity, activity.getResources().getString(R.string.w_rr_not_find_contact_info), Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.w_rr_not_find_contact_info), Toast.LENGTH_LONG).show();
                }
            }

            if( !TextUtils.isEmpty(phoneCallItem.getAnswer())){
                activity.formMsgAndShow( phoneCallItem.getAnswer(), 0, "neutral");
            }

        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * resolveActivity check makes the method do nothing when no app handles the intent, instead of
     * throwing.
     */
    private static void phoneCall(String phoneNumber, MainPageActivity activity){
        try {
            Intent phoneIntent;
            phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
            if(phoneIntent.resolveActivity(activity.getPackageManager()) != null){
                activity.startActivity(phoneIntent);
            }

        }catch (SecurityException se){
            Toast.makeText(activity, activity.getResources().getString(R.string.w_call_permissions_not_granted), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
