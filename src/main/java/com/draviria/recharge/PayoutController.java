/*
 * Drives the app's recharge and payout screens: it builds custom dialogs for the wallet, data
 * plans, mobile recharge and other payouts, posts form requests through ApiClient, and reacts to
 * the JSON status codes that come back. Each show method stores the Context and a fresh
 * UserSession in fields that later handlers and callbacks read, so one of them must run before any
 * submit method. Payout dialogs fill the shared requestParams list and then call a submit method
 * that posts it. Actions that need a login record pendingAction and selectedPayout before calling
 * LoginGate.check, and run at once only when it returns 0.
 */
package com.draviria.recharge;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.digits.sdk.android.Digits;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.GoogleAuthHelper;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.LoginGate;
import com.draviria.recharge.utils.LoginPrompt;
import com.draviria.recharge.utils.MessageHelper;
import com.draviria.recharge.utils.OfferItem;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.TextStyler;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance acts as the click listener for the recharge form and owns the adapters, lists and
 * flags used by every dialog it opens. The lists operators, rechargeValues, filteredGiftCards and
 * countryNames are handed to their adapters by reference. After binding they are only changed in
 * place with clear, removeAll and add, so a notifyDataSetChanged call is enough to refresh the
 * bound spinner or list.
 */
public class PayoutController implements OnClickListener {

    /*recharge dialog*/
    private TextView countryCodeText;
    /**
     * Number field used only in international mode. The submitted mobile is the prefix shown in
     * countryCodeText followed by this text. When the server prefix is "+91", loadOperators limits
     * this field to 10 characters.
     */
    private EditText intMobileInput;
    /**
     * Operator choice for international and default modes. In international mode position 0 holds
     * the "Select Any" placeholder, so real operators start at 1. In default mode submitRecharge
     * uses its position directly as an index into R.array.operator_code.
     */
    private Spinner operatorSpinner;
    /**
     * In acharya mode their positions index R.array.acharya_operator_code and
     * R.array.acharya_circle_code. In international mode the circle spinner is reused to list
     * recharge values through valueAdapter, so its position then indexes rechargeValues.
     */
    private Spinner acharyaOperatorSpinner, acharyaCircleSpinner;

    /**
     * Rows toggled per recharge mode. The circle row holds the value spinner in international
     * mode, and the international number row appears only in that mode. The amount row is hidden
     * there because the amount comes from the chosen recharge value instead of typed text.
     */
    private TableRow acharyaCircleRow, intNumberRow, amountRow;

    /**
     * Label of the circle row. setupOperatorSpinner relabels it with the amount string when that
     * row lists recharge values instead of circles.
     */
    private TextView circleText;

    /**
     * Inputs for default and acharya modes. The password field is read in every mode, but its text
     * is sent only when the session has a password.
     */
    private EditText mobileInput, amountInput, passwordInput;

    /**
     * Operators from the server, with a placeholder at index 0. The list is shared by reference
     * with operatorAdapter.
     */
    private ArrayList<Operator> operators;
    /**
     * Values for the operator currently selected. The list is shared by reference with
     * valueAdapter and is emptied whenever a real operator is picked.
     */
    private ArrayList<RechargeValue> rechargeValues;
    /**
     * Both adapters are created over the two lists above in populateRechargeDialog, before any
     * request can fill those lists.
     */
    private OperatorSpinnerAdapter operatorAdapter;
    private ValueSpinnerAdapter valueAdapter;

    /*other payouts dialog*/
    private TextView giftcardTab;
    /**
     * A disabled tab marks the active one. giftcardTab starts disabled, and tabClickListener and
     * countrySelectedListener read isEnabled to decide which list to filter.
     */
    private TextView productsTab;
    /**
     * Containers for the two tabs. The gift card container receives one inflated row per card; the
     * product container hosts productList.
     */
    private LinearLayout giftcardContainer;
    private LinearLayout productContainer;
    /**
     * Horizontal list of product cards backed by giftAdapter over filteredGiftCards.
     */
    private RecyclerView productList;
    private GiftCardAdapter giftAdapter;
    /**
     * Country filter for both tabs. Its selected item text is compared with each card's "country"
     * value.
     */
    private Spinner countrySpinner;
    /**
     * Spinner entries rebuilt from the keys of countryMap after loadCountries succeeds. The list
     * is cleared in place so countryAdapter keeps the same list object.
     */
    private ArrayList<String> countryNames;
    private ArrayAdapter<String> countryAdapter;

    /*OTP dialog*/
    public TextView dialogTitle, mobileHint, primaryLabel, secondaryLabel;
    /**
     * Inputs of the two-stage OTP form bound by bindDialogViews. Before an OTP is sent, primary
     * holds the mobile number (phone keypad, 10 characters) and secondary the password. After
     * that, primary is hidden and secondary takes the received code.
     */
    public EditText primaryInput, secondaryInput;
    /**
     * Row wrapping the OTP form. showOtpDialog shows it; cancel and each OTP response handler hide
     * it again.
     */
    public TableRow otpRow;
    public Button cancelButton, changeButton;
    /**
     * Chooses the OTP stage: false asks for mobile and password, true asks for the code. Only a
     * status "1" from verifyPayoutOtp sets it to true, and the OK button of an OTP submission's
     * result dialog sets it back to false.
     */
    private boolean otpSent;
    /**
     * Mobile number captured when the OTP is requested. It is sent along with the code, and after
     * a status "1" submission it is saved as the payout mobile.
     */
    private String otpMobile;

    /**
     * Set by each public show method. Many paths cast it to Activity or MainFragmentActivity, so
     * callers must pass an instance of MainFragmentActivity for those paths to work.
     */
    private Context context;
    /**
     * Replaced by a new UserSession in each show method. Read for balances, tokens, paths, flags
     * and server messages.
     */
    private UserSession session;
    private LoginPrompt loginPrompt;
    /**
     * Attached anew in each show method. Request code 1000 sets its accountName, and status "3"
     * responses with verification type "1" clear it.
     */
    public GoogleAuthHelper authHelper;
    /**
     * giftCards is the source for the products tab, and filteredGiftCards is its filtered view
     * bound to giftAdapter. Each map is read through the keys "value" (an ArrayList of OfferItem),
     * "imgUrl", "name" and "country".
     */
    public ArrayList<LinkedHashMap<String, Object>> giftCards, filteredGiftCards;
    public DisplayImageOptions imageOptions;
    /**
     * Updated only when a country is picked while the products tab is active.
     */
    public String selectedCountry;
    /**
     * Its keys become the country spinner entries. LinkedHashMap keeps those keys in insertion
     * order.
     */
    public LinkedHashMap<String, String> countryMap;
    public final String giftsCategory = "gifts", rechargesCategory = "recharges";
    public final String selectAnyLabel = "Select Any";
    public final String countryLabel = "Country";
    /**
     * Offer chosen from the gift option buttons or a pager card. It is set together with
     * pendingAction before LoginGate.check, so the choice is left recorded when the check does not
     * return 0.
     */
    public OfferItem selectedPayout;
    public int pendingAction = 0; // 0: none, 1: recharge, 2: payout item, 3: payWithGiftCard
    /**
     * Filled by dialog click handlers just before they call submitPayoutRequest, verifyPayoutOtp,
     * submitMrupeeOtp or submitOtherPayoutOtp, which post whatever list is here. Each handler
     * assigns a new list, so fields from an earlier request are not carried over.
     */
    private ArrayList<NameValuePair> requestParams;
    /**
     * Lets the first country selection through for a user who is not logged in. After that,
     * countrySelectedListener asks for a login.
     */
    private boolean firstSelection = true;

    /**
     * Shows the balance dialog in one of two forms. With isDataPlan the amount is the data balance
     * in MB and the message states the 100 MB minimum. Otherwise it shows the wallet balance text
     * and the minimum balance from the session.
     */
    public void showWalletDialog(Context context, boolean isDataPlan) {
        this.context = context;

        CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, true);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View walletView = inflater.inflate(R.layout.wallet_layout, null);

        // now that the dialog is set up, it's time to show it
        ((LinearLayout) dialog.findViewById(R.id.content_frame))
                .addView(walletView);
        dialog.show();

        // initialize objects
        session = new UserSession(context);
        loginPrompt = new LoginPrompt(context);
        authHelper = GoogleAuthHelper.attach(this);

        TextView amountTV = (TextView) dialog.findViewById(R.id.amountTV);
        TextView rechargeTV = (TextView) dialog.findViewById(R.id.rechargeTV);
        TextView walletMsgTV = (TextView) dialog
                .findViewById(R.id.walletMsgTV);

        // isDataPlan changes only the title and texts. Both forms share wallet_layout and the same
        // footer, which only closes the dialog.
        if (isDataPlan) {
            dialog.setTitle(this.context.getString(R.string.data));
            amountTV.setText(session.getDataBalance() + " MB");
            walletMsgTV
                    .setText("You must have minimum 100 MB to redeem data balance to your wallet.");
        } else {
            dialog.setTitle(this.context.getString(R.string.wallet));
            amountTV.setText(Html.fromHtml(session.getBalanceText()));

            String currencyCode;
            // A currency name of "mojo" (any case) or an empty name falls back to an HTML
            // character entity that Html.fromHtml renders. Any other name is printed as given. The
            // same test picks the coin icon in addDataPlanRow and GiftPagerAdapter.
            if (session.getCurrencyName().equalsIgnoreCase("mojo") || session.getCurrencyName().equals("")) {
                currencyCode = "&#8377;";
            } else {
                currencyCode = session.getCurrencyName();
            }

            walletMsgTV.setText
                    (Html.fromHtml ( "You need to have a minimum balance of "+
                            currencyCode+" " + session.getMinimumBalance() + " in your wallet to recharge."));
        }

