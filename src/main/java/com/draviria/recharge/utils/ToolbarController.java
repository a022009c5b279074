/*
 * Wires the main activity's toolbar views and switches them between normal, edit and
 * back-navigation layouts. create must run after the activity's layout is set, since initViews
 * looks up every view by id. One shared click listener covers every view except the edit icon,
 * whose handler the host supplies through setEditClickListener. titleLayout is static, so the last
 * controller created owns it.
 */
package com.draviria.recharge.utils;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.PayoutController;
import com.draviria.recharge.R;
import com.draviria.recharge.ReferralFragment;

public class ToolbarController {
    private MainFragmentActivity activity;
    private ImageView menuIcon;
    private TableRow walletRow;
    private TableRow dataRow;
    private TableRow referralRow;
    private ImageView subMenuIcon;
    private ImageView editIcon;
    private ImageView backIcon;
    public static RelativeLayout titleLayout;

    public static ToolbarController create(MainFragmentActivity activity) {
        ToolbarController tb = new ToolbarController();
        tb.activity = activity;
        tb.initViews();
        return tb;
    }

    private void initViews() {
        titleLayout=(RelativeLayout)activity.findViewById(R.id.llTitle);
        menuIcon = (ImageView) activity.findViewById(R.id.menuIV);
        walletRow = (TableRow) activity.findViewById(R.id.walletTR);
        dataRow = (TableRow) activity.findViewById(R.id.dataTR);
        referralRow = (TableRow) activity.findViewById(R.id.referralTR);
        subMenuIcon = (ImageView) activity.findViewById(R.id.subMenuIV);
        editIcon = (ImageView) activity.findViewById(R.id.editIV);
        backIcon = (ImageView) activity.findViewById(R.id.backIV);

        // One listener dispatches on the identity of the clicked view. editIcon has no branch
        // because it isn't registered here.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == menuIcon) {
                    activity.navigationDrawer.toggleDrawer();
                } else if (view == walletRow) {
                    // The payout controller is created lazily on the activity and reused by later
                    // clicks.
                    if (activity.rechargeHelper == null) {
                        activity.rechargeHelper = new PayoutController();
                    }
                    // With the minimum balance, the wallet row opens the recharge dialog;
                    // otherwise it opens the wallet dialog with false.
                    if (activity.hasMinimumBalance()) {
                        activity.rechargeHelper.showRechargeDialog(activity, null);
                    } else {
                        activity.rechargeHelper.showWalletDialog(activity, false);
                    }
                } else if (view == dataRow) {
                    if (activity.rechargeHelper == null) {
                        activity.rechargeHelper = new PayoutController();
                    }
                    // The data row mirrors the wallet row: a full data balance shows the data
                    // plans, otherwise the wallet dialog opens with true.
                    if (activity.isDataBalanceFull()) {
                        activity.rechargeHelper.showDataPlans(activity);
                    } else {
                        activity.rechargeHelper.showWalletDialog(activity, true);
                    }
                } else if (view == referralRow) {
                    activity.openFragment(new ReferralFragment(), true);
                } else if (view == subMenuIcon) {
                    showPopupMenu(view);
                } else if (view == backIcon) {
                    activity.onBackPressed();
                }
            }
        };

        menuIcon.setOnClickListener(lis);
        walletRow.setOnClickListener(lis);
        dataRow.setOnClickListener(lis);
        referralRow.setOnClickListener(lis);
        subMenuIcon.setOnClickListener(lis);
        backIcon.setOnClickListener(lis);

        // The toolbar starts in menu mode, and showBackButton and showMenuButton swap the two
        // icons.
        backIcon.setVisibility(View.GONE);
    }

    /**
     * Edit mode hides the three balance rows and shows both the edit and overflow icons. showAll
     * restores the rows but hides the edit icon. hideAll leaves the menu and back icons as they
     * were.
     */
    public void showEditMode() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);

        editIcon.setVisibility(View.VISIBLE);
        subMenuIcon.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);

        subMenuIcon.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);
    }

    public void showAll() {
        walletRow.setVisibility(View.VISIBLE);
        dataRow.setVisibility(View.VISIBLE);
        referralRow.setVisibility(View.VISIBLE);

        subMenuIcon.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.GONE);
    }

    public void setEditClickListener(View.OnClickListener lis) {
        // This replaces any earlier edit handler, since a view holds only one click listener.
        editIcon.setOnClickListener(lis);
    }

    public void showBackButton() {
        backIcon.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
    }

    public void showMenuButton() {
        backIcon.setVisibility(View.GONE);
        menuIcon.setVisibility(View.VISIBLE);
    }

    private void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(activity, view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The activity's return value tells the popup whether the item was handled.
                return activity.handleMenuItem(menuItem);
            }
        });
        menu.show();
    }
}
