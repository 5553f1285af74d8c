/*
 * Shows one modal message dialog built from the errordisplaydialog layout, and can send the user
 * to HomeActivity when OK is pressed. The dialog field holds the one current dialog: each
 * showCustomMessage call closes any visible dialog before building a new one, and dismissMessage
 * closes it from outside. Every show and dismiss step first checks that the owning Activity is not
 * finishing, so the constructor's context must be an Activity or the casts throw.
 */
package com.talsatix.prowheels.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.HomeActivity;

public class CustomMessageHelper {
    Context context;
    /**
     * The dialog currently owned by this helper, replaced on each showCustomMessage call so that
     * at most one is visible through it.
     */
    Dialog lDialogresume;

    public CustomMessageHelper(Context mcontext) {
        this.context = mcontext;
        lDialogresume = new Dialog(context);
    }

    public void showCustomMessage(final Activity activity,String title,String msg,final Boolean bFlag){

        // Closing the previous dialog first stops two messages from stacking, because the field is
        // about to be overwritten and the old dialog could no longer be dismissed through it.
        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
            lDialogresume.dismiss();
        }
        lDialogresume = new Dialog(context);
        lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches and the back key are both ignored, so the OK button is the only way to
        // close the dialog and run its action.
        lDialogresume.setCanceledOnTouchOutside(false);
        lDialogresume.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lDialogresume.setContentView(R.layout.errordisplaydialog);
        TextView txtTitle = (TextView) lDialogresume.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) lDialogresume.findViewById(R.id.dialog_message);
        txtTitle.setText("ProWheels");
        txtMessage.setText(msg);
        Button ok = (Button) lDialogresume.findViewById(R.id.ok);
        ok.setText("OK");

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // bFlag must not be null, because it is unboxed here. When true, the dialog is
                // closed and HomeActivity is started; when false, the dialog is only closed.
                if(bFlag)
                {
                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                        lDialogresume.dismiss();
                    }
                    Intent home = new Intent(context, HomeActivity.class);
                    context.startActivity(home);
                }else {
                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                        lDialogresume.dismiss();
                    }
                }

            }
        });
        // If the Activity is already finishing, the dialog is built but never shown.
        if (!((Activity) context).isFinishing()) {
            lDialogresume.show();
        }
    }
    public void dismissMessage(Activity activity)
    {
        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
            lDialogresume.dismiss();
        }
    }

}
