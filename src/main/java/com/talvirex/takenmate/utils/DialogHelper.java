/*
 * Builds and shows two full-width, non-cancelable custom dialogs, one for PIN entry and one for a
 * plain message, and returns the already-shown Dialog. With hideResendBtn false, each dialog shows
 * an underlined resend link and hides its OK button. In the PIN dialog that link also hides the
 * PIN field and description. A click on the link goes to the listener. Otherwise the PIN dialog's
 * OK checks for at least six characters before passing the value to the listener. The close area
 * only dismisses.
 */
package com.talvirex.takenmate.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talvirex.takenmate.menu.DialogActionListener;
import com.talvirex.takenmate.menu.DialogDismissListener;
import com.talvirex.takenmate.widget.Pinview;
import com.takenmatellc.takenmate.R;

public class DialogHelper {


    /**
     * type chooses the second text line: "set_password" gives the create text, "confirm_password"
     * the confirm text, and anything else, null included, the enter text. context is cast to
     * Activity when the link is shown or a PIN is accepted.
     */
    public static Dialog showPinDialog(final Context context, String msg, final String type, boolean hideResendBtn, boolean isLogin, final DialogActionListener listener) {
        String desc = context.getResources().getString(R.string.lbl_enter_password);
        if (type != null && type.equals("set_password")) {
            desc = context.getResources().getString(R.string.create_passcode);
        }
        if (type != null && type.equals("confirm_password")) {
            desc = context.getResources().getString(R.string.confirm_passcode);
        }


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_verify_pin);
        int fullWidth = LayoutParams.MATCH_PARENT;
        int fullHeight = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(fullWidth, fullHeight);
        // Back presses and outside taps do not close it; only layClose or the caller's own dismiss
        // do.
        dialog.setCancelable(false);


        View layClose = (View) dialog.findViewById(R.id.layClose);
        final TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        final Pinview comment = (Pinview) dialog.findViewById(R.id.pinview1);
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg1);
        TextView txtMsg2 = (TextView) dialog.findViewById(R.id.txtMsg2);

        if (msg != null) {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msg);
        }

        txtMsg2.setVisibility(View.VISIBLE);
        txtMsg2.setText(desc);


        // This undoes the description shown just above: in resend mode the PIN field, description
        // and OK are hidden.
        if (!hideResendBtn) {
            TextView txtResendLink = (TextView) dialog.findViewById(R.id.txtResendLink);
            txtResendLink.setPaintFlags(txtResendLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtResendLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The link click goes through onDialogShown, and the dialog stays open for the
                    // listener to handle.
                    listener.onDialogShown(dialog);
                }
            });
            txtResendLink.setVisibility(View.VISIBLE);
            DialogUtils.hideKeyboard((Activity) context);
            comment.setVisibility(View.GONE);
            txtMsg2.setVisibility(View.GONE);
            txtOk.setVisibility(View.GONE);
        }
        // The OK handler is attached only while the PIN field is visible. That depends on the
        // branch above and on the layout's initial state.
        if (comment.getVisibility() == View.VISIBLE) {

            txtOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The trimmed length is checked: "12345" shows the toast and keeps the dialog
                    // open, while "123456" passes. No upper limit is applied here.
                    if (comment.getValue().toString().trim().length() < 6) {
                        DialogUtils.showToast(context, context.getResources().getString(R.string.alert_enter_6_digit_password));
                    } else {
                        DialogUtils.hideKeyboard((Activity) context);
                        if (comment != null) {
                            final InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                        }

                        // The dialog is not dismissed here. The PIN is cleared after the callback,
                        // so the same dialog can take a fresh entry if the listener keeps it open.
                        listener.onDialogConfirmed(dialog, comment.getValue().toString().trim(), type);

                        comment.clearValue();

                    }
                }
            });

        }


        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();




        return dialog;

    }

    /**
     * Built the same way as the PIN dialog, but with no input. Here the listener is called only
     * from the resend link, while OK and close just dismiss.
     */
    public static Dialog showMessageDialog(final Context context, String msg, boolean hideResendBtn, final DialogDismissListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_message_dialog);
        int fullWidth = LayoutParams.MATCH_PARENT;
        int fullHeight = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(fullWidth, fullHeight);
        dialog.setCancelable(false);


        View layClose = (View) dialog.findViewById(R.id.layClose);
        final TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg1);

        if (msg != null) {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(msg);
        }


        if (!hideResendBtn) {
            TextView txtResendLink = (TextView) dialog.findViewById(R.id.txtResendLink);
            txtResendLink.setPaintFlags(txtResendLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtResendLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onDialogDismissed(dialog);
                }
            });
            txtResendLink.setVisibility(View.VISIBLE);
            DialogUtils.hideKeyboard((Activity) context);
            // In this mode OK is hidden, so only the link or the close area end the dialog.
            txtOk.setVisibility(View.GONE);
        }


        txtOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();


        return dialog;

    }


}
