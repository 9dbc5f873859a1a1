/*
 * Handles a send-SMS intent result. The body is parsed into Result<SendMessageItem>. Explicit
 * numbers are collected, contact names are resolved to numbers, and all of them are joined into
 * one comma-separated recipient string. That string and the content go to the system SMS composer.
 * If no number is found, a not-found toast is shown instead. The answer text is shown last in
 * either case.
 */
package com.telvevel.xiaoying.Functions;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.SendMessageItem;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PhoneCheckUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SendMessageProcessor {

    public static void process(MainPageActivity activity, String json){

        Type objectType = new TypeToken<Result<SendMessageItem>>() {
        }.getType();
        Gson gson = activity.getApp().getGson();
        Result<SendMessageItem> result = gson.fromJson(json, objectType);

        SendMessageItem sendMessageItem = result.getData();
        if (sendMessageItem == null) {
            activity.formMsgAndShow("当前版本不支持此类结果显示", 0, "neutral");
        } else {

            // An empty string here means no explicit number was given and no contact name
            // resolved, so the composer is never opened.
            String phoneNumbers = getAllNumbersToString(sendMessageItem, activity);
            if( !TextUtils.isEmpty(phoneNumbers) ) {
                sendSMS(activity, phoneNumbers, sendMessageItem.getContent());
            }else{
                Toast.makeText(activity, activity.getResources().getString(R.string.w_rr_not_find_contact_info), Toast.LENGTH_LONG).show();
            }

            if( !TextUtils.isEmpty(sendMessageItem.getAnswer())){
                activity.formMsgAndShow( sendMessageItem.getAnswer(), 0, "neutral");
            }

        }
    }

    /**
     * The smsto URI carries every recipient at once, and the sms_body extra fills in the text. The
     * user still has to confirm sending in the SMS app.
     */
    private static void sendSMS(MainPageActivity activity, String phoneNumbers, String content){
        try {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
            smsIntent.putExtra("sms_body", content);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // There is no resolveActivity check here, so a missing SMS handler throws and lands in
            // the generic catch, where it is only logged.
            activity.startActivity(smsIntent);
        }catch (SecurityException se){
            Toast.makeText(activity, activity.getResources().getString(R.string.w_sms_permissions_not_granted), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Explicit numbers come first, then resolved contact numbers, in input order. Empty strings
     * and unresolved names are dropped, and duplicates are kept. For example, toNumber ["123", ""]
     * plus one contact name that resolves to "456" gives "123,456".
     */
    private static String getAllNumbersToString( SendMessageItem sendMessageItem , MainPageActivity activity ){
        List<String> phoneNumbers = new ArrayList<>();
        String phoneNumbersString = "";

        for(String str : sendMessageItem.getToNumber()){
            if( !TextUtils.isEmpty(str)){
                phoneNumbers.add( str);
            }
        }

        for(String str : sendMessageItem.getToUser()){
            if( !TextUtils.isEmpty(str)){
                String phoneNumber = PhoneCheckUtil.getPhoneNumber(str, activity);
                if(!TextUtils.isEmpty(phoneNumber)){
                    phoneNumbers.add( phoneNumber);
                }
            }
        }

        // The first number goes in as-is and each later one is prefixed with a comma, so the
        // string never starts or ends with a separator.
        for(String str : phoneNumbers){
            if( TextUtils.isEmpty(phoneNumbersString)){
                phoneNumbersString = str;
            }else{
                phoneNumbersString += "," + str;
            }
        }

        return phoneNumbersString;
    }

}
