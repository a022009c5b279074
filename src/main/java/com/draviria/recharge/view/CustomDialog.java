package com.draviria.recharge.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviria.recharge.R;

/**
 * Dialog with a title row above a vertical content_frame. A size above 0 is the fraction of the
 * screen height the dialog takes; otherwise it wraps its content.
 */
public class CustomDialog extends Dialog {
    /**
     * Read when each dialog is built, so a change affects only dialogs created afterwards.
     */
    public static float dimAmount = 0.6f;
    private TextView titleView;
    private LinearLayout contentFrame;

    public CustomDialog(Context context, float size, int bgColorRes, boolean cancelOnTouchOutside) {
        super(context);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.dialogTitle);
        contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        getWindow().setBackgroundDrawableResource(bgColorRes);
        setCanceledOnTouchOutside(cancelOnTouchOutside);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is always 90% of the screen; for example, 1080 px gives 972 px. A size of 0.5
        // on a 1920 px tall screen gives 960 px.
        params.width = (int) (metrics.widthPixels * 0.9f);
        params.height = size > 0 ? (int) (metrics.heightPixels * size) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = dimAmount;
        getWindow().setAttributes(params);
        // Without FLAG_DIM_BEHIND, the dimAmount set above has no visible effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Drops the title row, for dialogs whose content brings its own heading.
     */
    public void applyStyle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Stretches the added content over the whole frame, for dialogs of a fixed height.
     */
    public void configureLayout() {
        // Height 0 with weight 1 splits the frame's height equally between the children. Only
        // children already added when this runs are affected.
        for (int i = 0; i < contentFrame.getChildCount(); i++) {
            contentFrame.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is parsed as HTML, so markup such as bold tags is rendered. A null title shows
        // as empty.
        titleView.setText(Html.fromHtml(title == null ? "" : title.toString()));
    }
}
