/*
 * Application subclass that enables MultiDex, keeps a static handle to itself, and owns one
 * app-wide progress dialog that screens open and close through it.
 */
package com.talsatix.prowheels;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.multidex.MultiDex;

/*
*Basic Application Class
 */

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /*** Object for application singleton class*/
    private static AppController O_mInstance;
    ProgressDialog O_dialogBox;

    /*** Installs MultiDex support before the application starts.*/
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate runs, so classes from secondary dex
        // files can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment has run.
        O_mInstance = this;
    }

    /*** Method used for accessing application singleton object.*/
    public static synchronized AppController getInstance() {
        return O_mInstance;
    }

    /**
     * Replaces any dialog reference already held; the context must be an Activity because it is
     * cast to one before showing.
     */
    public void initializeProgressDialog(Context context, String sMessage) {
        O_dialogBox = new ProgressDialog(context, R.style.StyledDialog);
        O_dialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        O_dialogBox.setMessage(sMessage);
        O_dialogBox.setCanceledOnTouchOutside(false);
        if (O_dialogBox != null && !O_dialogBox.isShowing() && !((Activity) context).isFinishing()) {
            O_dialogBox.show();
        }
    }

    public void closeProgressDialog(Context context) {
        // Dismisses only while the dialog is visible and the activity is not finishing; otherwise
        // the reference is kept.
        if (O_dialogBox != null && O_dialogBox.isShowing() && !((Activity) context).isFinishing()) {
            O_dialogBox.dismiss();
            O_dialogBox = null;
        }
    }
}
