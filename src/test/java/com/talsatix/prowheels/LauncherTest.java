/*
 * Checks that the manifest's launcher intent resolves to LoginActivity and that this screen shows
 * the mobile field and the login button. It then builds every activity the package declares.
 */
package com.talsatix.prowheels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.talsatix.prowheels.actvities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts from its manifest: the launcher screen, and every declared screen opens. */
public class LauncherTest extends AppDriver {

    @Test
    public void launcherIsTheSignInScreenAndEveryActivityOpens() throws Exception {
        PackageManager pm = context().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), pm.resolveActivity(main, 0).activityInfo.name);
        Activity login = open(LoginActivity.class, main);
        assertNotNull(login.findViewById(R.id.edtmobile));
        assertNotNull(login.findViewById(R.id.btnlogin));

        // Each activity gets the same intent with carType, serviceId and totalAmt extras, set to
        // empty or "0", for screens that read them. Idling after each one runs its posted work
        // before the next activity is built.
        for (ActivityInfo info : pm.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Intent intent = new Intent().putExtra("carType", "").putExtra("serviceId", "").putExtra("totalAmt", "0");
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            assertNotNull(info.name, activity.getWindow().getDecorView());
            idle();
        }
    }
}
