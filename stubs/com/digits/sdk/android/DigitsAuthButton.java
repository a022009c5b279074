// Stand-in for the Digits sign-in button: asks for the phone number and answers the callback with a session for it.
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

public class DigitsAuthButton extends Button {
    private AuthCallback callback;

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the Digits button, which confirms the number with a code sent by text message, this
     * stub treats the typed number as verified at once.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (Digits.activeSession != null) {
            callback.success(Digits.activeSession, Digits.activeSession.phoneNumber);
            return true;
        }
        final EditText number = new EditText(getContext());
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(getContext()).setTitle("Phone number").setView(number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = number.getText().toString().trim();
                        if (phone.length() == 0) {
                            callback.failure(new DigitsException("No phone number entered"));
                        } else {
                            Digits.activeSession = new DigitsSession(phone);
                            callback.success(Digits.activeSession, phone);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
