/*
 * Reads incoming SMS PDUs from the broadcast, keeps those whose sender address has PRWHLS as its
 * second dash-separated part, and joins them into one string. When the last PDU matches, it takes
 * a verification code from the text after the first colon. The code is saved to shared preferences
 * with an otp-received flag, and then a local broadcast tells listeners inside this app.
 */
package com.talsatix.prowheels.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;

public class SMSReceiver extends BroadcastReceiver {
    private String TAG = SMSReceiver.class.getSimpleName();
    SharedPreferences sharedPreferences;

    public void onReceive(Context context, Intent intent) {
// Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        // Collects "SMS from <address> : <body>" for each matching PDU, so the first colon always
        // follows the sender address.
        String str = "";

        if (bundle != null) {

            // The "pdus" extra holds one raw byte array per message part.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj == null) {
                return;
            }

            SmsMessage[] msgs = new SmsMessage[pdusObj.length];

            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                // PDUs that cannot be parsed, or that have no sender or body, are skipped without
                // ending the loop.
                if (msgs[i] == null || msgs[i].getOriginatingAddress() == null
                        || msgs[i].getMessageBody() == null) {
                    continue;
                }
                String no = msgs[i].getOriginatingAddress().toString();
                Utility.Log(TAG, "msgs[i]===" + no);

                if (msgs[i].getOriginatingAddress().toString().contains("PRWHLS")) {
                    // For an address such as "AD-PRWHLS", the split gives ["AD", "PRWHLS"]. Index
                    // 1 must equal PRWHLS ignoring case, so a looser match by contains alone is
                    // not enough.
                    String[] no1 = no.split("-");
                    if (no1.length < 2) {
                        continue;
                    }
                    Utility.Log(TAG, "no1[][i]===" + no1[1]);
                    if (no1[1].equalsIgnoreCase("PRWHLS")) {
                        String messageFrom = "SMS from " + msgs[i].getOriginatingAddress() +" : ";
                        String messageBody = msgs[i].getMessageBody().toString();
                        // Accumulates across all PDUs of the message
                        str = str + messageFrom + messageBody;
                        // Parsing runs only when the current index is the last PDU. If the final
                        // PDU does not match, nothing is stored.
                        if (i < msgs.length - 1) {
                            continue; // the code is read once, from the whole message
                        }
                        Utility.Log(TAG, "str===" + str);
                        // Example: "SMS from AD-PRWHLS : 123456 is your code" splits into ["SMS
                        // from AD-PRWHLS ", " 123456 is your code"], so code[1] is the body up to
                        // its own first colon.
                        String[] code = str.split(":");
                        if (code.length < 2) {
                            continue;
                        }
                        Utility.Log(TAG, "code" + code[0] + " " + code[1]);
                        if (!code[1].toString().trim().equals("")) {
                            // code[1] starts with the space from " : ", so the first 7 characters
                            // are " 123456", which the trim below turns into "123456". Math.min
                            // prevents an exception on shorter text.
                            String verifycode = code[1].substring(0, Math.min(7, code[1].length()));
                            sharedPreferences = context.getSharedPreferences(context.getString(R.string.sPreference), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            Utility.Log(TAG, "verifycode[0]" + verifycode);
                            editor.putString(context.getString(R.string.s_otpreceived), "1");
                            editor.putString(context.getString(R.string.s_otpno), verifycode.trim());
                            // commit writes synchronously, so the stored code is in place before
                            // listeners react to the broadcast.
                            editor.commit();
                            Intent intent1 = new Intent();
                            intent1.setAction(context.getString(R.string.otpsmsreceiver));
                            // Limits the intent to this package, and LocalBroadcastManager
                            // delivers it only within this process.
                            intent1.setPackage(context.getPackageName());
                            intent1.putExtra(context.getString(R.string.otpsmsreceiverIntent), "1");
                            // The application context is used to look up the process-wide
                            // LocalBroadcastManager instance, rather than the short-lived receiver
                            // context.
                            Context context1 = context.getApplicationContext();
                            LocalBroadcastManager.getInstance(context1).sendBroadcast(intent1);

                        }
                    }
                }

            }
        }
    }
}
