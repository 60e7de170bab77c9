/*
 * Turns incoming Firebase data messages into stored records and system notifications.
 * onMessageReceived parses the "message" JSON into a ContactInfo, saves it through a
 * NotificationDao created on first use, and passes it to showNotification with a LoginActivity
 * intent. showNotification picks the title from the message type and updates some AppPrefs flags
 * on the way. It then posts a high-priority notification whose sound and vibration follow the
 * stored settings.
 */
package com.talvirex.takenmate.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.database.NotificationDao;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.ResponseParser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.takenmatellc.takenmate.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationDao pushNotifier;
    Random r = new Random();
    /**
     * Notification ids are drawn at random from this range, so separate messages usually get
     * distinct ids and do not replace each other.
     */
    int minNotificationId = 100;
    int maxNotificationId = Integer.MAX_VALUE;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            String pushNotification = remoteMessage.getData().get("message");
            String userId = remoteMessage.getData().get("sender_id");

            // Payloads that carry a "sender_id" are left untouched; only the rest are parsed as
            // contact messages.
            if(userId==null) {
                try {

                    // A "message" value that is not valid JSON goes to the catch below, and
                    // nothing is saved or shown.
                    JSONObject object = new JSONObject(pushNotification);
                    ContactInfo info = ResponseParser.parseMessage(object);

                    if(info != null) {
                        if (pushNotifier == null)
                            pushNotifier = new NotificationDao(this);
                        pushNotifier.saveNotification(info);
                        // The tap opens LoginActivity, which routes the message, whichever app is in front.
                        Intent i = new Intent(this, LoginActivity.class);
                        i.putExtra("NOTIFICATIONTEXT", info);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        showNotification(info, i);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The title starts as the app name, becomes the landline when one is present, and is replaced
     * by a type label whenever getWechat is set. The landline, rendered as HTML, is the body text.
     */
    public void showNotification(ContactInfo info, Intent i) {
        String contactNo = "";
        String msg = "";
        msg = getResources().getString(R.string.app_name);

        // nextInt gets Integer.MAX_VALUE - 100 + 1 = 2147483548, which still fits in an int, so
        // ids run from 100 up to Integer.MAX_VALUE inclusive.
        int notificationId = r.nextInt(maxNotificationId - minNotificationId + 1) + minNotificationId;

        if (info.getLandline() != null)
            contactNo = info.getLandline();

        if (info.getLandline() != null)
            msg = info.getLandline();

        if (info.getWechat() != null) {
            if ("anonymous".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_anonymous_search);
            } else if ("search".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_search);
            } else if ("justjoined".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_justjoined);
            } else if ("crimeinfo".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_crimeinfo);
            } else if ("SecondaryNetwork".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_secondary);
            } else if ("HappyAnniversary".equals(info.getWechat())) {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_happyanniversary);
            } else if ("approveCouple".equals(info.getWechat())) {
                // Besides choosing the label, an approved couple marks the stored user online and
                // asks for the user to be reloaded.
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_other);
                AppPrefs.saveBoolean("pref_need_to_reaload_user", true);
                User user = AppPrefs.getUser();
                user.setOnline(true);
                AppPrefs.saveUser(user);
            } else {
                msg = TakenMate.getAppContext().getResources().getString(R.string.lbl_type_other);
            }

            // These checks run after the chain above, so "score" and "vouch" messages still get
            // the generic other label as their title. "vouch" also resets the shared contact sync
            // timestamp.
            if ("score".equals(info.getWechat()))
                AppPrefs.saveBoolean("pref_need_to_reaload_user", true);

            if ("vouch".equals(info.getWechat())) {

                AppPrefs.saveBoolean("pref_need_to_reaload_user", true);
                AppConstants.contactSyncTimestamp = 1;
            }
        }


        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(
                        this.NOTIFICATION_SERVICE);


        // setFlags replaces the CLEAR_TOP that the caller added with NEW_TASK plus CLEAR_TOP.
        // NEW_TASK is needed because a service, not an activity, starts the screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id serves as the request code, which keeps each pending intent
        // separate. FLAG_UPDATE_CURRENT therefore does not overwrite the extras of an earlier
        // notification's intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        FeatureFlags settings = AppPrefs.getSettings();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_launcher)
                        .setContentTitle(msg)
                        .setContentText(Html.fromHtml(contactNo))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pIntent);

        // Sound follows isInAppSounds and vibration follows isInAppVibrations. With no stored settings,
        // neither is set.
        if (settings != null) {
            if (settings.isInAppSounds())
                builder.setSound(alarmSound);

            // The pattern waits 1000 ms and then vibrates for 1000 ms.
            if (settings.isInAppVibrations())
                builder.setVibrate(new long[]{1000, 1000});

        }

        // The expanded style repeats the same title and text, so the full landline shows when the
        // notification is opened out.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(msg);
        bigTextStyle.bigText(Html.fromHtml(contactNo));
        builder.setStyle(bigTextStyle);


        NotificationManager notificationManager2 = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        notificationManager2.notify(notificationId, builder.build());


    }
}
