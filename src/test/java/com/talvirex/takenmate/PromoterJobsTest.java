package com.talvirex.takenmate;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.takenmate.campaign.CampaignFragment;
import com.talvirex.takenmate.fragments.PromoterListFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.promoter.PromoterActivity;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.promoter.PromoterSuccessFragment;
import com.talvirex.takenmate.promoter.RegisterPromoterActivity;
import com.takenmatellc.takenmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Becoming a promoter, a promo code, the promoter hub (rankings, charity,
 * download leaderboard), the campaign group and the promo-code holders, each reached the way the
 * app reaches it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PromoterJobsTest extends MenuSteps {

    private static <T extends Activity> T startFrom(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity the login screen's menu entry starts, for a signed-in user. */
    private <T extends Activity> T activityFromMenu(String user, int label, Class<T> type) throws Exception {
        LoginActivity login = startSignedIn(user);
        openMenu(login);
        choose(login.getString(label));
        return startFrom(started(login), type);
    }

    /** The menu entry's screen in MainActivity, as the login screen's menu opens it for a signed-in user. */
    private MainActivity fromMenu(String user, int label) throws Exception {
        MainActivity main = fromMenu(startSignedIn(user), RuntimeEnvironment.getApplication().getString(label));
        settle();
        return main;
    }

    /** The shown view (under the root) with exactly this text, or null. */
    private static View viewWithText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a shown list that holds this text. */
    private static View rowWith(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String stored(String field) {
        switch (field) {
            case "promoCode": return storedUser().getPromoCode();
            case "campaign": return storedUser().getCampaignId();
            default: throw new IllegalArgumentException(field);
        }
    }

    // ---- one test a job

    /** A user who is no promoter picks "Promoter", registers, and lands in the promoter hub. */
    @Test
    public void becomePromoter() throws Exception {
        PromoterActivity promoter = activityFromMenu("1003", R.string.promoter, PromoterActivity.class);

        tap(promoter.findViewById(R.id.btnRegister));
        waitFor("the promo code", () -> stored("promoCode") != null);
        String code = server.user("1003").get("promoCode").getAsString();
        assertEquals(code, stored("promoCode"));
        assertEquals(promoter.getString(R.string.msg_registered_promoter), ShadowToast.getTextOfLatestToast());
        Intent next = started(promoter);
        assertEquals(PromoterMainFragment.class.getName(), next.getStringExtra("launchFragment"));
    }

    /** "Enter promo code", a friend's code, then the success screen. */
    @Test
    public void enterPromoCode() throws Exception {
        RegisterPromoterActivity register = activityFromMenu("1003", R.string.register_promocode, RegisterPromoterActivity.class);

        ((TextView) register.findViewById(R.id.editTextCharity)).setText("jane100");
        tap(register.findViewById(R.id.btnSubmit));
        waitFor("the success screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals("1001", server.user("1003").get("referralAppFBId").getAsString());
        MainActivity main = startMain(started(register));
        assertTrue(screen(main) instanceof PromoterSuccessFragment);
        assertBarItemsDark(main);
    }

    /** "Promoter" opens the hub on its rankings: the code's downloads and the next level. */
    @Test
    public void promoterHubShowsRankings() throws Exception {
        MainActivity main = fromMenu("1001", R.string.promoter);
        assertTrue(screen(main) instanceof PromoterMainFragment);
        waitFor("the stats", () -> shownTexts(main).contains("1 downloads"));
        assertTrue(shownTexts(main).toString(), shownTexts(main).contains("4 more downloads to reach level 1"));
        assertTrue(shownTexts(main).contains("Your downloads count for your group."));
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[Rankings, Charity, Downloads]", names.toString());
    }

    /** "Charity tracker" lists the charities; switching one on saves it as the user's charity. */
    @Test
    public void chooseCharity() throws Exception {
        MainActivity main = fromMenu("1001", R.string.charity_tracker);
        waitFor("the charities", () -> rowWith(main, "Animal Rescue Network") != null);
        tap(rowWith(main, "Animal Rescue Network").findViewById(R.id.switchStatusCharity));
        waitFor("the save", () -> main.getString(R.string.success_msg_charity_updated).equals(ShadowToast.getTextOfLatestToast()));
        long until = System.currentTimeMillis() + 1500;
        waitFor("the list to settle", () -> System.currentTimeMillis() > until);
        assertTrue(((android.widget.CompoundButton) rowWith(main, "Animal Rescue Network").findViewById(R.id.switchStatusCharity)).isChecked());
        assertFalse(((android.widget.CompoundButton) rowWith(main, "Clean Water Fund").findViewById(R.id.switchStatusCharity)).isChecked());
        assertEquals("ch3", server.user("1001").getAsJsonArray("charity").get(0).getAsJsonObject().get("_id").getAsString());
        assertEquals(1, server.user("1001").getAsJsonArray("charity").size());
    }

    /** The Downloads tab ranks the promoters; a row opens that person's profile. */
    @Test
    public void leaderboardRowOpensProfile() throws Exception {
        MainActivity main = fromMenu("1004", R.string.promoter);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.dashboardviewpager)).setCurrentItem(2);
        waitFor("the leaderboard", () -> rowWith(main, "Maria Garcia") != null);
        View jane = rowWith(main, "Jane Doe");
        assertEquals("1", ((TextView) jane.findViewById(R.id.textViewDonations)).getText().toString());
        View image = jane.findViewById(R.id.imgUser).isShown() ? jane.findViewById(R.id.imgUser) : jane.findViewById(R.id.imageViewUser);
        tap(image);
        waitFor("the profile", () -> !PromoterMainFragment.class.getName().equals(main.getCurrentFragmentName()));
        waitFor("Jane's profile", () -> shownTexts(main).toString().contains("Jane"));
    }

    /** "Choose group" lists the campaigns; a tap saves the group on the server and the user. */
    @Test
    public void chooseCampaignGroup() throws Exception {
        MainActivity main = fromMenu("1004", R.string.campaign);
        assertTrue(screen(main) instanceof CampaignFragment);
        waitFor("the campaigns", () -> rowWith(main, "Spring Launch") != null);
        ListView list = main.findViewById(R.id.campaignList);
        View row = rowWith(main, "Spring Launch");
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitFor("the saved group", () -> "c1".equals(stored("campaign")));
        assertEquals("c1", server.user("1004").get("campaign").getAsString());
    }

    /** The promo code on one's legit card lists who used it; a row opens that profile. */
    @Test
    public void promoCodeHolders() throws Exception {
        startSignedIn("1001");
        MainActivity main = ProfileSteps.openProfile(null);
        waitFor("the promo code", () -> viewWithText(main.getWindow().getDecorView(), "JANE100") != null);
        View code = viewWithText(main.getWindow().getDecorView(), "JANE100");
        while (code.getId() != R.id.relPromocodeLay) {
            code = (View) code.getParent();
        }
        tap(code);
        assertTrue(screen(main) instanceof PromoterListFragment);
        waitFor("the holders", () -> rowWith(main, "John Smith") != null);
        tap(rowWith(main, "John Smith").findViewById(R.id.imgUser).isShown()
                ? rowWith(main, "John Smith").findViewById(R.id.imgUser)
                : rowWith(main, "John Smith").findViewById(R.id.imageViewUser));
        assertTrue(screen(main) instanceof ProfilePagerFragment);
        waitFor("John's profile", () -> shownTexts(main).contains("John Smith"));
    }

    // ---- the rules, branches and error paths these jobs rest on

    /** An empty code is refused on the spot; a code the server does not know shows its message. */
    @Test
    public void promoCodeRefusals() throws Exception {
        RegisterPromoterActivity register = activityFromMenu("1003", R.string.register_promocode, RegisterPromoterActivity.class);

        tap(register.findViewById(R.id.btnSubmit));
        assertEquals(register.getString(R.string.msg_enter_promocode), ShadowToast.getTextOfLatestToast());

        ((TextView) register.findViewById(R.id.editTextCharity)).setText("NOPE999");
        tap(register.findViewById(R.id.btnSubmit));
        waitFor("the refusal", () -> "This promo code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertFalse(server.user("1003").has("referralAppFBId"));
    }

    /** The one chosen charity cannot be switched off. */
    @Test
    public void chosenCharityStaysOn() throws Exception {
        MainActivity main = fromMenu("1001", R.string.charity_tracker);
        waitFor("the charities", () -> rowWith(main, "Clean Water Fund") != null);
        tap(rowWith(main, "Clean Water Fund").findViewById(R.id.switchStatusCharity));
        settle();
        assertEquals(main.getString(R.string.msg_charity_mandatory), ShadowToast.getTextOfLatestToast());
        assertTrue(((android.widget.CompoundButton) rowWith(main, "Clean Water Fund").findViewById(R.id.switchStatusCharity)).isChecked());
        assertEquals("ch1", server.user("1001").getAsJsonArray("charity").get(0).getAsJsonObject().get("_id").getAsString());
    }

    /** Typing a campaign into the leaderboard's field and picking it ranks that campaign alone. */
    @Test
    public void leaderboardByCampaign() throws Exception {
        MainActivity main = fromMenu("1004", R.string.promoter);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.dashboardviewpager)).setCurrentItem(2);
        waitFor("the leaderboard", () -> rowWith(main, "Maria Garcia") != null && rowWith(main, "Jane Doe") != null);
        tap(main.findViewById(R.id.textViewCampaignFilter));
        AutoCompleteTextView field = main.findViewById(R.id.editTextCampaign);
        field.requestFocus();
        field.setText("Campus");
        waitFor("the suggestion", () -> field.getAdapter() != null && field.getAdapter().getCount() == 1);
        assertEquals("Campus Ambassadors", field.getAdapter().getView(0, null, (ViewGroup) field.getParent()).<TextView>findViewById(R.id.lbl_name).getText().toString());
        // The tap on the one suggestion of the drop-down.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor("Campus Ambassadors' ranking", () -> rowWith(main, "Jane Doe") == null);
        assertTrue(rowWith(main, "Maria Garcia") != null);
    }
}
