/*
 * Feeds hand-built SMS-DELIVER PDUs to the app through the platform's SMS_RECEIVED broadcast and
 * checks what the app's receiver does with them. The tests cover which senders are accepted, what
 * goes into shared preferences, when the app's local announcement is sent and how the two OTP
 * screens fill their field. receiveSms packs the text with pack7 and then idles the main looper,
 * so each assertion sees the finished result. The announced counter is bumped only by the local
 * receiver that the third test registers.
 */
package com.talsatix.prowheels.receivers;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.LoginActivity;
import com.talsatix.prowheels.actvities.SignupActivity;
import com.talsatix.prowheels.actvities.SignupNextActivity;
import com.talsatix.prowheels.actvities.VerifyBookOTP;
import com.talsatix.prowheels.actvities.VerifyOTPActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Job 4: the OTP SMS, delivered as the phone does, fills and verifies the OTP screen. */
public class SMSReceiverTest extends AppDriver {

    /**
     * Counts local announcements in onlyPrwhlsSendersOtpIsStoredAndAnnounced; JUnit makes a new
     * instance for each test, so it starts at 0 every time.
     */
    int announced;

    @Test
    public void otpSmsFillsTheOtpScreenAndVerifies() {
        String mobile = newMobile();
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.txtlink);
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.edtmobile, mobile);
        tap(signup, R.id.btnsendsms);
        VerifyOTPActivity verify = next(signup, VerifyOTPActivity.class);

        receiveSms("AD-PRWHLS", otpSentTo(mobile) + " is your ProWheels OTP");

        // The field must hold only the code and not the whole message text.
        assertEquals(otpSentTo(mobile), ((TextView) verify.findViewById(R.id.edtotp)).getText().toString());
        next(verify, SignupNextActivity.class);
    }

    @Test
    public void theBookingOtpScreenHearsTheAppsOwnSmsAnnouncementOnly() {
        VerifyBookOTP verify = open(VerifyBookOTP.class);
        // A system-wide broadcast of the same action must leave the field empty: the screen only
        // reacts to the app's local announcement that follows a real SMS.
        context().sendBroadcast(new Intent(context().getString(R.string.otpsmsreceiver)));
        idle();
        assertEquals("", ((TextView) verify.findViewById(R.id.edtotp)).getText().toString());

        receiveSms("AD-PRWHLS", "482913 is your ProWheels OTP");
        assertEquals("482913", ((TextView) verify.findViewById(R.id.edtotp)).getText().toString());
    }

    @Test
    public void onlyPrwhlsSendersOtpIsStoredAndAnnounced() {
        String otpNo = context().getString(R.string.s_otpno);
        String announce = context().getString(R.string.otpsmsreceiver);
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced++;
            }
        }, new IntentFilter(announce));

        // Rejected senders: one with PRWHLS before the dash and one without it at all; nothing may
        // be stored or announced.
        receiveSms("PRWHLS-AD", "111111 is your ProWheels OTP");
        receiveSms("VM-BANKIN", "222222 is your OTP");
        assertEquals(null, prefs().getString(otpNo, null));
        assertEquals(0, announced);

        receiveSms("XY-PRWHLS", "654321 is your ProWheels OTP");
        assertEquals("654321", prefs().getString(otpNo, null));
        // Storing a code also sets this flag to "1".
        assertEquals("1", prefs().getString(context().getString(R.string.s_otpreceived), null));
        assertEquals(1, announced);
    }


    /** An incoming SMS as the telephony stack broadcasts it: one GSM 03.40 SMS-DELIVER PDU. */
    private static void receiveSms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no SMSC address
        pdu.write(0x04);                          // SMS-DELIVER, no more messages
        // Rounds the sender's bits up to whole semi-octets: "AD-PRWHLS" is 9 × 7 = 63 bits, and
        // (63 + 3) / 4 gives 16, which matches the 8 bytes that pack7 returns.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0);                          // alphanumeric address
        pdu.writeBytes(pack7(sender));
        pdu.write(0x00);                          // PID
        pdu.write(0x00);                          // DCS: GSM 7-bit default alphabet
        pdu.writeBytes(new byte[] {0x52, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00}); // 25-12-17 12:34:56
        pdu.write(text.length());                 // UDL in septets
        pdu.writeBytes(pack7(text));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The extras hold one PDU, and the format "3gpp" makes the platform parse it as a GSM
        // message.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        context().sendBroadcast(sms);
        // Runs the queued main-looper work so the receiver and its local announcement finish
        // before the caller asserts.
        idle();
    }

    /** Packs text in the GSM default alphabet (same codes as ASCII for letters, digits, space, '-'). */
    private static byte[] pack7(String s) {
        // Gives ceil(7n / 8) bytes, for example 8 bytes for 9 characters.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            // Puts the septet's low bits at its bit offset; the compound assignment narrows to a
            // byte, so bits past this byte are lost here.
            out[bit / 8] |= s.charAt(i) << (bit % 8);
            // A septet starting at offset 2 or more crosses a byte edge. For example, i = 1 starts
            // at bit 7, so 1 bit goes into byte 0 and the other 6 bits, shifted right by 1, go
            // into byte 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= s.charAt(i) >> (8 - bit % 8);
            }
        }
        return out;
    }
}
