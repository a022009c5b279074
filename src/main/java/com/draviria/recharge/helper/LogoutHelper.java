/*
 * Posts the stored session fields (verification flag and code, user id and both tokens) as a form
 * to the session's base URL plus API path, then acts on the reply in the callback. A null reply or
 * JSON that cannot be handled ends in the no-internet alert. Status values "0", "1", "2" and "3"
 * map to showing the server message, opening MainFragmentActivity, the session-expired alert, or a
 * fresh Digits sign-up dialog.
 */
package com.draviria.recharge.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.digits.sdk.android.Digits;
import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.R;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogoutHelper {


    public void sendVerification(final Context context){

        final UserSession session = new UserSession(context);

        // Values are read from UserSession at call time, so the request carries whatever the
        // session holds at that moment.
        ArrayList pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile_verified", session.getMobileVerified()));
        pairs.add(new BasicNameValuePair("mobile_code", session.getMobileCode()));
        pairs.add(new BasicNameValuePair("userId", session.getUserId()));
        pairs.add(new BasicNameValuePair("token", session.getToken()));
        pairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

        ApiClient apiClient = new ApiClient();

        apiClient.postForm(context, session.getBaseUrl()+session.getApiPath(), pairs, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Nothing is shown when no context is held, since every branch needs it to build
                // dialogs or intents.
                if(context!=null){
                    if(response==null){
                        try{
                            AlertHelper.showNoInternet(context);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            // optString yields an empty string for absent keys, so a reply without
                            // "status" matches no branch and nothing happens.
                            final String message = jsonObject.optString("message");
                            String status = jsonObject.optString("status");

                            if(status.equals("2")){
                                AlertHelper.showSessionExpired(context);
                            }else if(status.equals("0")){
                                AlertHelper.showMessage(context, message, false);
                            }else if(status.equals("3")){

                                // For status "3" the Digits session is cleared before its dialog
                                // opens, so verification starts over. The server message is posted
                                // 1000 ms later on the looper of the thread running this callback,
                                // so it appears after the dialog.
                                Digits.getSessionManager().clearActiveSession();

                                AlertHelper.showDigitsDialog(context, null, context.getString(R.string.mobile_verificaton_signup_msg));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertHelper.showMessage(context, message, false);
                                    }
                                }, 1000);

                            }else if(status.equals("1")){
                                Intent intent = new Intent(context, MainFragmentActivity.class);
                                context.startActivity(intent);

                            }

                        }catch (Exception e){
                            // Any exception while parsing or acting on the reply ends here, not
                            // only trouble with the network.
                            AlertHelper.showNoInternet(context);
                        }
                    }
                }
            }
        });
    }

}
