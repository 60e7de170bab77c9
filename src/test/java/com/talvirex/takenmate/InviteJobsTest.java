package com.talvirex.takenmate;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.contacts.InviteMessageFragment;
import com.talvirex.takenmate.contacts.InviteOptionsFragment;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.database.ContactDao;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.social.GoogleSendInvitation;
import com.talvirex.takenmate.utils.AppPrefs;
import com.takenmatellc.takenmate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite hub, the contacts list (device contacts uploaded and merged with
 * the server's vouch state), the invite message and the Gmail invite, run from MainActivity
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class InviteJobsTest extends SignInSteps {

    @Before
    public void clearSyncState() {
        // The sync flags are statics that outlive a test in the same class loader.
        AppConstants.contactSyncEnabled = false;
        AppConstants.contactSyncTimestamp = 0;
        addDeviceContactLater = null;
    }

    /** The app's start (reference data), then the invite hub in MainActivity. */
    private MainActivity openHub() {
        startWithReferenceData();
        MainActivity activity = startMain(InviteSingleFragment.class, null);
        settle();
        return activity;
    }

    /** The device's address book, as the contacts provider would serve it. */
    public static class DeviceContacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                    + " data2 INTEGER, has_phone_number TEXT, contact_last_updated_timestamp INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "" + db.insert("phones", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void addDeviceContact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        row.put(Phone.HAS_PHONE_NUMBER, "1");
        row.put("contact_last_updated_timestamp", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    private static void deviceWithContacts() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        addDeviceContact("John S", "+1 (555) 010-0002");
        addDeviceContact("Pat Lee", "+1 555 010 0099");
        addDeviceContact("Ann Cole", "+1 555 010 0098");
        addDeviceContact("Alex R", "+1 555 010 0003");
        if (addDeviceContactLater != null) {
            addDeviceContact(addDeviceContactLater[0], addDeviceContactLater[1]);
        }
    }

    private static String[] addDeviceContactLater;

    /** Runs the contact upload the app asked the system to start, until it has finished. */
    private static void runContactSync() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no contact upload was started", started);
        } while (started.getComponent() == null
                || !PhoneContactSyncService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(PhoneContactSyncService.class, started).create().handleIntent();
        waitFor("the contact upload", () -> !AppConstants.contactSyncEnabled);
    }

    /**
     * Hub → contacts, or the login screen's Vouch row: the upload runs, then the list shows once
     * the screen checks again.
     */
    private MainActivity openContacts(String userId, boolean fromVouchRow) throws Exception {
        signIn(userId);
        deviceWithContacts();
        MainActivity activity;
        if (fromVouchRow) {
            LoginActivity login = startWithReferenceData();
            login.findViewById(R.id.linearVouch).performClick();
            activity = startMain(nextStarted(login));
        } else {
            activity = openHub();
            activity.findViewById(R.id.btnContactInvite).performClick();
        }
        settle();
        assertEquals(InviteContactFragment.class.getName(), activity.getCurrentFragmentName());
        runContactSync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the contact rows", () -> row(activity, "Pat Lee") != null);
        return activity;
    }

    /** The list row whose name starts with the given text, or null. */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewContact);
        if (list == null) {
            list = activity.findViewById(R.id.recycler_view);
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (int id : new int[]{R.id.textViewName, R.id.txName}) {
                TextView text = child.findViewById(id);
                if (text != null && text.getText().toString().startsWith(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- one test a job

    /** The hub's contacts way opens the contacts list, its Gmail way the Gmail invite. */
    @Test
    public void inviteHubOpensContactsAndGmail() throws Exception {
        signIn("1001");
        MainActivity activity = openHub();
        assertTrue(shownTexts(activity).contains(AppPrefs.getString(AppConstants.KEY_INVITE_SCREEN_TEXT)));
        assertBarItemsDark(activity);

        activity.findViewById(R.id.btnGmailInvite).performClick();
        ShadowActivity.IntentForResult gmail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSendInvitation.class.getName(), gmail.intent.getComponent().getClassName());
        assertTrue(gmail.intent.getStringExtra("intent_gmail_msg").contains("JANE100"));

        activity.findViewById(R.id.btnContactInvite).performClick();
        settle();
        assertEquals(InviteContactFragment.class.getName(), activity.getCurrentFragmentName());
    }

    /**
     * The device's contacts are listed with the server's state, and Invite opens an SMS; from
     * the login screen's Vouch row, the vouch invite of a user with no promo code.
     */
    @Test
    public void contactsListInvitesBySms() throws Exception {
        addDeviceContactLater = new String[]{"Maria G", "555.010.0004"};
        MainActivity activity = openContacts("1002", true);
        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Alex Rivera"));
        // saved without the dial code, Maria is listed once, under the server's name
        assertTrue(texts.contains("Maria Garcia") && !texts.contains("Maria G"));
        assertTrue(texts.contains(activity.getString(R.string.header_other_contacts)));
        assertTrue(texts.contains("Pat Lee"));

        row(activity, "Pat Lee").findViewById(R.id.textViewInvite).performClick();
        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:15550100099", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("John Smith vouched for you"));
    }

    /**
     * Two contacts ticked, Send, the download invite: one SMS to both numbers; back, then the
     * vouch invite of a user with no promo code.
     */
    @Test
    public void selectedContactsGetOneSms() throws Exception {
        MainActivity activity = openContacts("1002", false);
        row(activity, "Pat Lee").findViewById(R.id.checkboxInvite).performClick();
        row(activity, "Ann Cole").findViewById(R.id.checkboxInvite).performClick();
        activity.findViewById(R.id.textViewSend).performClick();
        settle();
        assertEquals(InviteOptionsFragment.class.getName(), activity.getCurrentFragmentName());

        activity.findViewById(R.id.textViewAppDownload).performClick();
        settle();
        assertEquals(InviteMessageFragment.class.getName(), activity.getCurrentFragmentName());
        activity.findViewById(R.id.textViewSend).performClick();
        Intent sms = nextStarted(activity);
        assertEquals(new HashSet<>(Arrays.asList("15550100099", "15550100098")),
                new HashSet<>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(","))));
        assertFalse(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("#"));

        // A promoter who has not chosen a charity yet invites for the default charity word.
        com.talvirex.takenmate.modules.User promoter = AppPrefs.getUser();
        promoter.setPromoCode("JOHN100");
        promoter.setNickname(null);
        AppPrefs.saveUser(promoter);
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.textViewAppDownload).performClick();
        settle();
        activity.findViewById(R.id.textViewSend).performClick();
        assertTrue(nextStarted(activity).getStringExtra("sms_body").contains("to support " + activity.getString(R.string.msg_charity)));

        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.textViewVouch).performClick();
        settle();
        activity.findViewById(R.id.textViewSend).performClick();
        assertTrue(nextStarted(activity).getStringExtra("sms_body").startsWith("John Smith vouched for you"));
    }

    /** The stand-in's Google contacts are listed; the picked ones go to the e-mail chooser. */
    @Test
    public void gmailInviteMailsPickedAddresses() throws Exception {
        linkGoogle("1002");
        signIn("1002");
        MainActivity hub = openHub();
        hub.findViewById(R.id.btnGmailInvite).performClick();
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();

        GoogleSendInvitation gmail = Robolectric.buildActivity(GoogleSendInvitation.class, started.intent).setup().get();
        waitFor("the Google contacts", () -> row(gmail, "Robin Hayes") != null);
        row(gmail, "Sam Carter").findViewById(R.id.checkboxInvite).performClick();
        row(gmail, "Robin Hayes").findViewById(R.id.checkboxInvite).performClick();
        gmail.findViewById(R.id.textViewSend).performClick();

        Intent chooser = nextStarted(gmail);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new HashSet<>(Arrays.asList("sam.carter@example.com", "robin.hayes@example.com")),
                new HashSet<>(Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_BCC))));
        String text = mail.getStringExtra(Intent.EXTRA_SUBJECT) + mail.getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(text, text.contains("#"));
        assertTrue(gmail.isFinishing());

        shadowOf(hub).receiveResult(started.intent, shadowOf(gmail).getResultCode(), shadowOf(gmail).getResultIntent());
        assertEquals(hub.getString(R.string.msg_invitation_sent), ShadowToast.getTextOfLatestToast());
    }

    /** The upload sends the device's numbers and stores what the server knows of them. */
    @Test
    public void contactUploadStoresServerState() throws Exception {
        signIn("1004");
        deviceWithContacts();
        addDeviceContact("Unknown", "555.010.0020");
        RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), PhoneContactSyncService.class));
        runContactSync();

        ContactDao store = new ContactDao(RuntimeEnvironment.getApplication());
        MediaTrack john = store.findByPhone("5550100002");
        assertEquals("John", john.getTitle());
        assertTrue(john.isFavorite());
        assertEquals("1002", john.getAlbum());
        // Maria (1004) vouched for 555 010 0020 before it had an account.
        assertTrue(store.findByPhone("5550100020").isExplicit());
        assertFalse(store.findByPhone("5550100099").isFavorite());
        assertEquals(5, store.getAll().size());
    }

    // ---- the rules, branches and error paths these jobs rest on

    /** "Select all" selects every listed contact, so Send reaches all of them. */
    @Test
    public void selectAllSendsToEveryContact() throws Exception {
        MainActivity activity = openContacts("1001", false);
        activity.findViewById(R.id.textViewSelect).performClick();
        activity.findViewById(R.id.textViewSend).performClick();
        settle();
        activity.findViewById(R.id.textViewAppDownload).performClick();
        settle();
        activity.findViewById(R.id.textViewSend).performClick();
        Intent sms = nextStarted(activity);
        assertEquals(new HashSet<>(Arrays.asList("5550100002", "5550100003", "15550100099", "15550100098")),
                new HashSet<>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(","))));
        assertTrue(sms.getStringExtra("sms_body").contains("JANE100"));
    }

    /** A tap on a registered contact searches that contact's number, also while the list is filtered. */
    @Test
    public void filteredTapSearchesThatContact() throws Exception {
        MainActivity activity = openContacts("1001", false);
        ((TextView) activity.findViewById(R.id.editTextViewSearch)).setText("Alex");
        settle();
        assertEquals(null, row(activity, "John"));
        row(activity, "Alex").findViewById(R.id.linearContent).performClick();
        waitFor("the search result", () -> !InviteContactFragment.class.getName().equals(activity.getCurrentFragmentName()));
        assertTrue(shownTexts(activity).toString(), shownTexts(activity).toString().contains("Alex"));
    }

    /** Vouch on a registered contact vouches for that user, on an unregistered one for the number. */
    @Test
    public void vouchForRegisteredAndUnregisteredContacts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = openContacts("1001", false);
        row(activity, "Alex").findViewById(R.id.textViewVouched).performClick();
        waitFor("the vouch", () -> server.isVouched("1001", "1003"));

        row(activity, "Pat Lee").findViewById(R.id.textViewVouched).performClick();
        settle();
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        assertEquals("5550100099", ((TextView) numberDialog.findViewById(R.id.editTextMobile)).getText().toString().replaceAll("\\D", ""));
        numberDialog.findViewById(R.id.txtOk).performClick();
        waitFor("the number's vouch", () -> server.isVouched("1001", "5550100099"));
        waitFor("the row's new state", () -> "You vouched".equals(((TextView) row(activity, "Pat Lee").findViewById(R.id.textViewVouched)).getText().toString()));
    }

    /** A vouch the server refuses shows the server's message. */
    @Test
    public void refusedVouchShowsServerMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        addDeviceContactLater = new String[]{"Me", "+1 555 010 0001"};
        MainActivity activity = openContacts("1001", false);
        row(activity, "Me").findViewById(R.id.textViewVouched).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        waitFor("the refusal", () -> dialogTexts().contains("You cannot vouch for yourself."));
        assertFalse(server.isVouched("1001", "5550100001"));
    }

    /**
     * Without Google linked, the Gmail invite asks to connect it; leaving that closes the invite.
     * With an expired link (the contacts answer 111) it asks first: Not now only closes the
     * question, Link again opens the connect screen.
     */
    @Test
    public void gmailWithoutGoogleAsksToConnect() throws Exception {
        signIn("1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleSendInvitation.class);
        GoogleSendInvitation gmail = Robolectric.buildActivity(GoogleSendInvitation.class, intent).setup().get();
        ShadowActivity.IntentForResult connect = shadowOf(gmail).getNextStartedActivityForResult();
        assertEquals(SocialConnectActivity.class.getName(), connect.intent.getComponent().getClassName());
        assertEquals(104, connect.intent.getIntExtra("intent_request_code", 0));
        shadowOf(gmail).receiveResult(connect.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gmail.isFinishing());

        SettingsFlags linked = AppPrefs.getSocialSettings();
        linked.setGoogleConnected(true);
        AppPrefs.saveSocialSettings(linked);
        for (int button : new int[]{R.id.btnCancel, R.id.btnRetry}) {
            GoogleSendInvitation expired = Robolectric.buildActivity(GoogleSendInvitation.class, intent).setup().get();
            waitFor("the expiry question", () -> dialogTexts().containsAll(Arrays.asList("Link again", "Not now")));
            Dialog question = ShadowDialog.getLatestDialog();
            question.findViewById(button).performClick();
            assertFalse(question.isShowing());
            ShadowActivity.IntentForResult next = shadowOf(expired).getNextStartedActivityForResult();
            assertEquals(button == R.id.btnRetry ? 104 : 0, next == null ? 0 : next.intent.getIntExtra("intent_request_code", 0));
        }
    }

    /** The texts of the dialog shown last. */
    private static List<String> dialogTexts() {
        List<String> texts = new java.util.ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Links the user's Google account on the stand-in, as its web sign-in does. */
    private void linkGoogle(String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "auth/googleplus/" + userId).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
