package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.takenmatellc.takenmate.R;

/**
 * Shown after a phone sign-in of a user who is not verified yet. Continue goes on as the login
 * screen routes a signed-in user: phone verification, email confirmation, or the profile.
 */
public class ConfirmRegVouchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_reg_vouch);
        setTitle("");
        findViewById(R.id.btnConfirmRegVouch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        User user = AppPrefs.getUser();
        Intent intent = new Intent(this, MainActivity.class);
        if (user.isOtpVerificationPending() || user.isPhoneMissing()) {
            intent.putExtra("launchFragment", MobileVerifyFragment.class.getName());
            intent.putExtra(AppConstants.bundleKey, new Bundle());
        } else if (user.isEmailUnverified()) {
            intent.putExtra("launchFragment", EmailConfirmFragment.class.getName());
            intent.putExtra(AppConstants.bundleKey, new Bundle());
        }
        startActivity(intent);
        finish();
    }
}
