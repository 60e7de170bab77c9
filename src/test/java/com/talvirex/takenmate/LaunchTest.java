package com.talvirex.takenmate;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talvirex.takenmate.fragments.LoginFragment;
import com.talvirex.takenmate.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher intent opens LoginActivity, which fetches the reference data and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

    @Test
    public void launcherOpensTheLoginScreenWithItsButtons() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity activity = startLogin(null);
        waitUntil("the reference data", () -> AppPrefs.getBoolean2("shared_get_refrence_data"));
        assertEquals(LoginFragment.class.getName(), activity.getCurrentFragmentName());
        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Facebook") && texts.contains("Mobile") && texts.contains("Email"));
    }
}
