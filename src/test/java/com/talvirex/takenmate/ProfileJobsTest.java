package com.talvirex.takenmate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.takenmatellc.takenmate.R;
import com.talvirex.takenmate.fragments.EmailConfirmFragment;
import com.talvirex.takenmate.fragments.MobileVerifyFragment;
import com.talvirex.takenmate.notifications.NotificationFragment;
import com.talvirex.takenmate.profile.FbPhotosFragment;
import com.talvirex.takenmate.profile.LegitFriendsFragment;
import com.talvirex.takenmate.profile.LegitFriendsFragment2;
import com.talvirex.takenmate.profile.LegitUserProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.constants.AppConstants;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.talvirex.takenmate.ProfileSteps.chooseInLatestDialog;
import static com.talvirex.takenmate.ProfileSteps.openProfile;
import static com.talvirex.takenmate.ProfileSteps.shownFragment;
import static com.talvirex.takenmate.ProfileSteps.showPage;
import static com.talvirex.takenmate.ProfileSteps.stackPager;
import static com.talvirex.takenmate.ProfileSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile pager, the legit card, friends, photos, editing pictures and
 * contact access, run from MainActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppHarness {

    @Test
    public void ownProfileBuildsEveryPageAndTheBellOpensNotifications() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile(null);
        waitUntil("the legit card", () -> shownTexts(activity).contains("Jane Doe"));
        // the legit card, the ad card, Facebook, Jane's one business, then the 13 networks
        assertEveryPageBuilds(activity, 17);

        shadowOf(activity).clickMenuItem(R.id.action_notification);
        idle();
        assertEquals(NotificationFragment.class.getName(), activity.getCurrentFragmentName());
    }

    @Test
    public void anotherUsersProfileIsFetchedById() throws Exception {
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = openProfile("1002");
        waitUntil("John's legit card", () -> shownTexts(activity).contains("John Smith"));
        assertEveryPageBuilds(activity, 17);
    }

    // A user with a business gets the sponsor sheet; the vouch goes through toggleMultiVouchUrl
    @Test
    public void vouchForAUserThroughTheSponsorSheet() throws Exception {
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = openProfile("1002");
        waitUntil("John's legit card", () -> shownTexts(activity).contains("1 vouch"));
        LegitUserProfileFragment card = shownFragment(activity, LegitUserProfileFragment.class);

        card.getView().findViewById(R.id.imageViewVouch).performClick();
        idle();
        RecyclerView sheet = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        sheet.measure(0, 0);
        sheet.layout(0, 0, 1000, 2000);
        assertTrue(texts(sheet).contains("John Smith"));
        sheet.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layVouch).performClick();

        waitUntil("the vouch", () -> server.isVouched("1003", "1002"));
        waitUntil("the new count", () -> texts(card.getView()).contains("2 vouches"));
    }

    // Without businesses the vouch toggles at once (toggleVouchUrl)
    @Test
    public void vouchForAUserWithoutBusinesses() throws Exception {
        ProfileSteps.signIn(server, "1002");
        MainActivity activity = openProfile("1003");
        waitUntil("Alex's legit card", () -> shownTexts(activity).contains("Alex Rivera"));
        LegitUserProfileFragment card = shownFragment(activity, LegitUserProfileFragment.class);

        card.getView().findViewById(R.id.imageViewVouch).performClick();
        waitUntil("the vouch", () -> server.isVouched("1002", "1003"));
        waitUntil("the new count", () -> texts(card.getView()).contains("1 vouch"));
    }

    // Share, and the verify icons of one's own card
    @Test
    public void shareTheProfileAndVerifyTheEmailFromTheCard() throws Exception {
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = openProfile(null);
        waitUntil("Alex's legit card", () -> shownTexts(activity).contains("Alex Rivera"));
        LegitUserProfileFragment card = shownFragment(activity, LegitUserProfileFragment.class);

        card.getView().findViewById(R.id.lineShareProfile).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.list_view);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(server.user("1003").get("shareProfileLink").getAsString()));
        popup.dismiss();

        // Alex signed up by phone and has no confirmed e-mail address.
        card.getView().findViewById(R.id.imgVerifiedEmail).performClick();
        idle();
        assertEquals(EmailConfirmFragment.class.getName(), activity.getCurrentFragmentName());
    }

    // A user who signed up by e-mail verifies the phone from the card
    @Test
    public void verifyThePhoneFromTheCard() throws Exception {
        JSONObject reply = ProfileSteps.post(server, "api/auth/register", new JSONObject().put("email", "pat.lee@example.com"), null);
        assertTrue(reply.toString(), reply.getJSONObject("result").getBoolean("status"));
        ProfileSteps.signIn(server, "pat.lee@example.com");
        MainActivity activity = openProfile(null);
        waitUntil("Pat's legit card", () -> shownTexts(activity).contains("Pat Lee"));
        LegitUserProfileFragment card = shownFragment(activity, LegitUserProfileFragment.class);

        card.getView().findViewById(R.id.img_verified_phone).performClick();
        idle();
        assertEquals(MobileVerifyFragment.class.getName(), activity.getCurrentFragmentName());
    }

    // The mutual friends (friends of both) come from the server; a tap opens that profile
    @Test
    public void friendsOfFriendsOpenAProfile() throws Exception {
        ProfileSteps.signIn(server, "1004");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("intent_to_fb_id", "1002");
        Intent intent = new Intent().putExtra("launchFragment", LegitFriendsFragment2.class.getName())
                .putExtra(AppConstants.bundleKey, args);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("Jane in the grid", () -> shownTexts(activity).contains("Jane Doe"));
        assertFalse(shownTexts(activity).contains("Maria Garcia"));

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(ProfilePagerFragment.class.getName(), activity.getCurrentFragmentName());
        waitUntil("Jane's legit card", () -> shownTexts(activity).contains("JANE100"));
    }

    // The legit friends grid of the card opens a friend's profile in the same pager
    @Test
    public void legitFriendOpensTheirProfile() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile(null);
        waitUntil("Jane's legit card", () -> shownTexts(activity).contains("Jane Doe"));
        awaitTheAppsRequests();
        LegitUserProfileFragment card = shownFragment(activity, LegitUserProfileFragment.class);

        card.getView().findViewById(R.id.layLegitFrnds).performClick();
        idle();
        android.widget.GridView grid = (android.widget.GridView) card.getView().findViewById(R.id.gridFriends);
        int maria = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (texts(grid.getAdapter().getView(i, null, grid)).contains("Maria Garcia")) maria = i;
        }
        grid.performItemClick(grid.getAdapter().getView(maria, null, grid), maria, maria);
        waitUntil("Maria's legit card", () -> shownTexts(activity).contains("MARIA200"));
    }

    // With more than six legit friends "view more" opens the full list (LEGIT_FRIENDS_URL)
    @Test
    public void moreThanSixLegitFriendsOpenTheFullList() throws Exception {
        befriend("1001", "1003");
        for (String name : new String[]{"amy.one", "ben.two", "cat.three", "dan.four"}) {
            JSONObject reply = ProfileSteps.post(server, "api/auth/register", new JSONObject().put("email", name + "@example.com"), null);
            assertTrue(reply.toString(), reply.getJSONObject("result").getBoolean("status"));
            befriend("1001", server.user(name + "@example.com").get("appFBId").getAsString());
        }
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile(null);
        waitUntil("Jane's legit card", () -> shownTexts(activity).contains("Jane Doe"));
        awaitTheAppsRequests();
        View card = shownFragment(activity, LegitUserProfileFragment.class).getView();
        assertTrue(texts(card).contains("7"));

        card.findViewById(R.id.layLegitFrnds).performClick();
        idle();
        card.findViewById(R.id.txtViewMore).performClick();
        idle();
        assertEquals(LegitFriendsFragment.class.getName(), activity.getCurrentFragmentName());
        waitUntil("the seven friends", () -> {
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7;
        });
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(ProfilePagerFragment.class.getName(), activity.getCurrentFragmentName());
        waitUntil("Alex's legit card", () -> shownTexts(activity).contains("Alex Rivera"));
    }

    // "see all" shows the photo grid; a photo opens the swipe gallery
    @Test
    public void photosOpenTheGallery() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile(null);
        waitUntil("Jane's legit card", () -> shownTexts(activity).contains("Jane Doe"));
        awaitTheAppsRequests();
        shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.txtSeeAllPhotos).performClick();
        idle();
        assertEquals(FbPhotosFragment.class.getName(), activity.getCurrentFragmentName());

        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.recyclerViewPhotos);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), gallery.getComponent().getClassName());
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, gallery).setup().get();
        assertEquals(1, ((ViewPager) full.findViewById(R.id.pager)).getAdapter().getCount());
    }

    // Pick from the gallery, crop, upload, save; then delete it
    @Test
    public void addAPictureFromTheGalleryThenDeleteIt() throws Exception {
        ProfileSteps.signIn(server, "1001");
        EditProfileActivity edit = openEditProfile();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        edit.findViewById(R.id.lay_image2).performClick();
        chooseInLatestDialog(edit.getString(R.string.gallery_action));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(67, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        String uploaded = cropAndWaitForUpload(edit);
        assertNotNull(server.upload(uploaded));

        edit.findViewById(R.id.lay_image2).performClick();
        chooseInLatestDialog(edit.getString(R.string.delete_photo_action));
        waitUntil("the delete", () -> server.user("1001").getAsJsonArray("userpics").size() == 1);
        assertNull(server.upload(uploaded));
    }

    // Shoot with the camera into the app's FileProvider, crop, upload, save
    @Test
    public void addAPictureFromTheCamera() throws Exception {
        ProfileSteps.signIn(server, "1001");
        EditProfileActivity edit = openEditProfile();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public Pictures folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());

        edit.findViewById(R.id.lay_image3).performClick();
        chooseInLatestDialog(edit.getString(R.string.camera_roll_action));
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.takenmatellc.takenmate.fileprovider", output.getAuthority());
        // the camera app writes the photo where it was asked to, and returns no data
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);

        cropAndWaitForUpload(edit);
    }

    // Contact access from the card reaches allowedContactUrl and starts the contact sync
    @Test
    public void allowContactAccessFromTheCard() throws Exception {
        ProfileSteps.signIn(server, "1002");
        MainActivity activity = openProfile(null);
        waitUntil("John's legit card", () -> shownTexts(activity).contains("John Smith"));
        grant(Manifest.permission.READ_CONTACTS);
        ImageView contacts = (ImageView) shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.img_verified_contact);

        contacts.performClick();
        waitUntil("contact access on the server", () -> server.user("1002").get("accessContact").getAsBoolean());
        waitUntil("the lit icon", () -> contacts.getColorFilter() == null);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PhoneContactSyncService.class.getName(), sync.getComponent().getClassName());
    }

    // ---- rules and error paths

    @Test
    public void aProfileTheServerDoesNotKnowShowsItsMessage() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile("9999");
        waitUntil("the server's message", () -> "This profile does not exist.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noVouchForOneself() throws Exception {
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = openProfile(null);
        waitUntil("Alex's legit card", () -> shownTexts(activity).contains("Alex Rivera"));
        shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.imageViewVouch).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_msg_on_self_vouch), ShadowToast.getTextOfLatestToast());
        assertTrue(!server.isVouched("1003", "1003"));
    }

    @Test
    public void theFacebookIconOpensTheFacebookPageWhateverTheBusinesses() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = openProfile(null);
        waitUntil("Jane's legit card", () -> shownTexts(activity).contains("Jane Doe"));
        awaitTheAppsRequests();
        shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.img_verified_facebook).performClick();
        idle();
        ViewPager max = (ViewPager) activity.findViewById(R.id.viewPagerProfileMax);
        assertEquals(2, max.getCurrentItem());
        assertTrue(((android.support.v4.app.FragmentStatePagerAdapter) max.getAdapter()).getItem(2)
                instanceof com.talvirex.takenmate.profile.FbProfileFragment);
    }

    @Test
    public void anEmptySlotOffersThePhotoSourcesNotDelete() throws Exception {
        ProfileSteps.signIn(server, "1001");
        EditProfileActivity edit = openEditProfile();
        edit.findViewById(R.id.lay_image4).performClick();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals(edit.getString(R.string.gallery_action), rows.getAdapter().getItem(2));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertTrue(!edit.getString(R.string.delete_photo_action).equals(rows.getAdapter().getItem(i)));
        }
    }

    // ---- helpers

    /** Mutual vouches make two users friends: each vouches for the other through the server. */
    private void befriend(String a, String b) throws Exception {
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            if (server.isVouched(pair[0], pair[1])) continue;
            JSONObject reply = ProfileSteps.post(server, "api/vouch/toggle",
                    new JSONObject().put("appFBId", pair[0]).put("vouchAppFBId", pair[1]), server.sessionToken(pair[0]));
            assertTrue(reply.toString(), reply.getJSONObject("result").getBoolean("status"));
        }
    }

    private static void assertEveryPageBuilds(MainActivity activity, int pages) {
        assertEquals(pages, stackPager(activity).getAdapter().getCount());
        for (int i = 0; i < pages; i++) {
            Fragment page = showPage(activity, i);
            assertNotNull("page " + i + " " + page.getClass().getSimpleName(), page.getView());
        }
        showPage(activity, 0);
    }

    /** The legit card's pencil, as a user opens the picture editor. */
    private EditProfileActivity openEditProfile() {
        MainActivity activity = openProfile(null);
        waitUntil("the legit card", () -> shownFragment(activity, LegitUserProfileFragment.class) != null
                && shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.img_edit_profile).getVisibility() == View.VISIBLE);
        shownFragment(activity, LegitUserProfileFragment.class).getView().findViewById(R.id.img_edit_profile).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /** Runs the cropper the editor opens, taps OK, and waits until the server stores the upload. */
    private String cropAndWaitForUpload(EditProfileActivity edit) {
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        for (View v : ProfileSteps.all(cropper.getWindow().getDecorView())) {
            if (v instanceof Button && cropper.getString(android.R.string.ok).contentEquals(((Button) v).getText())) v.performClick();
        }
        assertTrue(cropper.isFinishing());
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitUntil("the saved picture", () -> server.user("1001").getAsJsonArray("userpics").size() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        JsonArray pics = server.user("1001").getAsJsonArray("userpics");
        assertEquals("1001_a.jpg", pics.get(0).getAsString());
        return pics.get(1).getAsString();
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }
}