        // The footer action only closes the dialog; it does not open the recharge form.
        rechargeTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextStyler.applyAmountStyle(amountTV,
                this.context);
    }

    /**
     * Opens the recharge form. The dialog is shown first, and the form is then wired by
     * populateRechargeDialog.
     */
    public void showRechargeDialog(Context context,String typeofOffer) {
        this.context = context;
        CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, true);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View rechargeView = inflater.inflate(R.layout.recharge_layout, null);

        // now that the dialog is set up, it's time to show it
        ((LinearLayout) dialog.findViewById(R.id.content_frame))
                .addView(rechargeView);
        dialog.show();

        // initialize objects
        session = new UserSession(context);
        loginPrompt = new LoginPrompt(context);
        authHelper = GoogleAuthHelper.attach(this);

        // populateRechargeDialog reads session to choose the recharge mode, so session must be
        // assigned above this call.
        populateRechargeDialog(rechargeView, dialog);
    }

    /**
     * Binds every form view to a field, builds fresh lists and adapters, and then shows one of
     * three layouts. Acharya mode shows the circle row, the acharya operator spinner and the
     * mobile field. International mode is set up by setupOperatorSpinner. Default mode shows the
     * operator spinner and the mobile field. The password row appears only when the session has a
     * password.
     */
    private void populateRechargeDialog(View rechargeView, Dialog dialog) {
        // The title string puts HTML line breaks and a big tag around the balance text.
        dialog.setTitle("Recharge" + "<br><br>"
                + "<big>" + session.getBalanceText()
                + "</big>");

        if (session.hasPassword()) {
            // make table row of password field visible
            TableRow passwordTR = (TableRow) rechargeView
                    .findViewById(R.id.passwordTR);
            passwordTR.setVisibility(View.VISIBLE);
        } else {
            // make table of password field invisible
            TableRow passwordTR = (TableRow) rechargeView
                    .findViewById(R.id.passwordTR);
            passwordTR.setVisibility(View.GONE);
        }

        // This listener and the contact picker listener route to onClick. The otherPayoutsTV
        // listener set next is replaced by the one set at the end of this method, so that click
        // closes the form and opens other payouts.
        rechargeView.findViewById(R.id.rechargeTV)
                .setOnClickListener(this);
        rechargeView.findViewById(R.id.otherPayoutsTV)
                .setOnClickListener(this);
        rechargeView.findViewById(R.id.pickContactIV)
                .setOnClickListener(this);
        passwordInput = (EditText) rechargeView
                .findViewById(R.id.mojoPasswordET);
        mobileInput = (EditText) rechargeView.findViewById(R.id.mobileNumET);
        amountInput = (EditText) rechargeView.findViewById(R.id.amountET);
        operatorSpinner = (Spinner) rechargeView.findViewById(R.id.operatorSP);
        acharyaCircleSpinner = (Spinner) rechargeView
                .findViewById(R.id.acharyaCircleSP);
        acharyaOperatorSpinner = (Spinner) rechargeView
                .findViewById(R.id.acharyaOperatorSP);
        acharyaCircleRow = (TableRow) rechargeView
                .findViewById(R.id.acharyaCircleTR);
        circleText = (TextView) rechargeView.findViewById(R.id.circleTV);
        amountRow = (TableRow) rechargeView.findViewById(R.id.amountTR);
        intNumberRow = (TableRow) rechargeView.findViewById(R.id.intNumberTR);
        countryCodeText = (TextView) rechargeView
                .findViewById(R.id.intCountryCodeTV);
        intMobileInput = (EditText) rechargeView
                .findViewById(R.id.intMobileNumET);

        // New lists and adapters are made on every open, so values from an earlier dialog are
        // dropped. Each adapter holds the exact list object created here.
        rechargeValues = new ArrayList<>();
        operators = new ArrayList<>();
        operatorAdapter = new OperatorSpinnerAdapter(operators);
        valueAdapter = new ValueSpinnerAdapter(rechargeValues);

        // Acharya is tested before international here, so acharya wins if both flags are set.
        if (session.isAcharyaRecharge()) {
            acharyaCircleRow.setVisibility(View.VISIBLE);
            acharyaOperatorSpinner.setVisibility(View.VISIBLE);
            mobileInput.setVisibility(View.VISIBLE);
            operatorSpinner.setVisibility(View.GONE);
            intNumberRow.setVisibility(View.GONE);
        } else if (session.isInternationalRecharge()) {
            setupOperatorSpinner();

        } else {
            // disable the filed made for acharya
            intNumberRow.setVisibility(View.GONE);
            acharyaCircleRow.setVisibility(View.GONE);
            acharyaOperatorSpinner.setVisibility(View.GONE);
            //show operator spinner
            operatorSpinner.setVisibility(View.VISIBLE);
            mobileInput.setVisibility(View.VISIBLE);
        }

        // Replaces the listener set above. Dismissing first closes the recharge dialog before the
        // other payouts dialog opens.
        rechargeView.findViewById(R.id.otherPayoutsTV)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showOtherPayouts(context);
                    }
                });

    }

    /**
     * Sets up international mode. The circle row is reused as an amount picker: its label changes
     * and its spinner is bound to valueAdapter. The typed amount row and the mobile field are
     * hidden, and the international number row with its prefix appears. Operators load only when
     * the list is empty.
     */
    private void setupOperatorSpinner() {

        circleText.setText(context.getString(R.string.amount));
        acharyaCircleRow.setVisibility(View.VISIBLE);
        operatorSpinner.setVisibility(View.VISIBLE);
        amountRow.setVisibility(View.GONE);
        acharyaOperatorSpinner.setVisibility(View.GONE);
        mobileInput.setVisibility(View.GONE);
        intNumberRow.setVisibility(View.VISIBLE);
        operatorSpinner.setAdapter(operatorAdapter);
        acharyaCircleSpinner.setAdapter(valueAdapter);
        operatorSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Position 0 is the placeholder, so it triggers no load. Old values are
                        // cleared and the spinner refreshed before the request, so a value from
                        // the previous operator can't be picked while the new values load.
                        if (position > 0) {
                            rechargeValues.removeAll(rechargeValues);
                            valueAdapter.notifyDataSetChanged();
                            loadRechargeValues();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // operators was just created empty in populateRechargeDialog, so each new dialog triggers
        // one load.
        if (operators != null && operators.size() == 0) {
            loadOperators();
        }

    }

    /**
     * Entry point for data plans. No dialog is built here; fetchDataPlans builds it after the plan
     * list arrives.
     */
    public void showDataPlans(MainFragmentActivity activity) {
        context = activity;
        session = new UserSession(context);
        fetchDataPlans(activity);
    }

    // inflate the get wallet data row
    private void addDataPlanRow(final MainFragmentActivity activity,
                                LinearLayout dataLayout, final JSONObject plan, final Dialog dialog) {
        // Adds one plan row. A plan can be redeemed only when its MB size is not above the user's
        // data balance. For example, with a balance of 150, a 100 MB plan gets a click handler,
        // while a 200 MB plan is greyed out and its redeem label hidden.
        LayoutInflater inflater = activity.getLayoutInflater();
        View walletRow = inflater.inflate(R.layout.custom_data_plan_row, null);

        int dataInMb = 0;
        // A missing or empty "data_in_mb" counts as 0 MB.
        if (!plan.optString("data_in_mb").equals("")) {
            dataInMb = Integer.parseInt(plan.optString("data_in_mb"));
        }

        // The session's data balance string must parse as an integer. It is parsed again for every
        // row.
        int userDataBalance = Integer.parseInt(session.getDataBalance());

        TextView dataTV = (TextView) walletRow.findViewById(R.id.dataTV);
        TextView amountTV = (TextView) walletRow.findViewById(R.id.amountTV);
        TextView redeemTV = (TextView) walletRow.findViewById(R.id.redeemTV);

        // set the data plan
        dataTV.setText(dataInMb + " MB");
        // set amount in mojo and plan to be redeemed in relevant text
        String amount = plan.optString("data_price");
        // Same currency rule as the wallet dialog: a coin icon with the bare price, or the
        // currency name before the price.
        if (session.getCurrencyName().equalsIgnoreCase("mojo") || session.getCurrencyName()
                .equals("")) {
            amountTV.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
            amountTV.setText(amount);
        } else {
            amountTV.setText(Html.fromHtml(session.getCurrencyName() + " " + amount));
        }

        // if plan data is more than user data balance
        if (dataInMb > userDataBalance) {
            // make redeem tv invisible and color data plan and amount in gray
            // color
            redeemTV.setVisibility(View.INVISIBLE);
            dataTV.setTextColor(activity.getResources().getColor(R.color.gray_d));
            amountTV.setTextColor(activity.getResources().getColor(
                    R.color.gray_d));
        }
        // else add on click to the redeem tv
        else {
            redeemTV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The plan id and the list dialog both go to redeemDataPlan, so a successful
                    // redeem can close the list.
                    redeemDataPlan(activity, plan.optString("id"), dialog);
                }
            });
        }

        // add the plan row to data plan layout
        dataLayout.addView(walletRow);
    }

    // fetch the data plans available for the user
    private void fetchDataPlans(final MainFragmentActivity activity) {
        // Posts auth_token, token and userId to the data plans path. Status "1" builds a
        // wallet_layout dialog turned into a plan list: the alert icon and footer are hidden, the
        // header shows the data balance, and one row is added per plan from the "response" array.
        // Status "2" shows session expiry, other statuses show the server message, and a null
        // response shows the no-connection dialog.
        activity.showProgress();
        final ApiClient apiClient = new ApiClient();
        // A separate UserSession built from the activity is used here and by the callback instead
        // of the session field.
        final UserSession dataSession = new UserSession(activity);
        ArrayList<NameValuePair> requestParams = new ArrayList<>();

        requestParams.add(new BasicNameValuePair("auth_token", dataSession
                .getAuthToken()));
        requestParams
                .add(new BasicNameValuePair("token", dataSession.getToken()));
        requestParams.add(new BasicNameValuePair("userId", dataSession.getUserId()));

        // Base URL and path come from the session and are joined with no separator added.
        String url = dataSession.getBaseUrl()
                + dataSession.getDataPlansPath();

        apiClient.postForm(activity, url, requestParams,
                new ResponseHandler() {

                    @Override
                    public void onResponse(String response) {
                        if (activity != null) {
                            // check if response is null
                            if (response != null) {
                                // try to parse json response
                                try {
                                    // If parsing or reading "status" throws, the error is only
                                    // logged and the user sees no message. The progress bar is
                                    // still hidden after this block.
                                    JSONObject jsonObject = new JSONObject(
                                            response);
                                    String status = jsonObject
                                            .getString("status");
                                    // if status is 1
                                    if (status.equals("1")) {
                                        // Any failure while building the dialog shows a message,
                                        // and the progress indicator is then cleared only by the
                                        // hideProgress call below.
                                        try {
                                            // get array of data plans
                                            JSONArray dataPlans = jsonObject
                                                    .optJSONArray("response");

                                            // temp arraylist
                                            ArrayList<JSONObject> dataPlansList = new ArrayList<>();
                                            // Plans are copied into a list before the dialog is
                                            // created, so a malformed entry throws before any
                                            // dialog exists.
                                            for (int i = 0; i < dataPlans
                                                    .length(); i++) {
                                                dataPlansList.add(dataPlans
                                                        .getJSONObject(i));
                                            }
                                            final CustomDialog dialog = new CustomDialog(
                                                    activity, 0.78f,
                                                    R.color.white, true);
                                            LayoutInflater inflater = activity
                                                    .getLayoutInflater();
                                            View walletView = inflater
                                                    .inflate(
                                                            R.layout.wallet_layout,
                                                            null);

                                            // now that the dialog is set up, it's
                                            // time to show it
                                            ((LinearLayout) dialog
                                                    .findViewById(R.id.content_frame))
                                                    .addView(walletView);
                                            // remove exclamation from wallet dialog
                                            dialog.findViewById(R.id.exlamatoryIV)
                                                    .setVisibility(View.GONE);
                                            // remove footer button
                                            dialog.findViewById(R.id.rechargeBtnRL)
                                                    .setVisibility(View.GONE);
                                            // Uses the context field, which showDataPlans set to
                                            // this same activity.
                                            dialog.setTitle(context
                                                    .getString(R.string.data));
                                            // set amount to user data balance
                                            ((TextView) walletView
                                                    .findViewById(R.id.amountTV))
                                                    .setText(dataSession.getDataBalance()
                                                            + " MB");

                                            TextView dataInstructionsTV = (TextView) walletView
                                                    .findViewById(R.id.walletMsgTV);
                                            // add extra line spacing
                                            dataInstructionsTV.setLineSpacing(2,
                                                    1);
                                            // set the text size to 14 sp
                                            dataInstructionsTV.setTextSize(
                                                    TypedValue.COMPLEX_UNIT_SP, 14);
                                            // set gravity to center
                                            dataInstructionsTV
                                                    .setGravity(Gravity.CENTER);

                                            dataInstructionsTV
                                                    .setText("Your data is converted in Rupees here. Once converted it will show in your wallet. You can recharge your number with any amount.");

                                            // get the linear layout which contains
                                            // data plans
                                            LinearLayout dataLayout = (LinearLayout) dialog
                                                    .findViewById(R.id.dataPlanLL);
                                            // show data plans layout
                                            dataLayout
                                                    .setVisibility(View.VISIBLE);

                                            // Rows are added in the order the server returned the
                                            // plans. Each row gets this dialog so it can close it
                                            // after a redeem.
                                            for (int i = 0; i < dataPlansList
                                                    .size(); i++) {
                                                // add rows
                                                addDataPlanRow(activity,
                                                        dataLayout,
                                                        dataPlansList.get(i),
                                                        dialog);
                                            }
                                            activity.hideProgress();
                                            dialog.show();
                                        } catch (Exception e) {
                                            AlertHelper.showMessage(activity, context.getString(R.string.something_wrong_msg), false);
                                        }
                                    } else if (status.equals("2")) {
                                        AlertHelper
                                                .showSessionExpired(activity);
                                    } else {
                                        AlertHelper.showMessage(activity,
                                                jsonObject.getString("message"),
                                                true);
                                    }
                                } catch (Exception e) {
                                    Logger2.logError(e
                                            .getMessage());
                                }
                            }
                            // response is null
                            else {
                                // show no internet connection dialog
                                AlertHelper.showNoInternet(activity);
                            }
                            // hide the progress bar
                            activity.hideProgress();
                        }
                    }
                });
    }

    // redeem user data plan
    private void redeemDataPlan(final MainFragmentActivity activity,
                                String planId, final Dialog dialog) {
        // Posts the chosen plan_id with the usual auth fields to the redeem path. On status "1"
        // both balances are replaced with the values of "main_balance" and "total_data". The
        // activity then refreshes its balance display, the plan dialog closes and a toast
        // confirms.
        activity.showProgress();
        ApiClient apiClient = new ApiClient();
        final UserSession dataSession = new UserSession(activity);
        ArrayList<NameValuePair> requestParams = new ArrayList<>();

        requestParams.add(new BasicNameValuePair("auth_token", dataSession
                .getAuthToken()));
        requestParams
                .add(new BasicNameValuePair("token", dataSession.getToken()));
        requestParams.add(new BasicNameValuePair("userId", dataSession.getUserId()));
        // pass plan id
        requestParams.add(new BasicNameValuePair("plan_id", planId));
        String url = dataSession.getBaseUrl()
                + dataSession.getRedeemDataPath();

        apiClient.postForm(activity, url, requestParams,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        if (activity != null) {
                            // check if response is null
                            if (response != null) {
                                try {
                                    // get status
                                    JSONObject jsonObject = new JSONObject(
                                            response);
                                    String status = jsonObject
                                            .getString("status");
                                    // if status is 1 i.e returned user's main
                                    // balance
                                    if (status.equals("1")) {
                                        // set user's main balance
                                        dataSession.setMainBalance(jsonObject
                                                .optString("main_balance"));
                                        // set user's data balance
                                        dataSession.setDataBalance(jsonObject
                                                .optString("total_data"));
                                        // update balances
                                        activity.updateBalances();
                                        // Progress is hidden here and again after the branch. On
                                        // any status other than "1" the plan dialog stays open.
                                        activity.hideProgress();
                                        dialog.dismiss();
                                        Toast.makeText(
                                                activity,
                                                "Congratulations you have successfully redeemed data to your main balance.",
                                                Toast.LENGTH_LONG).show();

                                    } else if (status.equals("2")) {
                                        AlertHelper
                                                .showSessionExpired(activity);
                                    } else {
                                        AlertHelper.showMessage(activity,
                                                jsonObject.getString("message"),
                                                true);
                                    }
                                } catch (Exception e) {
                                    Logger2.logError(e
                                            .getMessage());
                                }
                            }
                            // response is null
                            else {
                                // show no internet connection dialog
                                AlertHelper.showNoInternet(activity);
                            }
                            // hide progress bar
                            activity.hideProgress();
                        }
                    }
                });
    }

    /**
     * Handles the recharge button and the contact picker. The clicked view is disabled for 3000 ms
     * first, so repeated taps inside that window do nothing.
     */
    @Override
    public void onClick(final View v) {
        //disable clicks for 3 seconds
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        }, 3000);
        switch (v.getId()) {
            // A user who is not logged in and not in the payment flow gets the login prompt
            // instead of validation. Otherwise the form is checked for its mode. When valid,
            // pendingAction is set to 1 before LoginGate.check, and submitRecharge runs now only
            // if the check returns 0.
            case R.id.rechargeTV:
                if (session.isLoggedIn() || MainFragmentActivity.isPaymentFlow) {
                    // International checks run in order: a number must be typed, a real operator
                    // (not position 0) chosen, and a recharge value present. The first failure
                    // shows its message next to v.
                    if (session.isInternationalRecharge()) {
                        if (intMobileInput.getText().length() == 0) {
                            MessageHelper.showMessage(context, v, context
                                    .getString(R.string.enter_valid_number));
                        } else if (operatorSpinner.getSelectedItemPosition() == 0) {
                            MessageHelper.showMessage(context, v, context
                                    .getString(R.string.select_valid_operator));
                        } else if (acharyaCircleSpinner.getSelectedItemPosition() < 0) {
                            // The operator's recharge values have not loaded yet.
                            MessageHelper.showMessage(context, v, context
                                    .getString(R.string.enter_valid_amount));
                        } else {
                            if (session.hasPassword()) {
                                if (passwordInput.getText().length() <= 0) {
                                    MessageHelper.showMessage(context, v,
                                            context.getString(R.string.enter_valid_password));
                                } else {
                                    pendingAction = 1;
                                    if (LoginGate.check(
                                            context, session, this) == 0)
                                        submitRecharge();
                                }
                            } else {
                                pendingAction = 1;
                                if (LoginGate.check(context,
                                        session, this) == 0)
                                    submitRecharge();
                            }
                        }
                    } else {
                        // check that the mobile number has 10 digits
                        if (mobileInput.getText().length() != 10) {
                            // Only the length is tested: "98765" fails, while any ten characters
                            // pass.
                            MessageHelper.showMessage(context, v,
                                    context.getString(R.string.enter_valid_number));
                        }
                        // check if amount is not empty
                        else if (amountInput.getText().length() <= 0) {
                            MessageHelper.showMessage(context, v,
                                    context.getString(R.string.enter_valid_amount));
                        }
                        // if mobile and amount are valid submit recharge
                        else {
                            // if user has set password
                            if (session.hasPassword()) {
                                // check if password field is empty
                                if (passwordInput.getText().length() > 0) {
                                    // if password input, mobile input and
                                    // amount input are valid submit recharge
                                    pendingAction = 1;
                                    if (LoginGate.check(context,
                                            session, this) == 0)
                                        submitRecharge();
                                }
                                // if password field is empty show password
                                // field is empty
                                else {
                                    MessageHelper.showMessage(context, v,
                                            context.getString(R.string.enter_valid_password));
                                }
                            }
                            // else if user has not set password make request
                            // for recharge
                            else {
                                pendingAction = 1;
                                if (LoginGate.check(context,
                                        session, this) == 0)
                                    submitRecharge();
                            }
                        }
                    }
                }
                // not logged in
                else {
                    // The same tryPrompt(true) call is used by the country spinner for users who
                    // are not logged in.
                    loginPrompt.tryPrompt(true);
                }
                break;

            // Request code 1003 is the one handleActivityResult checks for a picked contact. If
            // the picker can't start, for example when no app handles the intent, the no-data
            // message is shown.
            case R.id.pickContactIV:
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            Uri.parse("content://contacts"));
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    ((Activity) context).startActivityForResult(intent, 1003);
                } catch (Exception e) {
                    MessageHelper
                            .showMessage(context, v, context.getString(R.string.no_data_found));
                }
                break;
        }
    }


    // show other payout dialog and load payouts
    public void showOtherPayouts(Context context) {
        // Opens the other payouts dialog, then resets session, login prompt and auth helper as the
        // other show methods do. setupOtherPayoutView then wires the content. configureLayout runs
        // before show.
        this.context = context;

        CustomDialog dialog = new CustomDialog(context, 0.60f, R.color.gray_e,true);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View otherPayoutView = inflater.inflate(R.layout.other_payout_layout, null);

        // now that the dialog is set up, it's time to show it
        ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(otherPayoutView);
        dialog.configureLayout();
        dialog.show();

        // initialize objects
        session = new UserSession(context);
        loginPrompt = new LoginPrompt(context);
        authHelper = GoogleAuthHelper.attach(this);
        setupOtherPayoutView(otherPayoutView);
    }


    /**
     * bindDialogViews runs first, so the OTP fields exist before startPayout's coupon branch can
     * use them. New lists, a new map and new adapters replace any from an earlier dialog. The gift
     * card tab starts active, which here means disabled.
     */
    private void setupOtherPayoutView(View view) {
        bindDialogViews(view);

        giftcardTab = (TextView) view
                .findViewById(R.id.giftcardTV);
        productsTab = (TextView) view
                .findViewById(R.id.productsTV);
        giftcardContainer = (LinearLayout) view
                .findViewById(R.id.giftcardParentLL);
        productContainer = (LinearLayout) view
                .findViewById(R.id.productParentLL);
        productList = (RecyclerView) view.findViewById(R.id.productRV);

        // Products scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productList.setLayoutManager(layoutManager);

        giftCards = new ArrayList<>();
        filteredGiftCards = new ArrayList<>();
        countryMap = new LinkedHashMap<>();
        giftAdapter = new GiftCardAdapter(filteredGiftCards);
        productList.setAdapter(giftAdapter);

        // add countries to the spinner
        countrySpinner = (Spinner) view
                .findViewById(R.id.countrySp);
        countryNames = new ArrayList<>();
        countryAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                countryNames);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner
                .setOnItemSelectedListener(countrySelectedListener);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // disable giftcardTab
        giftcardTab.setEnabled(false);
        // add click listener to the gift card and products tab
        giftcardTab.setOnClickListener(tabClickListener);
        productsTab.setOnClickListener(tabClickListener);
        // load countries unless gift cards data is loaded already
        if ((giftCards.size() <= 0)
                || (UserSession.allGiftCards.size() <= 0)) {
            // giftCards was just replaced by an empty list, so the first test is true and the
            // country list is requested on every call.
            loadCountries();
        }
    }

    /**
     * The hosting activity must forward its results here. Code 1000 is an account pick: the name
     * is stored on authHelper and in the session and authHelper.start runs, while a cancel only
     * shows a toast. Codes 1001 and 1002 go to authHelper only on RESULT_OK. Code 1003 reads the
     * number of the picked contact.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // If picked account, then get credentials of authToken
        // and return user register status
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                authHelper.accountName = data
                        .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                authHelper.start(context);
                session.setAccountName(authHelper.accountName);
                ((MainFragmentActivity) context).showProgress();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "You must pick an account",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // if authorization is finished pass the result on
        else if (requestCode == 1001
                || requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                authHelper.onActivityResult(resultCode, data);
            }
        }
        // handle pick contact request
        else if (requestCode == 1003) {
            // contact is picked
            if (resultCode == Activity.RESULT_OK) {
                // Get the URI that points to the selected contact
                Uri contactUri = data.getData();
                // We only need the NUMBER column, because there will be only
                // one row in the result
                String[] projection = {
                        CommonDataKinds.Phone.NUMBER
                };
                // Perform the query on the contact to get the NUMBER column
                CursorLoader cursorLoader = new CursorLoader(
                        context,
                        contactUri, projection, null, null, null);
                // Calling loadInBackground directly runs the query on the calling thread and
                // returns the cursor. moveToFirst then positions it on the picked contact's row.
                Cursor cursor = cursorLoader.loadInBackground();
                cursor.moveToFirst();
                // Retrieve the phone number from the NUMBER column
                int column = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(column);
                cursor.close();

                // International numbers are formatted with the current prefix text, such as the
                // "+91" set by loadOperators. Other modes pass an empty prefix.
                if (session.isInternationalRecharge()) {
                    intMobileInput.setText(MessageHelper.formatNumber(number,
                            countryCodeText.getText().toString()));
                } else {
                    mobileInput.setText(MessageHelper.formatNumber(number, ""));
                }
            }
        }
    }

    // submit recharge request to the server
    public void submitRecharge() {
        // Reads every form field, picks spinner positions by mode, maps them to operator and
        // circle codes, and posts the recharge. Nothing happens when context is null. Progress
        // shows before the request and hides once the response is handled.
        if (context != null) {
            ((MainFragmentActivity) context).showProgress();
            int operatorSpinId, circleSpinId;
            String opId, circleId, currencyCode;
            String password = passwordInput.getText().toString();
            String amountNum = amountInput.getText().toString();
            String num = mobileInput.getText().toString();
            String countryCode = countryCodeText.getText().toString();
            String intMobileNumber = intMobileInput.getText().toString();
            // Acharya mode reads both acharya spinners. International mode reads the operator
            // spinner and the value list in the circle spinner. Default mode reads the operator
            // spinner and sets circle position 0, which only the other modes use.
            if (session.isAcharyaRecharge()) {
                operatorSpinId = acharyaOperatorSpinner
                        .getSelectedItemPosition();
                circleSpinId = acharyaCircleSpinner.getSelectedItemPosition();
            } else if (session.isInternationalRecharge()) {
                circleSpinId = acharyaCircleSpinner.getSelectedItemPosition();
                operatorSpinId = operatorSpinner.getSelectedItemPosition();
            } else {
                operatorSpinId = operatorSpinner.getSelectedItemPosition();
                circleSpinId = 0;
            }

            // Without a session password an empty string is sent, even if the hidden field holds
            // text.
            if (session.hasPassword()) {
                if (password == null) {
                    password = "";
                }
            } else {
                password = "";
            }
            if (session.isAcharyaRecharge()) {
                // Positions index the resource arrays directly, so each spinner's entries must be
                // in the same order as its code array.
                opId = context.getResources().getStringArray(R.array.acharya_operator_code)[operatorSpinId];
                circleId = context.getResources().getStringArray(R.array.acharya_circle_code)[circleSpinId];
                currencyCode = "";
                if (num == null) {
                    num = "";
                }
            } else {
                if (session.isInternationalRecharge()) {
                    // Index 0 of operators is the placeholder, which onClick rules out. Amount and
                    // currency come from the chosen value: with values "10" and "20" and the
                    // second one picked, the amount becomes "20".
                    opId = operators.get(operatorSpinId).id;
                    amountNum = rechargeValues.get(circleSpinId).operatorValue;
                    currencyCode = rechargeValues.get(circleSpinId).operatorCurrency;
                    if (countryCode == null) {
                        countryCode = "";
                    }
                    if (intMobileNumber == null) {
                        intMobileNumber = "";
                    }
                    // Example: prefix "+91" and typed "9876543210" give the mobile
                    // "+919876543210".
                    num = countryCode + intMobileNumber;
                    circleId = "";

                } else {
                    opId = context.getResources()
                            .getStringArray(R.array.operator_code)[operatorSpinId];
                    circleId = "";
                    currencyCode = "";
                    if (num == null) {
                        num = "";
                    }
                }
            }

            // Every recharge sends the same set of fields. Fields not used in a mode are sent as
            // empty strings, for example circle outside acharya mode and currency_code outside
            // international mode.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // pay_mode "recharge" sets this request apart from payout posts, which send the
            // offer's payMode instead.
            nameValuePairs.add(new BasicNameValuePair("pay_mode", "recharge"));
            nameValuePairs.add(new BasicNameValuePair("user_id", session
                    .getUserId()));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("mobile", num));
            nameValuePairs.add(new BasicNameValuePair("amount", amountNum));
            nameValuePairs.add(new BasicNameValuePair("currency_code", currencyCode));
            nameValuePairs.add(new BasicNameValuePair("operator", opId));
            nameValuePairs.add(new BasicNameValuePair("circle", circleId));
            nameValuePairs.add(new BasicNameValuePair("token", session.getToken()));
            nameValuePairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

            // These four verification fields from the session are also sent with every payout and
            // OTP request.
            nameValuePairs.add(new BasicNameValuePair("emailVerified", session.getEmailVerified()));
            nameValuePairs.add(new BasicNameValuePair("mailVerifedCode", session.getMailVerifiedCode()));
            nameValuePairs.add(new BasicNameValuePair("mobile_verified", session.getMobileVerified()));
            nameValuePairs.add(new BasicNameValuePair("mobile_code", session.getMobileCode()));
            ApiClient apiClient = new ApiClient();

            String url = session.getBaseUrl()
                    + session.getRechargePath();
            apiClient.postForm(context, url, nameValuePairs,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(String response) {
                            if (context != null) {
                                // json response is not null
                                if (response != null) {
                                    try {
                                        // parse response
                                        JSONObject jsonObject = new JSONObject(
                                                response);
                                        // optString returns "" for missing keys, so a response
                                        // with no status falls into the last branch, which shows
                                        // the message and leaves the balance unchanged.
                                        String msg = jsonObject.optString("message");
                                        String status = jsonObject.optString("status");
                                        if (status.equals("2")) {  // unauthorized device
                                            AlertHelper.showSessionExpired(context);
                                        } else if (status.equals("0")) {  // failed
                                            // Status "0" and status "3" both store the
                                            // payoutVerificationType from the response. Only "3"
                                            // then resets the matching verification state.
                                            AlertHelper.showMessage(context, msg, false);
                                            session.setPayoutVerificationType(jsonObject.optString("payoutVerificationType"));
                                        } else if (status.equals("3")) {
                                            AlertHelper.showMessage(context, msg, true);
                                            session.setPayoutVerificationType(jsonObject.optString("payoutVerificationType"));
                                            // Type "1" clears the picked account name so the
                                            // account flow has to run again. Type "2" resets state
                                            // through Digits.
                                            if (session.getPayoutVerificationType().equals("1")) {
                                                authHelper.accountName = null;
                                            } else if (session.getPayoutVerificationType().equals("2")) {
                                                Digits.getSessionManager().clearActiveSession();
                                            }
                                        } else {
                                            AlertHelper.showMessage(context, msg, true);
                                            if (status.equals("1")) {
                                                session.setPayoutVerificationType(jsonObject.optString("payoutVerificationType"));
                                                // getString throws when "amount" is absent. The
                                                // catch below then logs the error and drops the
                                                // balance update, after the message has already
                                                // been shown.
                                                session.setMainBalance(jsonObject.getString("amount"));
                                                ((MainFragmentActivity) context).updateBalances();
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logger2.logError(e.getMessage());
                                    }
                                }
                                // no internet connection
                                else {
                                    try {
                                        AlertHelper.showNoInternet(context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ((MainFragmentActivity) context)
                                        .hideProgress();
                            }
                        }
                    });
        }
    }


    // load operators
    private void loadOperators() {
        // Fetches operators for international mode. On status "1" it shows the returned dialing
        // prefix. If the nested operator_data.response.status is "ok", it rebuilds operators with
        // the placeholder first, clears the recharge values and refreshes both spinners. A status
        // other than "ok" shows a toast, and parse errors show the generic error message. No
        // progress bar is shown for this request.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("userId", session.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("token", session.getToken()));
        nameValuePairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl()
                + session.getOperatorsPath();

        apiClient.postForm(context, url, nameValuePairs, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (context != null) {
                    // json response is not null
                    if (response != null) {
                        try {
                            // parse response
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.optString("message");
                            String status = jsonObject.optString("status");
                            if (status.equals("2")) {  // unauthorized device
                                AlertHelper.showSessionExpired(context);
                            } else if (status.equals("0")) {  // failed
                                AlertHelper.showMessage(context, msg, false);
                            } else if (status.equals("1")) {
                                String countryCode = jsonObject
                                        .optString("prefix");
                                countryCodeText.setText(countryCode);
                                // Only the "+91" prefix limits the number to 10 characters. Other
                                // prefixes leave the field's filters as they were.
                                if (countryCode.equals("+91")) {
                                    intMobileInput
                                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                                    10)});
                                }

                                JSONObject opData = jsonObject
                                        .getJSONObject("operator_data");
                                JSONObject opDataNew = opData
                                        .getJSONObject("response");
                                // The nested status is checked separately from the outer one. Only
                                // "ok", in any letter case, fills the list.
                                if (opDataNew.getString("status")
                                        .equalsIgnoreCase("ok")) {

                                    JSONArray operatorArray = opDataNew
                                            .getJSONArray("operators");
                                    // The list is emptied in place rather than replaced, so
                                    // operatorAdapter, which holds this list, sees the change.
                                    operators.removeAll(operators);
                                    rechargeValues.clear();
                                    // The placeholder keeps an empty id at index 0 and server
                                    // operators follow it, so spinner position i maps to entry i -
                                    // 1 of the operators array.
                                    Operator opSelect = new Operator();
                                    opSelect.name = selectAnyLabel;
                                    operators.add(opSelect);
                                    for (int i = 0; i < operatorArray
                                            .length(); i++) {
                                        JSONObject opJsonObject = operatorArray
                                                .getJSONObject(i);
                                        Operator operator = new Operator();
                                        operator.id = opJsonObject.getString("id");
                                        operator.name = opJsonObject
                                                .getString("name");
                                        operator.countryId = opJsonObject
                                                .getString("country_id");
                                        operator.checkMobileAccepted = opJsonObject
                                                .getString("check_mobile_accepted");
                                        operators.add(operator);
                                    }

                                    operatorAdapter.notifyDataSetChanged();
                                    // Also refreshes the value spinner, since its list was cleared
                                    // above.
                                    valueAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(
                                            context,
                                            "Currently recharge service is not available.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            AlertHelper.showMessage(context, context.getString(R.string.something_wrong_msg), false);
                        }
                    }
                    // no internet connection
                    else {
                        try {
                            AlertHelper.showNoInternet(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // load values for corresponding operator
    private void loadRechargeValues() {
        ((MainFragmentActivity) context).showProgress();
        // Sends the id of the operator at the spinner's current position. Its only caller,
        // onItemSelected, runs it only for positions above 0. On status "1" with an "ok" nested
        // status, the values replace the list in server order and the value spinner refreshes.
        // Progress shows at the start and hides after any response.
        int selectedPosition = operatorSpinner.getSelectedItemPosition();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("userId", session.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("token", session.getToken()));
        nameValuePairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        nameValuePairs.add(new BasicNameValuePair("operator_id",
                operators.get(selectedPosition).id));
        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl()
                + session.getRechargeValuesPath();

        apiClient.postForm(context, url, nameValuePairs, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (context != null) {
                    // json response is not null
                    if (response != null) {
                        try {
                            // parse response
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.optString("message");
                            String status = jsonObject.optString("status");
                            if (status.equals("2")) {  // unauthorized device
                                AlertHelper.showSessionExpired(context);
                            } else if (status.equals("0")) {  // failed
                                AlertHelper.showMessage(context, msg, false);
                            } else if (status.equals("1")) {
                                // Values sit under recharge_value.response, with their own status
                                // checked the same way as for operators.
                                JSONObject opData = jsonObject
                                        .getJSONObject("recharge_value");
                                opData = opData.getJSONObject("response");
                                if (opData.getString("status")
                                        .equalsIgnoreCase("ok")) {
                                    JSONArray valuesArray = opData
                                            .getJSONArray("values");
                                    // Cleared before filling, so the list holds only the values
                                    // from this response.
                                    rechargeValues.clear();
                                    for (int i = 0; i < valuesArray.length(); i++) {
                                        JSONObject opJsonObject = valuesArray
                                                .getJSONObject(i);
                                        RechargeValue rechargeValue = new RechargeValue();
                                        rechargeValue.operatorId = opJsonObject
                                                .getString("operator_id");
                                        rechargeValue.checkMobileAccepted = opJsonObject
                                                .getString("check_mobile_accepted");
                                        rechargeValue.operatorCurrency = opJsonObject
                                                .getString("operator_currency");
                                        rechargeValue.operatorValue = opJsonObject
                                                .getString("operator_value");
                                        rechargeValues.add(rechargeValue);
                                    }
                                    // update UI
                                    valueAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(
                                            context,
                                            "Currently recharge service is not available.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            AlertHelper.showMessage(context, context.getString(R.string.something_wrong_msg), false);
                        }
                    }
                    // no internet connection
                    else {
                        try {
                            AlertHelper.showNoInternet(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((MainFragmentActivity) context)
                            .hideProgress();
                }
            }
        });
    }

    // gift card adapter
    class GiftCardAdapter extends RecyclerView.Adapter {

        /**
         * Binds product cards from filteredGiftCards into productList. Its constructor also
         * rebuilds the imageOptions field, which other image loads in the controller use too.
         */
        private ArrayList<LinkedHashMap<String, Object>> giftItems;

        public GiftCardAdapter(ArrayList<LinkedHashMap<String, Object>> giftItems) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            this.giftItems = giftItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createGiftRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder giftHolder, int position) {
            bindGiftRow((GiftViewHolder) giftHolder, position);
        }

        @Override
        public int getItemCount() {
            return giftItems.size();
        }

        public void bindGiftRow(GiftViewHolder holder, int position) {
            // Each card's "value" list must hold at least one OfferItem, since the first entry's
            // goalType is used as the description.
            final LinkedHashMap<String, Object> card = giftItems.get(position);

            // Only the image opens the options. The card map is passed along so the dialog can
            // show the same image.
            holder.offerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftOptions(
                            (ArrayList<OfferItem>) card.get("value"),
                            card);
                }
            });
            // set the description text
            holder.descriptionText.setText(Html
                    .fromHtml(((ArrayList<OfferItem>) card
                            .get("value")).get(0).goalType));
            final String imgUrl = (String) card.get("imgUrl");
            // A missing or blank URL skips the image load.
            if ((imgUrl != null) && (imgUrl.trim().length() > 0)) {
                ImageLoader.getInstance().displayImage(imgUrl,
                        holder.offerImage, imageOptions);
            }
        }

        public GiftViewHolder createGiftRow(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // expects.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.gift_pager_row, parent, false);
            return new GiftViewHolder(view);
        }

        // show the payout options for the item selected
        private void showGiftOptions(final ArrayList<OfferItem> payouts,
                                     LinkedHashMap<String, Object> itemData) {
            // Reuses the settings dialog layout as an offer chooser. Three settings entries are
            // hidden, two of the remaining entries become the "free" and "fifty off" buttons, and
            // the logo links out. The free button uses the first offer, and the half-off button
            // the second offer when there is one.
            final CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View settingsView = inflater.inflate(R.layout.settings_dialog, null);

            // now that the dialog is set up, it's time to show it
            ((LinearLayout) dialog.findViewById(R.id.content_frame))
                    .addView(settingsView);

            // hide unwanted options
            dialog.findViewById(R.id.tvChangePassword)
                    .setVisibility(View.GONE);
            dialog.findViewById(R.id.tvChangeName)
                    .setVisibility(View.GONE);
            dialog.findViewById(R.id.tvSecurePayout)
                    .setVisibility(View.GONE);

            // set dialog title
            dialog.setTitle(context.getString(R.string.payout_options));

            TextView descriptionText = (TextView) dialog
                    .findViewById(R.id.textTitle);
            ImageView payoutLogo = (ImageView) dialog
                    .findViewById(R.id.dialogIV);
            TextView freeButton = (TextView) dialog
                    .findViewById(R.id.tvUpdateAge);
            TextView halfOffButton = (TextView) dialog
                    .findViewById(R.id.tvUpdateReferer);
            // show table for scratch code image
            TableRow codeRow = (TableRow) dialog.findViewById(R.id.tr);
            codeRow.setVisibility(View.VISIBLE);
            // This local session hides the field of the same name, and LoginGate gets this one.
            final UserSession session = new UserSession(context);

            freeButton.setText(context.getString(R.string.get_this_free));
            halfOffButton.setText(context.getString(R.string.fifty_off));
            payoutLogo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The logo opens the first offer's link with whatever app handles
                        // ACTION_VIEW. A bad or missing link throws, and the exception is only
                        // printed.
                        String link = payouts.get(0).link;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        context.startActivity(i);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // set the image logo
            final String imgUrl = (String) itemData.get("imgUrl");
            if ((imgUrl != null) && (imgUrl.trim().length() > 0)) {
                ImageLoader.getInstance().displayImage(imgUrl, payoutLogo,
                        imageOptions);
            }
            // The description also comes from the first offer, so payouts must not be empty when
            // the dialog opens.
            descriptionText.setText(Html.fromHtml(payouts.get(0).description));

            freeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are blocked for 5000 ms, and pendingAction 3 and selectedPayout
                    // record the offer. payWithGiftCard runs now only if LoginGate.check returns
                    // 0. The options dialog closes in every case.
                    if (payouts.size() > 0) {
                        final OfferItem principalItem = payouts.get(0);

                        freeButton.setEnabled(false);
                        freeButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                freeButton.setEnabled(true);
                            }
                        }, 5000);

                        pendingAction = 3;
                        selectedPayout = principalItem;
                        if (LoginGate
                                .check(context, session,
                                        PayoutController.this) == 0)
                            payWithGiftCard(principalItem);
                    }
                    dialog.dismiss();
                }
            });
            halfOffButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With fewer than two offers, this button only closes the dialog.
                    if (payouts.size() > 1) {
                        final OfferItem principalItem = payouts.get(1);

                        // The second button disables and re-enables freeButton, not itself, for 5000
                        // ms.
                        freeButton.setEnabled(false);
                        freeButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                freeButton.setEnabled(true);
                            }
                        }, 5000);

                        pendingAction = 3;
                        selectedPayout = principalItem;

                        if (LoginGate
                                .check(context, session,
                                        PayoutController.this) == 0)
                            payWithGiftCard(principalItem);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Holds the image and description views of one product row, so bindGiftRow does not look them
     * up again.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView offerImage;
        TextView descriptionText;

        public GiftViewHolder(View v) {
            super(v);
            offerImage = (ImageView) v.findViewById(R.id.offerIV);
            descriptionText = (TextView) v.findViewById(R.id.descTV);
        }
    }

    // gift card pager adapter
    class GiftPagerAdapter extends PagerAdapter {

        /**
         * Pages one gift card's offers inside a ViewPager and builds each page in code as a
         * CardView with a centered amount label. Tapping a page sets pendingAction to 2 and
         * records the offer, then runs startPayout if LoginGate.check returns 0.
         */
        private ArrayList<OfferItem> cards;

        public GiftPagerAdapter(ArrayList<OfferItem> cards) {
            this.cards = cards;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 0.3 of the pager width, so about three offers show side by side
            // (three pages fill 0.9).
            return 0.3f;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final OfferItem offerObject = cards.get(position);
            CardView cardView = new CardView(context);
            LinearLayout ll = new LinearLayout(context);
            ll.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.abc_text_size_eleven));
            textView.setCompoundDrawablePadding(8);
            // How the amount is shown: with a mojo or empty currency, the coin icon and the bare
            // amount. Otherwise the offer's own currency symbol goes before the amount, or, if the
            // offer has none, the session currency name in big text.
            if (session.getCurrencyName().equalsIgnoreCase("mojo") ||
                    session.getCurrencyName().equals("")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                textView.setText("" + offerObject.amount);
            } else {
                // amount converted to currency using relation ship of amount and currency
                if (offerObject.currencySymbol.length() > 0) {
                    textView.setText(Html.fromHtml(offerObject.currencySymbol +
                            offerObject.amount));
                } else {
                    textView.setText(Html.fromHtml("<big>" + session.getCurrencyName() + "</big> " +
                            offerObject.amount));

                }
            }
            TextStyler.applyOfferStyle(textView,
                    context);
            ll.addView(textView);

            cardView.addView(ll, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    pendingAction = 2;
                    selectedPayout = offerObject;

                    if (LoginGate
                            .check(context, session,
                                    PayoutController.this) == 0)
                        startPayout(offerObject);
                }
            });
            ((ViewPager) container).addView(cardView, 0);
            // The CardView itself is returned as the page key, which isViewFromObject matches by
            // identity and destroyItem removes.
            return cardView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default and a negative title both tell the pager to drop the page.
            int index = POSITION_NONE;
            String ref = ((GiftOfferFragment) object).getTitle();
            if (ref != null) {
                index = Integer.parseInt(ref);
                if (index < 0) {
                    index = POSITION_NONE;
                }
            }
            return index;
        }
    }

    // start payout process
    public void startPayout(OfferItem principalItem) {
        // Entry point for a pager offer. It hides progress and checks that the main balance covers
        // the offer amount; a balance of 50 against an amount of 100 shows the
        // insufficient-balance message. It then branches on payMode "paypal", goalType "Paytm",
        // payMode "giftcard", and payMode "coupon" or "mrupee" to the OTP form, in that order. Any
        // other mode asks for an app update. The goalType test sits between payMode tests, so the
        // order decides which branch takes an offer that matches several.
        if (context != null) {
            ((MainFragmentActivity) context)
                    .hideProgress();
            // check the balance
            if (session.getMainBalance() >= principalItem.amount) {
                // if payout is paypal, show paypal dialog
                if (principalItem.payMode.equals("paypal")) {
                    // Reuses the password-change layout: the old-password row becomes the email
                    // field, prefilled with the stored payout email, and the new-password row
                    // becomes the password.
                    CustomDialog paypalDialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
                    LayoutInflater inflater = ((Activity) context)
                            .getLayoutInflater();
                    View changePassView = inflater.inflate(R.layout.password_change, null);

                    // now that the dialog is set up, it's time to show it
                    ((LinearLayout) paypalDialog.findViewById(R.id.content_frame))
                            .addView(changePassView);
                    paypalDialog.setTitle(context
                            .getString(R.string.payment_details));

                    final EditText emailInput = (EditText) paypalDialog
                            .findViewById(R.id.etoldPass);
                    final EditText passwordInput = (EditText) paypalDialog
                            .findViewById(R.id.etnewPass);
                    final TextView passwordText = (TextView) paypalDialog
                            .findViewById(R.id.tvnewpass);
                    TextView emailText = (TextView) paypalDialog
                            .findViewById(R.id.tvoldpass);
                    emailText
                            .setText(context.getString(R.string.paypal_email));
                    emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    // Cleared so that a hidden password field sends an empty password when the
                    // session has none.
                    passwordInput.setText("");
                    emailInput.setText(session.getPaypalEmail());
                    passwordText
                            .setText(context.getString(R.string.mojo_password));
                    Button changePassBtn = (Button) paypalDialog
                            .findViewById(R.id.btChange);
                    Button cancelBtn = (Button) paypalDialog
                            .findViewById(R.id.btCancel);
                    changePassBtn.setText(context.getString(R.string.payout));

                    // don't show password field if user has not set password
                    if (!session.hasPassword()) {
                        passwordText.setVisibility(View.GONE);
                        passwordInput.setVisibility(View.GONE);
                    }
                    changePassBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collected at click time so the latest email and password are sent.
                            // The dialog closes right after the request starts.
                            requestParams = new ArrayList<>();
                            requestParams.add(new BasicNameValuePair("user_id",
                                    session.getUserId()));
                            requestParams.add(new BasicNameValuePair("pay_mode",
                                    principalItem.payMode));
                            requestParams.add(new BasicNameValuePair("paypal_email",
                                    emailInput.getText().toString()));
                            requestParams.add(new BasicNameValuePair("password",
                                    passwordInput.getText().toString()));
                            requestParams.add(new BasicNameValuePair("goalType",
                                    principalItem.goalType));
                            requestParams.add(new BasicNameValuePair("goalId",
                                    principalItem.goalId + ""));
                            requestParams.add(new BasicNameValuePair("token",
                                    session.getToken()));
                            requestParams.add(new BasicNameValuePair("auth_token",
                                    session.getAuthToken()));
                            requestParams.add(new BasicNameValuePair("emailVerified",
                                    session.getEmailVerified()));
                            requestParams.add(new BasicNameValuePair("mailVerifedCode",
                                    session.getMailVerifiedCode()));
                            requestParams.add(new BasicNameValuePair("mobile_verified",
                                    session.getMobileVerified()));
                            requestParams.add(new BasicNameValuePair("mobile_code",
                                    session.getMobileCode()));
                            // submit payout request
                            submitPayoutRequest();
                            paypalDialog.dismiss();

                        }
                    });
                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            paypalDialog.dismiss();
                        }
                    });
                    paypalDialog.show();
                }

                else if (principalItem.goalType
                        .equals("Paytm")) {
                    // Same layout reuse, but the entry goes in a separate etoldPassPaytm field
                    // revealed through paytmSpl. pay_mode is the fixed "paytm", and the entry is
                    // still sent under "paypal_email".
                    final CustomDialog paytmDialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                            R.color.white, false);
                    LayoutInflater inflater = ((Activity) context)
                            .getLayoutInflater();
                    View changePassView = inflater.inflate(
                            R.layout.password_change, null);

                    // now that the dialog is set up, it's time to show it
                    ((LinearLayout) paytmDialog
                            .findViewById(R.id.content_frame))
                            .addView(changePassView);
                    paytmDialog.setTitle(context
                            .getString(R.string.payment_details));

                    paytmDialog.findViewById(R.id.etoldPass).setVisibility(
                            View.GONE);
                    paytmDialog.findViewById(R.id.paytmSpl).setVisibility(
                            View.VISIBLE);

                    final EditText emailInput = (EditText) paytmDialog
                            .findViewById(R.id.etoldPassPaytm);
                    final EditText passwordInput = (EditText) paytmDialog
                            .findViewById(R.id.etnewPass);
                    final TextView passwordText = (TextView) paytmDialog
                            .findViewById(R.id.tvnewpass);
                    TextView emailText = (TextView) paytmDialog
                            .findViewById(R.id.tvoldpass);
                    emailText
                            .setText(context.getString(R.string.paytm_email));
                    emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    passwordInput.setText("");
                    emailInput.setText(session.getPaypalEmail());
                    passwordText
                            .setText(context.getString(R.string.mojo_password));
                    Button changePassBtn = (Button) paytmDialog
                            .findViewById(R.id.btChange);
                    Button cancelBtn = (Button) paytmDialog
                            .findViewById(R.id.btCancel);
                    changePassBtn.setText(context.getString(R.string.payout));

                    // don't show password field if user has not set password
                    if (!session.hasPassword()) {
                        passwordText.setVisibility(View.GONE);
                        passwordInput.setVisibility(View.GONE);
                    }
                    final TextView numberTV = (TextView) paytmDialog
                            .findViewById(R.id.numberTV);
                    emailInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // StringUtils.isNumeric is true only for non-empty text made of
                            // digits: "9876543210" shows numberTV, while "" or an email address
                            // hides it.
                            if (StringUtils.isNumeric(s)) {
                                numberTV.setVisibility(View.VISIBLE);
                            } else {
                                numberTV.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    changePassBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestParams = new ArrayList<>();
                            requestParams.add(new BasicNameValuePair("user_id",
                                    session.getUserId()));
                            requestParams.add(new BasicNameValuePair("pay_mode",
                                    "paytm"));
                            requestParams.add(new BasicNameValuePair(
                                    "paypal_email", emailInput.getText()
                                    .toString()));
                            requestParams.add(new BasicNameValuePair("password",
                                    passwordInput.getText().toString()));
                            requestParams.add(new BasicNameValuePair("goalType",
                                    principalItem.goalType));
                            requestParams.add(new BasicNameValuePair("goalId",
                                    principalItem.goalId + ""));
                            requestParams.add(new BasicNameValuePair("token",
                                    session.getToken()));
                            requestParams.add(new BasicNameValuePair("auth_token",
                                    session.getAuthToken()));
                            requestParams.add(new BasicNameValuePair(
                                    "emailVerified", session.getEmailVerified()));
                            requestParams.add(new BasicNameValuePair(
                                    "mailVerifedCode", session.getMailVerifiedCode()));
                            requestParams.add(new BasicNameValuePair(
                                    "mobile_verified", session.getMobileVerified()));
                            requestParams.add(new BasicNameValuePair(
                                    "mobile_code", session.getMobileCode()));
                            // submit payout request
                            submitPayoutRequest();
                            paytmDialog.dismiss();

                        }
                    });
                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            paytmDialog.dismiss();
                        }
                    });
                    paytmDialog.show();
                } else if (principalItem.payMode.equals("giftcard")) {
                    // The click handler requires a password. When the session has none, the field
                    // is hidden and prefilled with "1" so that check passes, and the dialog is
                    // relabelled as a confirmation.
                    final CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
                    LayoutInflater inflater = ((Activity) context)
                            .getLayoutInflater();
                    View changePassView = inflater.inflate(
                            R.layout.password_change, null);
                    // now that the dialog is set up, it's time to show it
                    ((LinearLayout) dialog.findViewById(R.id.content_frame))
                            .addView(changePassView);
                    // set title
                    dialog.setTitle(context
                            .getString(R.string.payment_details));
                    // hide the old password box
                    dialog.findViewById(R.id.etoldPass)
                            .setVisibility(View.GONE);
                    // hide the old password label
                    dialog.findViewById(R.id.tvoldpass)
                            .setVisibility(View.GONE);
                    // get the input field
                    final EditText passwordInput = (EditText) dialog
                            .findViewById(R.id.etnewPass);
                    // get the password label
                    final TextView mojoPasswordText = (TextView) dialog
                            .findViewById(R.id.tvnewpass);
                    // change the label of new password to mojo password
                    mojoPasswordText.setText(context
                            .getString(R.string.enter_mojo_password));
                    // change button text from change password to payout
                    Button changePassBtn = (Button) dialog
                            .findViewById(R.id.btChange);
                    Button cancelBtn = (Button) dialog
                            .findViewById(R.id.btCancel);
                    changePassBtn.setText(context
                            .getString(R.string.payout));
                    changePassBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // check if mojo password is not empty
                            if (!passwordInput.getText().toString().equals("")) {
                                requestParams = new ArrayList<>();
                                requestParams.add(new BasicNameValuePair("user_id",
                                        session.getUserId()));
                                requestParams.add(new BasicNameValuePair("pay_mode",
                                        principalItem.payMode));
                                requestParams.add(new BasicNameValuePair("goalType",
                                        principalItem.goalType));
                                requestParams.add(new BasicNameValuePair("password",
                                        passwordInput.getText().toString()));
                                requestParams.add(new BasicNameValuePair("goalId",
                                        principalItem.goalId + ""));
                                requestParams.add(new BasicNameValuePair("token",
                                        session.getToken()));
                                requestParams.add(new BasicNameValuePair("auth_token",
                                        session.getAuthToken()));
                                requestParams.add(new BasicNameValuePair("emailVerified",
                                        session.getEmailVerified()));
                                requestParams.add(new BasicNameValuePair("mailVerifedCode",
                                        session.getMailVerifiedCode()));
                                requestParams.add(new BasicNameValuePair("mobile_verified",
                                        session.getMobileVerified()));
                                requestParams.add(new BasicNameValuePair("mobile_code",
                                        session.getMobileCode()));
                                // now make api call for payout
                                submitPayoutRequest();
                                dialog.dismiss();
                            }
                            // else if mojo password is empty
                            else {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.enter_valid_password),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // if user has set password show the password layout
                    if (session.hasPassword()) {
                        dialog.show();
                    } else {
                        ((TextView) dialog.findViewById(R.id.dialogTitle))
                                .setText(context
                                        .getString(R.string.information));
                        mojoPasswordText.setText(context
                                .getString(R.string.want_payout));
                        passwordInput.setText("1");
                        passwordInput.setVisibility(View.GONE);
                        dialog.show();
                    }
                } else if (principalItem.payMode.equals("coupon") || principalItem.payMode.equals("mrupee")) {
                    // dialogTitle comes from bindDialogViews on the other payouts view, so this
                    // branch needs that view set up first. The OTP row on that view is then shown.
                    dialogTitle.setText(context
                            .getString(R.string.coupon_payout));
                    showOtpDialog(principalItem);
                } else {
                    AlertHelper.showMessage(
                            context,
                            context.getString(R.string.update_app_avail_service_msg),
                            true);
                }
            } else {
                AlertHelper.showMessage(context,
                        context.getString(R.string.sufficient_mojo_msg), false);
            }
        }
    }

    // bind other payout dialogs views
    private void bindDialogViews(View otherPayoutView) {
        // Binds the inline OTP form inside the other payouts view to the public fields and sets
        // its defaults. The primary input becomes a phone field limited to 10 characters, the
        // secondary label and input are hidden, and the buttons are relabelled submit and cancel.
        otpRow = (TableRow) otherPayoutView.findViewById(R.id.otpTR);
        dialogTitle = (TextView) otherPayoutView
                .findViewById(R.id.dialogTitle);
        mobileHint = (TextView) otherPayoutView
                .findViewById(R.id.mobileTV);
        primaryLabel = (TextView) otherPayoutView
                .findViewById(R.id.tvoldpass);
        primaryLabel.setGravity(Gravity.CENTER);
        ((LinearLayout) primaryLabel.getParent())
                .setGravity(Gravity.CENTER);
        primaryInput = (EditText) otherPayoutView
                .findViewById(R.id.etoldPass);
        primaryInput.setInputType(InputType.TYPE_CLASS_PHONE);
        primaryInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                10)});
        secondaryLabel = (TextView) otherPayoutView
                .findViewById(R.id.tvnewpass);
        secondaryLabel.setVisibility(View.GONE);
        secondaryInput = (EditText) otherPayoutView
                .findViewById(R.id.etnewPass);
        secondaryInput.setVisibility(View.GONE);
        secondaryInput.setInputType(InputType.TYPE_CLASS_TEXT);
        cancelButton = (Button) otherPayoutView
                .findViewById(R.id.btCancel);
        changeButton = (Button) otherPayoutView
                .findViewById(R.id.btChange);
        changeButton.setText(context.getString(R.string.submit));
        // change text on cancel button
        cancelButton.setText(context.getString(R.string.cancel));
    }

    // show otp popup and add click listener to the cancel button
    private void showOtpDialog(final OfferItem principalItem) {
        // Shows the inline OTP row in the stage chosen by otpSent, then replaces the submit and
        // cancel listeners. Both inputs are cleared first, so text from the previous stage is not
        // sent again.
        otpRow.setVisibility(View.VISIBLE);
        mobileHint.setVisibility(View.GONE);
        secondaryInput.setText("");
        primaryInput.setText("");
        // check if otp is to be send to the user or verify otp entered by the
        // user
        if (!otpSent) {
            // change the secondary label to mojo password
            secondaryLabel
                    .setText(context.getString(R.string.mojo_password));
            primaryInput
                    .setHint(context.getString(R.string.ten_digit_mob));
            secondaryInput
                    .setHint(context.getString(R.string.mojo_password));
            // change input type to normal text and password
            secondaryInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Prefilled with the stored payout mobile. The label set next therefore starts as the
            // mobile prompt when a number is saved, and as the OTP prompt when none is.
            primaryInput.setText(session.getPayoutMobile());
            primaryInput.setVisibility(View.VISIBLE);
            primaryLabel.setVisibility(View.VISIBLE);
            secondaryInput.setVisibility(View.VISIBLE);
            secondaryLabel.setVisibility(View.VISIBLE);
            // check if mobile number is mojo number, if yes prompt the user to
            // enter mobile number to send otp
            if (primaryInput.getText().toString()
                    .equals(session.getPayoutMobile())
                    && (primaryInput.getText().toString().length() > 0)) {
                primaryLabel.setText(context
                        .getString(R.string.enter_mobile_number));
            } else {
                primaryLabel.setText(context.getString(R.string.enter_otp_msg));
            }
            // add text changedlistener to the primaryInput
            primaryInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (primaryInput
                            .getText()
                            .toString()
                            .equals(session.getPayoutMobile())) {
                        primaryLabel.setText(context
                                .getString(R.string.enter_mobile_number));
                    } else {
                        primaryLabel.setText(context
                                .getString(R.string.enter_otp_msg));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // if user has not set password don't show password TV and input
            // field
            if (!session.hasPassword()) {
                // Without a session password the field is hidden and set to "1", so the non-empty
                // check on submit passes.
                secondaryInput.setVisibility(View.GONE);
                secondaryInput.setText("1");
                secondaryLabel.setVisibility(View.GONE);
            }
        } else {
            // Second stage: mobileHint shows the number the OTP went to, and only the code field
            // stays visible.
            secondaryLabel.setText(context
                    .getString(R.string.enter_recieved_otp));
            mobileHint.setText(context.getString(R.string.mobile_hash)
                    + otpMobile);
            secondaryInput
                    .setHint(context.getString(R.string.six_digit_otp));
            // change input type to normal text
            secondaryInput.setInputType(InputType.TYPE_CLASS_TEXT);
            secondaryInput.setVisibility(View.VISIBLE);
            secondaryLabel.setVisibility(View.VISIBLE);
            // show mobile hint textview and hide primary label and input
            mobileHint.setVisibility(View.VISIBLE);
            primaryInput.setVisibility(View.GONE);
            primaryLabel.setVisibility(View.GONE);
        }
        // add click listener to the change button
        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // if otp is already sent then check if password is not
                // empty
                if (otpSent) {
                    // Once an OTP is sent, the code and otpMobile are posted. Offers with payMode
                    // "mrupee" use the mrupee OTP path, and every other offer uses the payout OTP
                    // path.
                    if (!secondaryInput.getText().toString()
                            .equals("")) {
                        requestParams = new ArrayList<>();
                        requestParams.add(new BasicNameValuePair("user_id",
                                session.getUserId()));
                        requestParams.add(new BasicNameValuePair("mobile",
                                otpMobile));
                        requestParams.add(new BasicNameValuePair("otp",
                                secondaryInput.getText().toString()));
                        requestParams.add(new BasicNameValuePair("token",
                                session.getToken()));
                        requestParams.add(new BasicNameValuePair("goalId",
                                principalItem.goalId + ""));
                        requestParams.add(new BasicNameValuePair("auth_token",
                                session.getAuthToken()));
                        requestParams.add(new BasicNameValuePair("emailVerified",
                                session.getEmailVerified()));
                        requestParams.add(new BasicNameValuePair("mailVerifedCode",
                                session.getMailVerifiedCode()));
                        requestParams.add(new BasicNameValuePair("mobile_verified",
                                session.getMobileVerified()));
                        requestParams.add(new BasicNameValuePair("mobile_code",
                                session.getMobileCode()));
                        // verify otp from server
                        if (principalItem.payMode.equals("mrupee")) {
                            submitMrupeeOtp();
                        } else {
                            submitOtherPayoutOtp();
                        }
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.fields_compulsary_msg),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // else if otp is not sent already check if password and mobile
                // input fields are not empty
                else if (!secondaryInput.getText().toString().equals("")
                        && !primaryInput.getText().toString().equals("")) {
                    // First stage: the typed number is stored in otpMobile before the request, so
                    // the code stage and the result handlers use the number the OTP was sent to.
                    // The request goes to the payout path through verifyPayoutOtp.
                    otpMobile = primaryInput.getText().toString();
                    // submit the otp request to the server
                    requestParams = new ArrayList<>();
                    requestParams.add(new BasicNameValuePair("user_id",
                            session.getUserId()));
                    requestParams.add(new BasicNameValuePair("pay_mode",
                            principalItem.payMode));
                    requestParams.add(new BasicNameValuePair("mobile",
                            primaryInput.getText().toString()));
                    requestParams.add(new BasicNameValuePair("password",
                            secondaryInput.getText().toString()));
                    requestParams.add(new BasicNameValuePair("goalId",
                            principalItem.goalId + ""));
                    requestParams.add(new BasicNameValuePair("token",
                            session.getToken()));
                    requestParams.add(new BasicNameValuePair("auth_token",
                            session.getAuthToken()));
                    requestParams.add(new BasicNameValuePair("emailVerified",
                            session.getEmailVerified()));
                    requestParams.add(new BasicNameValuePair("mailVerifedCode",
                            session.getMailVerifiedCode()));
                    requestParams.add(new BasicNameValuePair("mobile_verified",
                            session.getMobileVerified()));
                    requestParams.add(new BasicNameValuePair("mobile_code",
                            session.getMobileCode()));
                    // do otp verification
                    verifyPayoutOtp(principalItem);
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.fields_compulsary_msg),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Cancel only hides the OTP row and leaves otpSent as it is, so reopening the form resumes
        // the same stage.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the dialog
                otpRow.setVisibility(View.GONE);
            }
        });
    }

    // filter gift cards to show
    private void filterGiftCardsByCountry() {
        // reset global giftcards list
        UserSession.countryGiftCards.removeAll(UserSession.countryGiftCards);
        // Rebuilds the static UserSession.countryGiftCards from UserSession.allGiftCards and
        // redraws the gift card container. A card stays when its country is the selected one or
        // "Global" and its first offer does not list the selection in excludedCountries. For
        // example, with "India" selected, a "Global" card that excludes "India" is dropped.
        for (LinkedHashMap<String, Object> gift : UserSession.allGiftCards) {
            // check if country is the selected one or global
            if (gift.get("country").equals(countrySpinner.getSelectedItem().toString()) ||
                    gift.get("country").equals("Global")) {
                // skip the card if the selected country is in the list of the first item
                if (!((ArrayList<OfferItem>) gift.get("value")).get(0).excludedCountries.contains(countrySpinner.getSelectedItem().toString())) {
                    UserSession.countryGiftCards.add(gift);
                }
            }
        }
		/*
         * if gift card is already inflated to container then remove it and add
		 * fresh cards
		 */
        if (giftcardContainer != null
                && giftcardContainer.getChildCount() > 0) {
            giftcardContainer.removeAllViews();
            giftcardContainer.refreshDrawableState();
        }

        // add the gift cards to the container
        for (LinkedHashMap<String, Object> gifts : UserSession.countryGiftCards)
            addGiftCardRow(gifts);
    }

    // filter products to be shown according to the selected country
    private void filterProductsByCountry() {
        // Applies the same country and exclusion rules as the gift card filter, from giftCards
        // into filteredGiftCards. With no cards the adapter is detached instead. Otherwise the
        // list is refilled in place and giftAdapter notified.
        if (giftCards.size() <= 0)
            productList.setAdapter(null);
        else {
            filteredGiftCards.removeAll(filteredGiftCards);
            for (LinkedHashMap<String, Object> gift : giftCards) {
                if (gift.get("country")
                        .equals(countrySpinner.getSelectedItem())
                        || gift.get("country").equals("Global")) {
                    // add to filtered giftcards arraylist
                    if (!((ArrayList<OfferItem>) gift.get("value")).get(0).excludedCountries.contains(countrySpinner.getSelectedItem().toString())) {
                        filteredGiftCards.add(gift);
                    }
                }
            }
            // The notify call reaches the list because filteredGiftCards is the object the adapter
            // was built with.
            giftAdapter.notifyDataSetChanged();
        }
    }

    // add country related gift cards to the layout
    private void addGiftCardRow(LinkedHashMap<String, Object> card) {
        // get array of gift items
        ArrayList<OfferItem> giftItems = (ArrayList<OfferItem>) card
                .get("value");
        // Builds one row per card. The header shows the card name, parsed as HTML, and its image,
        // and a ViewPager lists the card's offers through a new GiftPagerAdapter. The page margin
        // comes from a dimension resource.
        LayoutInflater inflater = ((Activity) context)
                .getLayoutInflater();
        View giftCardRow = inflater.inflate(R.layout.custom_giftcard_row, null);

        ViewPager giftPager = (ViewPager) giftCardRow
                .findViewById(R.id.payoutPager);
        giftPager.setPageMargin((int) context.getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
        giftPager.setAdapter(new GiftPagerAdapter(giftItems));
        TextView countryTV = (TextView) giftCardRow
                .findViewById(R.id.giftcardNameTV);
        ImageView countryIV = (ImageView) giftCardRow
                .findViewById(R.id.giftcardImgIV);
        final String imgUrl = (String) card.get("imgUrl");
        ImageLoader.getInstance().displayImage(imgUrl, countryIV, imageOptions);
        countryTV.setText(Html.fromHtml((String) card.get("name")));
        // add giftcardrow to linear layout giftcard container
        giftcardContainer.addView(giftCardRow);
    }

    /**
     * Entry point for the free and half-off buttons. After the balance check, only payMode
     * "giftcard" continues, to the same password dialog as startPayout's gift card branch. Any
     * other mode asks for an app update.
     */
    public void payWithGiftCard(OfferItem principalItem) {
        ((MainFragmentActivity) context).hideProgress();
        // check the balance
        if (session.getMainBalance() >= principalItem.amount) {
            // show change password dialog if request item is gift card
            if (principalItem.payMode.equals("giftcard")) {
                final CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                View changePassView = inflater.inflate(
                        R.layout.password_change, null);
                // now that the dialog is set up, it's time to show it
                ((LinearLayout) dialog.findViewById(R.id.content_frame))
                        .addView(changePassView);
                // set title
                dialog.setTitle(context
                        .getString(R.string.payment_details));
                // get the input field
                final EditText passwordInput = (EditText) dialog
                        .findViewById(R.id.etnewPass);
                // get the password label
                final TextView mojoPasswordText = (TextView) dialog
                        .findViewById(R.id.tvnewpass);
                // hide the old password box
                dialog.findViewById(R.id.etoldPass)
                        .setVisibility(View.GONE);
                // hide the old password label
                dialog.findViewById(R.id.tvoldpass)
                        .setVisibility(View.GONE);
                // change the label of new password to mojo password
                mojoPasswordText.setText(context
                        .getString(R.string.enter_mojo_password));
                // change button text from change password to payout
                Button changePassBtn = (Button) dialog
                        .findViewById(R.id.btChange);
                Button cancelBtn = (Button) dialog
                        .findViewById(R.id.btCancel);
                changePassBtn.setText(context
                        .getString(R.string.payout));
                changePassBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // check if mojo password is not empty
                        if (!passwordInput.getText().toString().equals("")) {
                            requestParams = new ArrayList<>();
                            requestParams.add(new BasicNameValuePair("user_id",
                                    session.getUserId()));
                            requestParams.add(new BasicNameValuePair("pay_mode",
                                    principalItem.payMode));
                            requestParams.add(new BasicNameValuePair("goalType",
                                    principalItem.goalType));
                            requestParams.add(new BasicNameValuePair("password",
                                    passwordInput.getText().toString()));
                            requestParams.add(new BasicNameValuePair("goalId",
                                    principalItem.goalId + ""));
                            requestParams.add(new BasicNameValuePair("token",
                                    session.getToken()));
                            requestParams.add(new BasicNameValuePair("auth_token",
                                    session.getAuthToken()));
                            requestParams.add(new BasicNameValuePair("emailVerified",
                                    session.getEmailVerified()));
                            requestParams.add(new BasicNameValuePair("mailVerifedCode",
                                    session.getMailVerifiedCode()));
                            requestParams.add(new BasicNameValuePair("mobile_verified",
                                    session.getMobileVerified()));
                            requestParams.add(new BasicNameValuePair("mobile_code",
                                    session.getMobileCode()));
                            // now make api call for payout
                            submitPayoutRequest();
                            dialog.dismiss();
                        }
                        // else if mojo password is empty
                        else {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.enter_valid_password),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // if user has set password show the password layout
                if (session.hasPassword()) {
                    dialog.show();
                } else {
                    ((TextView) dialog.findViewById(R.id.dialogTitle))
                            .setText(context
                                    .getString(R.string.information));
                    mojoPasswordText.setText(context
                            .getString(R.string.want_payout));
                    passwordInput.setText("1");
                    passwordInput.setVisibility(View.GONE);
                    dialog.show();
                }
            } else {
                AlertHelper
                        .showMessage(
                                context,
                                context.getString(R.string.update_app_avail_service_msg),
                                true);
            }
        } else {
            AlertHelper.showMessage(context,
                    context.getString(R.string.sufficient_mojo_msg), false);
        }
    }

    // get the list of available countries
    private void loadCountries() {
        // Requests the payout list and passes the body and this controller to
        // ResponseParser.parseCountries. On status "1" the spinner entries are rebuilt from
        // countryMap's keys in insertion order. Status "2" shows session expiry, and any other
        // status shows the message stored in the session. No progress bar is shown for this
        // request.
        final UserSession session = new UserSession(context);
        ArrayList<NameValuePair> requestParams = new ArrayList<>();
        requestParams.add(new BasicNameValuePair("userId", session.getUserId()));
        requestParams.add(new BasicNameValuePair("token", session.getToken()));
        requestParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl()
                + session.getPayoutListPath();
        apiClient.postForm(context, url, requestParams,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        if (context != null) {
                            // check if response is null
                            if (response != null) {
                                // parse the response
                                ResponseParser parser = new ResponseParser();
                                parser.parseCountries(context, response,
                                        PayoutController.this);
                                // if status is 2 show session expired dialog
                                if (parser.status.equals("2")) {
                                    AlertHelper.showSessionExpired(context);
                                }
                                // else if response status code is 1 i.e success
                                // store the details in interested places
                                else if (parser.status.equals("1")) {
                                    // Emptied in place so countryAdapter, which wraps this list,
                                    // shows the new names after notifyDataSetChanged.
                                    countryNames.removeAll(countryNames);
                                    // get country names
                                    Set<String> countryNamesSet = countryMap
                                            .keySet();
                                    countryNames.addAll(countryNamesSet);
                                    // notify adapter to load spinner items
                                    countryAdapter.notifyDataSetChanged();
                                }
                                // show alert message
                                else {
                                    AlertHelper.showMessage(context,
                                            session.getMessage(), false);
                                }
                            }
                            // response is null so show alert message about no
                            // internet connection
                            else {
                                AlertHelper.showNoInternet(context);
                            }
                        }
                    }
                });
    }


    // submit payout request
    private void submitPayoutRequest() {
        // Posts whatever requestParams holds to the payout path, so the caller must fill it first.
        // ResponseParser.parsePayoutResult reads the body, and the text shown afterwards comes
        // from session.getMessage(). Status "2" shows session expiry. Status "3" shows the message
        // and resets the verification state by type: "1" clears the account name, "2" clears the
        // Digits session. Every other status shows an HTML dialog that its OK button closes.
        if (context != null) {
            ((MainFragmentActivity) context).showProgress();
        }
        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl() + session.getPayoutPath();
        apiClient.postForm(context, url, requestParams,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        if (context != null) {
                            if (response == null) {
                                try {
                                    AlertHelper.showNoInternet(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ResponseParser responseParser = new ResponseParser();
                                responseParser.parsePayoutResult(response, context);

                                if (responseParser.status.equals("2")) {
                                    AlertHelper.showSessionExpired(context);
                                } else if (responseParser.status.equals("3")) {
                                    AlertHelper.showMessage(context, session.getMessage(), true);
                                    if (session.getPayoutVerificationType().equals("1")) {
                                        authHelper.accountName = null;
                                    } else if (session.getPayoutVerificationType().equals("2")) {
                                        Digits.getSessionManager().clearActiveSession();
                                    }
                                } else {
                                    // showHtmlDialog returns a list whose first item is the dialog
                                    // and whose second item is its OK button. The button gets a
                                    // dismiss handler here.
                                    final ArrayList<Object> holderItems = AlertHelper
                                            .showHtmlDialog(context, session.getMessage());

                                    final Dialog dialog = (Dialog) holderItems.get(0);
                                    Button okButton = (Button) holderItems.get(1);
                                    okButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // dismiss the dialog
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                            // hide progress
                            ((MainFragmentActivity) context).hideProgress();

                        }
                    }
                });
    }

    // submit mrupee otp
    private void submitMrupeeOtp() {
        ((MainFragmentActivity) context).showProgress();
        // Code-stage submit for "mrupee" offers. The OTP row hides as soon as any body arrives. On
        // status "1" the payout mobile is set to otpMobile, but only when OK is pressed. OK always
        // resets otpSent, so the next OTP flow starts at the first stage.
        ApiClient apiClient = new ApiClient();

        String url = session.getBaseUrl() + session.getMrupeeOtpPath();
        apiClient.postForm(context, url, requestParams,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // A null response hides progress but leaves the OTP row and otpSent as
                        // they were, so the code can be entered again.
                        if (response == null) {
                            try {
                                AlertHelper.showNoInternet(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((MainFragmentActivity) context).hideProgress();
                        } else {
                            final ResponseParser parser = new ResponseParser();
                            parser.parsePayoutResult(response, context);
                            // The row hides before the status is read, so it stays hidden
                            // whichever branch runs.
                            otpRow.setVisibility(View.GONE);
                            if (parser.status.equals("2")) {
                                ((MainFragmentActivity) context).hideProgress();
                                AlertHelper.showSessionExpired(context);
                            } else if (parser.status.equals("3")) {
                                ((MainFragmentActivity) context).hideProgress();
                                AlertHelper.showMessage(context, session.getMessage(), true);
                                if (session.getPayoutVerificationType().equals("1")) {
                                    authHelper.accountName = null;
                                } else if (session.getPayoutVerificationType().equals("2")) {
                                    Digits.getSessionManager().clearActiveSession();
                                }
                            } else {
                                ((MainFragmentActivity) context).hideProgress();
                                final ArrayList<Object> holderItems = AlertHelper
                                        .showHtmlDialog(context, session.getMessage());
                                final Dialog dialog = (Dialog) holderItems.get(0);
                                Button okButton = (Button) holderItems.get(1);
                                okButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // if response status is one i.e success
                                        if (parser.status.equals("1")) {
                                            // save mojo mobile number
                                            session
                                                    .setPayoutMobile(otpMobile);
                                        }
                                        // reset otpSent variable
                                        otpSent = false;
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    // submit other payout gifts otp
    private void submitOtherPayoutOtp() {
        ((MainFragmentActivity) context).showProgress();
        // Same flow as submitMrupeeOtp, posted to the payout OTP path for the other offers that
        // reach the OTP form.
        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl() + session.getPayoutOtpPath();
        apiClient.postForm(context, url, requestParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // On a null response, progress is hidden only when context is set.
                if (response == null) {
                    if (context != null) {
                        AlertHelper.showNoInternet(context);
                        ((MainFragmentActivity) context).hideProgress();
                    }
                } else {
                    final ResponseParser parser = new ResponseParser();
                    parser.parsePayoutResult(response, context);
                    otpRow.setVisibility(View.GONE);
                    if (parser.status.equals("2")) {
                        ((MainFragmentActivity) context).hideProgress();
                        AlertHelper.showSessionExpired(context);
                    } else if (parser.status.equals("3")) {
                        ((MainFragmentActivity) context).hideProgress();
                        AlertHelper.showMessage(context, session.getMessage(), true);
                        if (session.getPayoutVerificationType().equals("1")) {
                            authHelper.accountName = null;
                        } else if (session.getPayoutVerificationType().equals("2")) {
                            Digits.getSessionManager().clearActiveSession();
                        }
                    } else { // success or fail
                        ((MainFragmentActivity) context).hideProgress();
                        final ArrayList<Object> holderItems = AlertHelper.showHtmlDialog(context, session.getMessage());
                        final Dialog dialog = (Dialog) holderItems.get(0);
                        Button okButton = (Button) holderItems.get(1);
                        okButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The payout mobile is saved only for status "1"; otpSent resets
                                // for any outcome.
                                if (parser.status.equals("1")) {
                                    session.setPayoutMobile(otpMobile);
                                }
                                otpSent = false;
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * First-stage request: posts the mobile number and password to the payout path. Status "1"
     * sets otpSent, so the OK button of the result dialog reopens showOtpDialog in its code stage.
     * Status "3" shows only the message and resets verification state, and "2" shows session
     * expiry. Progress hides after every response, including a null one.
     */
    private void verifyPayoutOtp(final OfferItem principalItem) {
        ((MainFragmentActivity) context).showProgress();
        ApiClient apiClient = new ApiClient();
        String url = session.getBaseUrl() + session.getPayoutPath();
        apiClient.postForm(context, url, requestParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    try {
                        AlertHelper.showNoInternet(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final ResponseParser parser = new ResponseParser();
                    parser.parsePayoutResult(response, context);
                    // The row hides even on success; the OK handler shows it again for the code.
                    otpRow.setVisibility(View.GONE);
                    if (parser.status.equals("2")) {
                        AlertHelper.showSessionExpired(context);
                    } else {
                        if (parser.status.equals("1")) {
                            otpSent = true;
                        } else if (parser.status.equals("3")) {
                            AlertHelper.showMessage(context, session
                                    .getMessage(), true);
                            if (session.getPayoutVerificationType().equals("1")) {
                                authHelper.accountName = null;
                            } else if (session.getPayoutVerificationType().equals("2")) {
                                Digits.getSessionManager().clearActiveSession();
                            }
                        }
                        // Status "3" already showed its message above, so the HTML dialog is
                        // skipped for it.
                        if (!parser.status.equals("3")) {
                            final ArrayList<Object> holderItems = AlertHelper
                                    .showHtmlDialog(context, session.getMessage());
                            final Dialog dialog = (Dialog) holderItems.get(0);
                            Button okButton = (Button) holderItems.get(1);
                            okButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // show otp dialog if otp is sent
                                    if (otpSent) {
                                        showOtpDialog(principalItem);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                ((MainFragmentActivity) context).hideProgress();
            }
        });
    }

    // structure to hold operator details
    class Operator {
        /**
         * Operator entry from the server. Its fields default to "", which the "Select Any"
         * placeholder keeps.
         */
        String id = "";
        String name = "";
        String countryId = "";
        String checkMobileAccepted = "";
    }

    // structure to hold operator value details like operator value,id currency
    class RechargeValue {
        /**
         * One recharge value. operatorValue is both the spinner text and the submitted amount, and
         * operatorCurrency is the submitted currency code.
         */
        String operatorId = "";
        String checkMobileAccepted = "";
        String operatorCurrency = "";
        String operatorValue = "";
    }

    /**
     * Shows operator names. The closed spinner uses custom_spinner and the dropdown uses the
     * platform dropdown item, both with 7 px padding. It holds the same list object as the
     * controller's operators field.
     */
    class OperatorSpinnerAdapter extends BaseAdapter {
        // stores list of operators
        private ArrayList<Operator> operators;

        // operator spinner adapter constructor
        public OperatorSpinnerAdapter(ArrayList<Operator> operators) {
            this.operators = operators;
        }

        @Override
        public int getCount() {
            return operators.size();
        }

        @Override
        public Object getItem(int position) {
            return getOperator(position);
        }

        public Operator getOperator(int position) {
            return operators.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All ids are 0; the code here works with positions, not ids.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Dropdown rows are inflated anew on each call instead of reusing convertView.
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            View view = inflater.inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);

            Operator op = getOperator(position);
            TextView textView = (TextView) view
                    .findViewById(android.R.id.text1);
            textView.setPadding(7, 7, 7, 7);
            textView.setText(op.name);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.custom_spinner, null);

                Operator op = getOperator(position);
                TextView textView = (TextView) convertView
                        .findViewById(R.id.text1);
                textView.setPadding(7, 7, 7, 7);
                textView.setText(op.name);
            }
            return convertView;
        }
    }

    /**
     * Shows each value's operatorValue with the same layouts and padding as the operator adapter,
     * over the controller's rechargeValues list.
     */
    class ValueSpinnerAdapter extends BaseAdapter {
        // stores list of recharge values
        private ArrayList<RechargeValue> rechargeValues;

        // value spinner adapter constructor
        public ValueSpinnerAdapter(ArrayList<RechargeValue> rechargeValues) {
            this.rechargeValues = rechargeValues;
        }

        @Override
        public int getCount() {
            return rechargeValues.size();
        }

        @Override
        public Object getItem(int position) {
            return getValue(position);
        }

        public RechargeValue getValue(int position) {
            return rechargeValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            View view = inflater.inflate(
                    android.R.layout.simple_spinner_dropdown_item, null);

            RechargeValue value = getValue(position);
            TextView textView = (TextView) view
                    .findViewById(android.R.id.text1);
            textView.setPadding(7, 7, 7, 7);
            textView.setText(value.operatorValue);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                view = inflater.inflate(R.layout.custom_spinner,
                        null);

                RechargeValue value = getValue(position);
                TextView textView = (TextView) view
                        .findViewById(R.id.text1);
                textView.setPadding(7, 7, 7, 7);
                textView.setText(value.operatorValue);
            }
            return view;
        }
    }

    /**
     * Switches tabs: it disables the chosen tab, enables the other, swaps which container is
     * visible and runs that tab's filter for the current country.
     */
    OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.giftcardTV) {
                giftcardTab.setEnabled(false);
                productsTab.setEnabled(true);
                giftcardContainer.setVisibility(View.VISIBLE);
                productContainer.setVisibility(View.GONE);
                filterGiftCardsByCountry();

            } else if (v.getId() == R.id.productsTV) {
                giftcardTab.setEnabled(true);
                productsTab.setEnabled(false);
                giftcardContainer.setVisibility(View.GONE);
                productContainer.setVisibility(View.VISIBLE);
                filterProductsByCountry();
            }
        }
    };

    /**
     * Spinner selection also fires when entries first load, and firstSelection lets that one
     * through without a login. Later picks by a user who is not logged in and not in the payment
     * flow reset the spinner to position 0 and open the login prompt. Otherwise the active tab's
     * list is filtered, and only the products tab stores selectedCountry.
     */
    OnItemSelectedListener countrySelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (session.isLoggedIn() || MainFragmentActivity.isPaymentFlow || firstSelection) {
                firstSelection = false;
                if (!giftcardTab.isEnabled()) {
                    filterGiftCardsByCountry();
                } else if (!productsTab.isEnabled()) {
                    selectedCountry = countrySpinner.getSelectedItem()
                            .toString();
                    filterProductsByCountry();
                }
            } else { // prompt login if the user is not logged in
                countrySpinner.setSelection(0);
                loginPrompt.tryPrompt(true);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

}
