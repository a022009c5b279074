/*
 * Shows a list of social-sharing tasks fetched from the server for the current socialType. For
 * each task it lets the user sign in to Facebook, Twitter or Google+, share through that network,
 * and then report the share to the server. onResume calls loadTaskList, which refills the static
 * UserSession.socialTasks list; the adapter renders that same list, and each row's buttons pick a
 * sign-in or share flow from the static loginType. Share flows end in SDK callbacks or
 * onActivityResult calling submitShare, which posts the task id saved in taskId. The Google+ flow
 * connects a GoogleApiClient in onStart and disconnects it in onStop, and signInProgress and
 * signInPending carry its state between callbacks.
 */
package com.draviria.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.TaskItem;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SocialTasksFragment extends com.draviria.recharge.utils.DestroyAwareFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {
    /**
     * Chooses which login button each row shows and which share flow the row's action button runs.
     * Value 4 is also handled: the action button then reports the share at once, with no network
     * share step. Any other value makes the action button do nothing beyond its timed disable.
     */
    public static int loginType;// 1: Facebook, 2: Twitter, 3: Google+
    /**
     * Sent as "type" when loading tasks and as "socialType" with shares and profiles. When it is
     * null or empty, onResume pops this fragment instead of loading. The value "facebook" makes
     * onCreateView set up the share dialog.
     */
    public static String socialType;
    /**
     * Static, set from the tapped row before a Google+ share, and read by shareWithImage on a
     * worker thread.
     */
    private static String shareTitle, shareUrl;
    /**
     * Session accessor for ids, tokens, URLs and the currency name; getView creates a new one on
     * every row bind.
     */
    com.draviria.recharge.utils.UserSession store;
    private ListView taskList;
    private TaskAdapter adapter;
    private TextView emptyView;
    private TwitterLoginButton twitterButton;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GoogleApiClient googleClient;
    /**
     * Set when a row asked for Google+ sign-in, or when a resolution result arrives. While it is
     * set, onConnected posts the Google+ profile, and a successful 5533 result starts the image
     * share.
     */
    private boolean signInPending = false;
    /* 0: idle, 1: sign-in requested, 2: resolution in progress. */
    private int signInProgress;
    /**
     * Resolution from the most recent connection failure that was not ignored; null when that
     * failure offered none, which sends startSignInResolution to the error dialog.
     */
    private PendingIntent signInIntent;
    /**
     * Error code of the same failure; createErrorDialog uses it to decide whether Play services
     * can resolve the problem.
     */
    private int connectionErrorCode;
    /**
     * Registered on each row's Facebook login button, but only while callbackManager exists, which
     * happens only for socialType "facebook". A successful login fetches the user's profile
     * through a Graph "me" request and posts it to the server.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        // optString yields an empty string for fields the response lacks, so postSocialProfile
        // always gets six non-null strings here. They are in its positional order: name, birthday,
        // email, an empty friends count, gender and an empty location.
        public void handleLoginResult(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            String userName = object.optString("name");
                            String email = object.optString("email");
                            String gender = object.optString("gender");
                            String dob = object.optString("birthday");
                            postSocialProfile(userName, dob, email, "", gender, "");
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "Facebook login cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {

            Toast.makeText(getActivity(), "Facebook login failed. Try Again", Toast.LENGTH_SHORT)
                    .show();
        }
    };
    /**
     * Id of the task being shared. Each row flow sets it before sharing starts, and submitShare
     * reads it later, after the network's result comes back.
     */
    private String taskId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout fragmentMainView = new RelativeLayout(getActivity());
        fragmentMainView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        taskList = new ListView(getActivity());
        store = new com.draviria.recharge.utils.UserSession(getActivity());
        // Colour 0 is fully transparent, so the list does not paint a solid cache colour behind
        // rows while scrolling.
        taskList.setCacheColorHint(0);
        adapter = new TaskAdapter(getActivity(), com.draviria.recharge.utils.UserSession.socialTasks);
        taskList.setAdapter(adapter);
        taskList.setBackgroundColor(getResources().getColor(R.color.light_grey));
        taskList.setCacheColorHint(0);
        taskList.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        // The same dimension, converted to whole pixels, spaces the rows and pads the top, left
        // and right of the list; the bottom padding is 0.
        taskList.setDividerHeight((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material));
        taskList.setSelector(android.R.color.transparent);
        taskList.setPadding((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material), (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material), (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material), 0);
        fragmentMainView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        fragmentMainView.addView(taskList, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(getResources().getColor(R.color.app_text_color));
        emptyView.setVisibility(View.GONE);
        fragmentMainView.addView(emptyView);
        // Restores the Google sign-in state (0 idle, 1 requested, 2 resolving) under the key
        // "sign_in_progress", defaulting to idle.
        if (savedInstanceState != null) {
            signInProgress = savedInstanceState.getInt("sign_in_progress", 0);
        }
        // The client is created here but connected only in onStart, after the view exists.
        googleClient = buildGoogleClient();
        // For any other social type, callbackManager stays null. Row Facebook buttons then get no
        // callback, and onActivityResult does not forward results to Facebook.
        if (socialType != null && socialType.equals("facebook"))
            setupFacebookShare();
        return fragmentMainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainFragmentActivity) getActivity()).hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
        if (socialType != null && !socialType.equals(""))
            loadTaskList();
        else {
            MainFragmentActivity activity = (MainFragmentActivity) getActivity();
            if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1)
                activity.popFragmentIfSafe();
        }
        // Re-binds the rows so that buttons depending on login state, such as a new Facebook token
        // or a connected Google client, switch between login and share.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the shared task list, then posts userId, type and both tokens to the social-tasks
     * endpoint. The response is parsed only while the fragment is still attached.
     */
    private void loadTaskList() {
        ((MainFragmentActivity) getActivity()).showProgress();
        // removeAll with the list itself empties it in place, so the adapter keeps holding the
        // same list object.
        com.draviria.recharge.utils.UserSession.socialTasks.removeAll(com.draviria.recharge.utils.UserSession.socialTasks);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", store.getUserId()));
        params.add(new BasicNameValuePair("type", socialType));
        params.add(new BasicNameValuePair("token", store.getToken()));
        params.add(new BasicNameValuePair("auth_token", store.getAuthToken()));
        ApiClient client = new com.draviria.recharge.network.ApiClient();
        client.postForm(getActivity(), store.getBaseUrl() + store.getSocialTasksPath(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // A null response is treated as no network. Errors raised while showing that
                // alert, for example with a detached activity, are caught and printed.
                if (response == null) try {
                    com.draviria.recharge.utils.AlertHelper.showNoInternet(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                else {
                    com.draviria.recharge.utils.ResponseParser socialParser = new com.draviria.recharge.utils.ResponseParser();
                    // The callback can arrive after the fragment has detached. Parsing and UI
                    // updates are skipped then, and so is hideProgress below.
                    if (getActivity() != null) {
                        socialParser.parseSocialTasks(getActivity(), response);
                        // Status "2" means the session expired. Status "1" and every other status
                        // both just refresh the rows from the shared list.
                        if (socialParser.status.equals("2")) {
                            com.draviria.recharge.utils.AlertHelper.showSessionExpired(getActivity());
                        } else if (socialParser.status.equals("1"))
                            adapter.notifyDataSetChanged();
                        else {
                            adapter.notifyDataSetChanged();
                        }
                        // An empty list after parsing shows the "no task" text; otherwise that
                        // text is hidden again.
                        if (com.draviria.recharge.utils.UserSession.socialTasks.size() <= 0) {
                            emptyView.setText(getString(R.string.notask_available));
                            emptyView.setVisibility(View.VISIBLE);
                        } else emptyView.setVisibility(View.GONE);
                    }
                }
                if (getActivity() != null)
                    ((MainFragmentActivity) getActivity()).hideProgress();
            }
        });
    }

    /* details: full name, date of birth, email, friends count, gender, location. */
    private void postSocialProfile(String... details) {
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", store.getUserId()));
        params.add(new BasicNameValuePair("socialType", socialType));
        params.add(new BasicNameValuePair("fullName", details[0]));
        params.add(new BasicNameValuePair("email", details[2]));
        params.add(new BasicNameValuePair("friendsCount", details[3]));
        params.add(new BasicNameValuePair("gender", details[4]));
        params.add(new BasicNameValuePair("location", details[5]));
        params.add(new BasicNameValuePair("dob", details[1]));
        params.add(new BasicNameValuePair("token", store.getToken()));
        params.add(new BasicNameValuePair("auth_token", store.getAuthToken()));
        com.draviria.recharge.network.ApiClient socialRequest = new com.draviria.recharge.network.ApiClient();
        socialRequest.postForm(getActivity(), store.getBaseUrl() + store.getSocialProfilePath(), params, new com.draviria.recharge.network.ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    @Override
    public void cleanup() {
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception e) {
        }
    }

    /**
     * Initialises the Facebook SDK and creates the callback manager that both the share dialog and
     * the rows' login buttons use. A successful share goes straight to submitShare to claim the
     * task.
     */
    private void setupFacebookShare() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            public void handleShareResult(Sharer.Result result) {
                submitShare();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Facebook sharing cancelled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getActivity(), "Sharing on Facebook failed. Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares the app's store listing with a fixed title and description, not the task's own URL.
     * The result comes back through callbackManager from onActivityResult.
     */
    private void shareAppLink() {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.draviria.recharge"))
                .setContentDescription("Earn recharges on the go.")
                .build();
        shareDialog.show(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 101 + 40 = 141, the same code the Twitter flow passes to startActivityForResult.
            case 101 + 40:
                if (resultCode == Activity.RESULT_OK)
                    submitShare();
                else
                    Toast.makeText(getActivity(), getString(R.string.sharing_failed), Toast.LENGTH_LONG).show();
                break;
            // On OK, the state becomes 1, so a further connection failure starts a resolution
            // again. If a share was waiting, it runs on a new thread, because shareWithImage does
            // network and file I/O. On any other result, the state goes back to idle.
            case 5533:
                if (resultCode == MainFragmentActivity.RESULT_OK) {
                    signInProgress = 1;
                    if (signInPending) {
                        signInPending = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shareWithImage();
                            }
                        }).start();
                    }
                } else signInProgress = 0;
                // Reconnects after either outcome and sets signInPending again, so onConnected
                // posts the profile. Traced with OK and a pending share: pending is cleared, the
                // share thread starts, pending is set true here, and onConnected then posts the
                // profile and clears it.
                if (!googleClient.isConnecting()) {
                    signInPending = true;
                    googleClient.connect();
                }
                break;
            case 5534:
                // Only an OK result from the Google+ share dialog reports the share; any other
                // result just shows a "not posted" message.
                if (resultCode == MainFragmentActivity.RESULT_OK)
                    submitShare();
                else Toast.makeText(getActivity(), getString(R.string.msg_not_posted), Toast.LENGTH_LONG).show();
                break;
        }
        if (twitterButton != null) twitterButton.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts userId, socialType and id=taskId to the share endpoint. The JSON reply decides the
     * outcome: status "2" means the session expired, and "0" shows its message or, if that is
     * empty, the app name. Any other status shows either the link dialog, when a link is present,
     * or the plain message. The progress indicator is hidden after every response, including parse
     * failures.
     */
    public void submitShare() {
        ((MainFragmentActivity) getActivity()).showProgress();
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", store.getUserId()));
        params.add(new BasicNameValuePair("socialType", socialType));
        params.add(new BasicNameValuePair("id", taskId));
        params.add(new BasicNameValuePair("token", store.getToken()));
        params.add(new BasicNameValuePair("auth_token", store.getAuthToken()));
        ApiClient client = new ApiClient();

        client.postForm(getActivity(), store.getBaseUrl() + store.getSocialSharePath(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (response != null) try {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.getString("status").equals("2")) {
                        com.draviria.recharge.utils.AlertHelper.showSessionExpired(getActivity());
                    } else {
                        String message = responseObj.getString("message");
                        if (responseObj.getString("status").equals("0")) {
                            if (message.equals(""))
                                message = getString(R.string.app_name);
                            com.draviria.recharge.utils.AlertHelper.showMessage(getActivity(), message, true);
                        } else if (!responseObj.optString("link").equals("")) {
                            String link = responseObj.getString("link");
                            // For example, text "Join me" and link L become "Join me", a newline,
                            // then L, which is the text the share intent sends.
                            final String shareText = responseObj.getString("text") + "\n" + link;
                            if (message.equals(""))
                                message = "MojoTheApp " + getString(R.string.share_txt) + ": " + link;
                            // The helper returns the dialog, the share button and the cancel
                            // button at indices 0, 1 and 2. When it returns null, no buttons are
                            // wired.
                            ArrayList<Object> argList = com.draviria.recharge.utils.AlertHelper.showHtmlDialog(getActivity(), message + "\n" + link);
                            if (argList != null) {
                                final Dialog dialog = (Dialog) argList.get(0);
                                Button shareBtn = (Button) argList.get(1);
                                Button cancelBtn = (Button) argList.get(2);
                                shareBtn.setVisibility(View.VISIBLE);
                                shareBtn.setText(getString(R.string.share_txt));
                                cancelBtn.setVisibility(View.VISIBLE);
                                cancelBtn.setText(getString(R.string.cancel));
                                shareBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
                                        sendIntent.setType("text/plain");
                                        startActivity(sendIntent);
                                        dialog.dismiss();
                                    }
                                });
                                cancelBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else
                            com.draviria.recharge.utils.AlertHelper.showMessage(getActivity(), message, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                else com.draviria.recharge.utils.AlertHelper.showNoInternet(getActivity());
                ((MainFragmentActivity) getActivity()).hideProgress();
            }
        });
    }

    @Override
    public void onStart() {
        // Connecting on every start also triggers onConnectionFailed when the user is not signed
        // in, which stores the resolution for a later sign-in request.
        super.onStart();
        googleClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only when connected, so a client that is still connecting is left alone.
        if (googleClient.isConnected()) googleClient.disconnect();
    }

    /**
     * This fragment receives the connection callbacks, and the client is built with the Plus API
     * and default options.
     */
    private GoogleApiClient buildGoogleClient() {
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build()).build();
    }

    /* Downloads the share image to external storage and opens the Google+ share dialog with it. */
    public void shareWithImage() {
        Uri uri = null;
        File imageFile = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            File path = Environment.getExternalStorageDirectory();
            imageFile = new File(path, "attachment.jpeg");
            // Deleting first and then creating a new empty file means an image left from an
            // earlier share is never sent if this download fails.
            if (imageFile.exists()) imageFile.delete();
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            URL url = new URL(shareUrl.trim());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            // Closing here flushes the file before the URI is built; the second close in finally
            // has no effect on an already-closed stream.
            fos.close();
            uri = Uri.fromFile(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting closes the download's input stream too.
            try { if (fos != null) fos.close(); } catch (Exception e) { }
            if (conn != null) conn.disconnect();
        }
        try {
            // A fixed title is used when no row supplied one.
            if (shareTitle == null) shareTitle = "Mojo : TheApp";
            getActivity().getContentResolver();
            // length() is 0 both for an empty file and for one that was never created, so any
            // failed download takes the text-only branch.
            if (imageFile != null && imageFile.length() > 0) {
                try {
                    PlusShare.Builder builder = new PlusShare.Builder(getActivity());
                    builder.setText(shareTitle);
                    builder.addStream(uri);
                    builder.setType("image/jpg");
                    startActivityForResult(builder.getIntent(), 5534);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Fallback when building or starting the image share throws: a text share that
                    // carries the share URL as its link.
                    PlusShare.Builder builder = new PlusShare.Builder(getActivity());
                    builder.setText(shareTitle);
                    builder.setContentUrl(Uri.parse(shareUrl));
                    builder.setType("text/plain");
                    startActivityForResult(builder.getIntent(), 5534);
                }
            } else {
                // Text-only share, used when no image was downloaded.
                startActivityForResult(new PlusShare.Builder(getActivity()).setType("text/plain").setText(shareTitle).getIntent(), 5534);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Posting to the list view runs the alert on the main thread, since this method runs
            // on a worker thread.
            taskList.post(new Runnable() {
                @Override
                public void run() {
                    com.draviria.recharge.utils.AlertHelper.showMessage(getActivity(), getString(R.string.sharing_failed), true);
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("Tessa", "onConnected");
        String name = "";
        int count = 0;
        if (Plus.PeopleApi.getCurrentPerson(googleClient) != null) {
            Person user = Plus.PeopleApi.getCurrentPerson(googleClient);
            name = user.getDisplayName();
            count = user.getCircledByCount();
        }
        Plus.PeopleApi.loadVisible(googleClient, null).setResultCallback(this);
        if (signInPending) {
            signInPending = false;
            postSocialProfile(name, "", "", "" + count, "", "");
        }
        // Indicate that the sign in process is complete.
        signInProgress = 0;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("Tessa", "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        if (signInProgress != 2) {
            /* Keep the resolution so it can be started once sign-in is requested. */
            signInIntent = result.getResolution();
            connectionErrorCode = result.getErrorCode();
            if (signInProgress == 1) {
                startSignInResolution();
            }
        }
    }

    private void startSignInResolution() {
        if (signInIntent != null) {
            try {
                // Setting state 2 before launching keeps onConnectionFailed from replacing the
                // resolution while its screen is open.
                signInProgress = 2;
                getActivity().startIntentSenderForResult(signInIntent.getIntentSender(), 5533, null, 0, 0, 0);

            } catch (IntentSender.SendIntentException e) {
                Log.i("Tessa", "Sign in intent could not be sent: " + e.getLocalizedMessage());
                // If the intent cannot be sent, the state goes back to "requested" and a reconnect
                // fetches a fresh failure and resolution.
                signInProgress = 1;
                googleClient.connect();
            }
        } else {
            // With no stored resolution, error code 0 is passed so the Play services error path is
            // chosen, and its dialog is shown.
            createErrorDialog(0).show();
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        if (peopleData.getStatus().getStatusCode() == 0) {
            peopleData.getPersonBuffer().close();
        } else {
            Log.e("Tessa", "Error requesting visible circles: " + peopleData.getStatus());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleClient.connect();
    }

    /**
     * Only code 0 builds a meaningful dialog. A user-recoverable error gets the Play services
     * dialog with request code 5533, and cancelling it resets the state to idle. Otherwise an
     * alert says Play services is unavailable, and its Close button also resets the state. Any
     * other code returns a plain empty Dialog.
     */
    private Dialog createErrorDialog(int errorCode) {
        Dialog dialog = null;
        switch (errorCode) {
            case 0:
                if (GooglePlayServicesUtil.isUserRecoverableError(connectionErrorCode)) {
                    dialog = GooglePlayServicesUtil.getErrorDialog(connectionErrorCode, getActivity(), 5533, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e("Tessa", "Google Play services resolution cancelled");
                            signInProgress = 0;
                        }
                    });
                } else {
                    dialog = new AlertDialog.Builder(getActivity()).setMessage("Google Play services is not available.  This application will close.")
                            .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("Tessa", "Google Play services error could not be resolved: " + connectionErrorCode);
                                    signInProgress = 0;
                                }
                            }).create();
                }
                break;
            default:
                dialog = new Dialog(getActivity());
        }
        return dialog;
    }

    /**
     * Renders TaskItem rows from the shared task list. Icons are cached in memory and on disk,
     * honour EXIF orientation and fade in over 300 ms.
     */
    class TaskAdapter extends ArrayAdapter<TaskItem> {
        private DisplayImageOptions imageOptions;

        public TaskAdapter(Context context, ArrayList<TaskItem> items) {
            super(context, R.layout.list_row_social_layout, items);
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Refreshes the session on each bind so the currency name is read fresh.
            store = new com.draviria.recharge.utils.UserSession(getActivity());
            TaskItem taskitem = getItem(position);
            final ViewHolder captured;

            if (row == null) {
                captured = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_row_social_layout, parent, false);
                captured.appName = (TextView) row.findViewById(R.id.tvApp);
                captured.rewardText = (TextView) row.findViewById(R.id.tvreward);
                captured.detailsText = (TextView) row.findViewById(R.id.tvDetails);
                captured.actionButton = (TextView) row.findViewById(R.id.btSelect);
                captured.icon = (ImageView) row.findViewById(R.id.row_icon);
                captured.difficultyText = (TextView) row.findViewById(R.id.tvDifficulty);
                captured.difficultyText.setVisibility(View.GONE);
                captured.googleSignInButton = (SignInButton) row.findViewById(R.id.sign_in_button);
                captured.facebookLoginButton = (LoginButton) row.findViewById(R.id.login_button);
                captured.twitterLoginButton = (TwitterLoginButton) row.findViewById(R.id.twitter_login_button);
                row.setTag(captured);
            } else captured = (ViewHolder) row.getTag();
            // Hidden again on recycled rows as well as on new ones.
            captured.difficultyText.setVisibility(View.GONE);
            captured.appName.setText(taskitem.name);
            captured.detailsText.setText(taskitem.details);
            captured.actionButton.setText(getString(R.string.share_txt));
            // When the currency name is the default one (compared ignoring case) or empty, the
            // reward shows a coin icon and the bare value. Otherwise the currency name is put
            // before the value and rendered as HTML; for example, "INR" and "10" give "INR 10".
            if (store.getCurrencyName().equalsIgnoreCase("mojo") || store.getCurrencyName().equals(""))
                captured.rewardText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
            if (!store.getCurrencyName().equalsIgnoreCase("mojo") && !store.getCurrencyName().equals(""))
                captured.rewardText.setText(Html.fromHtml(store.getCurrencyName() + " " + taskitem.reward));
            else captured.rewardText.setText(taskitem.reward);
            try {
                // loginType 3 with no Google connection shows the Google sign-in button, and
                // loginType 1 with no Facebook token shows the Facebook login button. Otherwise
                // all login buttons are hidden and the share button is shown.
                if (loginType == 3 && !googleClient.isConnected()) {
                    captured.googleSignInButton.setVisibility(View.VISIBLE);
                    captured.actionButton.setVisibility(View.GONE);
                } else if (loginType == 1 && AccessToken.getCurrentAccessToken() == null) {
                    captured.facebookLoginButton.setVisibility(View.VISIBLE);
                    captured.actionButton.setVisibility(View.GONE);
                } else {
                    captured.googleSignInButton.setVisibility(View.GONE);
                    captured.facebookLoginButton.setVisibility(View.GONE);
                    captured.twitterLoginButton.setVisibility(View.GONE);
                    captured.actionButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Disables the Facebook button and shows progress for 5 seconds, then restores both
            // through a delayed runnable on the row's action button.
            captured.facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captured.facebookLoginButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();
                    captured.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            captured.facebookLoginButton.setEnabled(true);
                            ((MainFragmentActivity) getActivity()).hideProgress();
                        }
                    }, 5000);
                }
            });
            // Registers the login callback only when the share setup ran, that is, for socialType
            // "facebook".
            if (callbackManager != null)
                captured.facebookLoginButton.registerCallback(callbackManager, facebookCallback);
            // After the same 5-second disable, it saves the row's share data and taskId, marks a
            // sign-in as pending and starts the resolution, but only if the client is neither
            // connecting nor connected. While it is connecting, a toast asks the user to wait; if
            // it is already connected, nothing more happens.
            captured.googleSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captured.googleSignInButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();
                    captured.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            captured.googleSignInButton.setEnabled(true);
                            ((MainFragmentActivity) getActivity()).hideProgress();
                        }
                    }, 5000);
                    if (!googleClient.isConnecting()) {
                        if (!googleClient.isConnected()) {
                            shareTitle = taskitem.shareTitle;
                            shareUrl = taskitem.shareUrl;
                            taskId = "" + taskitem.id;
                            signInPending = true;
                            captured.googleSignInButton.setEnabled(false);
                            captured.googleSignInButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    captured.googleSignInButton.setEnabled(true);
                                }
                            }, 5000);
                            startSignInResolution();
                        }
                    } else
                        Toast.makeText(getContext(), getString(R.string.connecting_google_plus_msg), Toast.LENGTH_LONG).show();
                }
            });
            // After Twitter login, requests a Tweet through the statuses service with the
            // session's user id. From that Tweet's user it posts the name, email, friends count
            // and location. It then opens the tweet composer with the task's title and URL under
            // request code 141. A malformed URL skips the composer.
            captured.twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterApiClient twitterApiClient = new TwitterApiClient(result.data);
                    twitterApiClient.getStatusesService().show(result.data.getUserId(), false, false, false, new Callback<Tweet>() {
                        @Override
                        public void success(Result<Tweet> userResult) {
                            String userName = userResult.data.user.name;
                            String email = userResult.data.user.email;
                            String friendsCount = "" + userResult.data.user.friendsCount;
                            String location = userResult.data.user.location;
                            postSocialProfile(userName, "", email, friendsCount, "", location);
                        }

                        @Override
                        public void failure(TwitterException exception) {
                        }
                    });
                    try {
                        Intent intent = new TweetComposer.Builder(getActivity()).text(taskitem.shareTitle).url(new URL(taskitem.shareUrl)).createIntent();
                        startActivityForResult(intent, 101 + 40);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                }
            });
            // Disables the button for 5 seconds and records taskId, then dispatches on loginType.
            // For types 1 and 2, the timed runnable leaves the progress indicator as it is; other
            // types have it hidden after 5 seconds.
            captured.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captured.actionButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();
                    captured.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loginType != 2 && loginType != 1)
                                ((MainFragmentActivity) getActivity()).hideProgress();
                            captured.actionButton.setEnabled(true);
                        }
                    }, 5000);
                    taskId = "" + taskitem.id;
                    switch (loginType) {
                        case 1://facebook
                            try {
                                shareAppLink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2://twitter
                            // Kept so onActivityResult can forward the login result to this
                            // button, which lets the Twitter SDK finish the login that
                            // performClick starts.
                            twitterButton = captured.twitterLoginButton;
                            captured.twitterLoginButton.performClick();
                            break;
                        case 3://Google+
                            shareTitle = taskitem.shareTitle;
                            shareUrl = taskitem.shareUrl;
                            // Runs on a new thread because shareWithImage downloads the image
                            // before opening the share dialog.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    shareWithImage();
                                }
                            }).start();
                            break;
                        case 4:
                            submitShare();
                            break;
                    }
                }
            });
            // Loads the icon only when the row has an icon view and a non-blank URL.
            if (captured.icon != null && taskitem.iconUrl != null && taskitem.iconUrl.trim().length() > 0) {
                ImageLoader.getInstance().displayImage(taskitem.iconUrl, captured.icon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Lets the image view resize to the loaded bitmap's aspect ratio once
                        // loading finishes.
                        captured.icon.setAdjustViewBounds(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }
                });
            }
            return row;
        }

        /**
         * Holds the row's child views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        private class ViewHolder {
            TextView appName, rewardText, detailsText, actionButton, difficultyText;
            ImageView icon;
            SignInButton googleSignInButton;
            LoginButton facebookLoginButton;
            TwitterLoginButton twitterLoginButton;
        }
    }
}
