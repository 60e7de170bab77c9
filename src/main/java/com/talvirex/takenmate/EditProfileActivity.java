/*
 * Lets the user fill, replace and delete six profile photo slots and saves the resulting picture
 * list to the server. Tapping a slot opens a list dialog; onPhotoSourceSelected records the slot
 * in pendingImageIndex and starts the gallery, camera, Facebook or Instagram picker.
 * onActivityResult routes each result, first sending gallery and camera images through a 6:5
 * cropper. onImageSelected places the chosen image in its slot, uploadImage uploads local files,
 * and saveProfile posts the slot names. On success onProfileImagesUploaded writes the server's
 * names back into the posted slots. All these steps share profileImages, pendingImageIndex, user
 * and one progress dialog.
 */
package com.talvirex.takenmate;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.constants.CdnConfig;
import com.talvirex.takenmate.constants.UriPathUtils;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.StringCallback;
import com.talvirex.takenmate.listeners.ViewClickListener;
import com.talvirex.takenmate.modules.FileEntry;
import com.talvirex.takenmate.modules.Message;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.network.JsonParser;
import com.talvirex.takenmate.network.NetworkRequest;
import com.talvirex.takenmate.network.ResponseCallback;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.talvirex.takenmate.utils.permissions.PermissionCallback;
import com.talvirex.takenmate.utils.permissions.PermissionManager;
import com.talvirex.takenmate.widget.UploadImageView;
import com.takenmatellc.takenmate.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * One view per slot; updateImageViews binds entry i of profileImages to the i-th of these.
     */
    UploadImageView firstImageView,secondImageView,thirdImageView,fourthImageView,fifthImageView,sixthImageView;
    /**
     * Holds exactly six entries once loadProfileImages has run, since later code only replaces
     * entries by index. A null entry is an empty slot, and only slot 0 is marked selected, as the
     * main photo.
     */
    List<FileEntry> profileImages = new ArrayList<>(6);
    /**
     * Labels for the slot dialogs; onPhotoSourceSelected matches the chosen string against the
     * same resource strings, so both must come from the same resources.
     */
    CharSequence[] actionItems,deleteItems;
    /**
     * Shared by the upload, save and delete paths, so each path checks isShowing before it shows
     * or dismisses the dialog.
     */
    Dialog  progressDialog;
    /**
     * Slot that the next picked image or delete applies to; -1 means none. It is reset to -1 once
     * an image is placed or a delete finishes.
     */
    int pendingImageIndex = -1;
    Activity activity;
    /**
     * Content URI passed to the camera as its output target; it is read back when the camera
     * result carries no data URI.
     */
    Uri cameraImageUri;

    /**
     * Working copy from AppPrefs. saveProfile overwrites its picture list before posting, and it
     * is reloaded from AppPrefs after a server reply or a cancelled retry.
     */
    User user;
    /**
     * Social link state, read again from AppPrefs each time before it is checked.
     */
    SettingsFlags socialAccount;

    /**
     * Builds the shared progress dialog and loads the stored user before initViews runs, because
     * initViews fills the slots from the user's pictures.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.fragment_edit_user_profile);

        progressDialog = DialogUtils.createProgressDialog(activity,"", getResources().getString(R.string.alert_please_wait), false);

        user = AppPrefs.getUser();

        initViews();
    }

    /**
     * Styles the action bar, prepares the dialog labels and binds each slot view to a listener
     * that carries its index. It then fills the slots and draws them.
     */
    private void initViews() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.setTitle("");
        actionBar.setElevation(0f);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.action_header_icon);

        // The order here only sets the display order; a choice is matched by its text, not its
        // position.
        actionItems = new CharSequence[] {
                getResources().getString(R.string.facebook_action),
                getResources().getString(R.string.instagram_action),
                getResources().getString(R.string.gallery_action),
                getResources().getString(R.string.camera_roll_action),
                getResources().getString(R.string.cancel_action)
        };

        deleteItems = new CharSequence[] {
                getResources().getString(R.string.delete_photo_action),
                getResources().getString(R.string.cancel_action)
        };

        firstImageView = (UploadImageView) findViewById(R.id.lay_image1);
        secondImageView = (UploadImageView) findViewById(R.id.lay_image2);
        thirdImageView = (UploadImageView) findViewById(R.id.lay_image3);
        fourthImageView = (UploadImageView) findViewById(R.id.lay_image4);
        fifthImageView = (UploadImageView) findViewById(R.id.lay_image5);
        sixthImageView = (UploadImageView) findViewById(R.id.lay_image6);

        // Each listener's index is a position in profileImages, so the view order and the list
        // order must agree.
        firstImageView.setOnIconClickListener(new ProfileImageClickListener(0));
        secondImageView.setOnIconClickListener(new ProfileImageClickListener(1));
        thirdImageView.setOnIconClickListener(new ProfileImageClickListener(2));
        fourthImageView.setOnIconClickListener(new ProfileImageClickListener(3));
        fifthImageView.setOnIconClickListener(new ProfileImageClickListener(4));
        sixthImageView.setOnIconClickListener(new ProfileImageClickListener(5));

        loadProfileImages();
        updateImageViews();
    }

    /**
     * Rebuilds the six slots from the user's picture names: slot i gets the i-th name, and slots
     * past the end of the list stay null. For example, pictures [a, b] give the slots a, b, null,
     * null, null, null. The list is cleared first because the loop inserts by position, starting
     * from an empty list.
     */
    private void loadProfileImages() {
        List<FileEntry> newProfileImages = new ArrayList<>(6);
        List<String> userPics = user.getPictures();
        // A user with no picture list gets six empty slots.
        if (userPics == null) {
            userPics = new ArrayList<>(6);
        }
        profileImages.clear();
        for (int i = 0; i < 6; i++) {
            FileEntry profileImage = new FileEntry();
            // Slot 0 is marked selected only when it holds a picture, because empty slots are
            // stored as null.
            if (i == 0) {
                profileImage.setSelected(true);
            }
            if (userPics.size() > i) {
                profileImage.setLabel(userPics.get(i));
                profileImages.add(i, profileImage);
            } else {
                profileImages.add(i, null);
            }
        }
    }

    /**
     * Copies the server's picture names back into the slots that saveProfile marked as checked.
     * For each server name in turn, the scan finds the first slot that is still checked, drops its
     * local file, gives it the name and unchecks it, so the next name goes to the next checked
     * slot. For example, names [a, b] with checked slots 0 and 3 give slot 0 a and slot 3 b. Empty
     * slots are skipped because saveProfile posted no entry for them.
     */
    private void onProfileImagesUploaded() {
        user = AppPrefs.getUser();
        List<String> userPics = user.getPictures();
        if (userPics != null) {
            for (int i = 0; i < userPics.size(); i++) {

                for (int j = 0; j < profileImages.size(); j++) {
                    FileEntry profileImage = profileImages.get(j);
                    if (profileImage != null) {
                        // The selected flags are reset on every pass, so only slot 0 stays marked
                        // as the main photo.
                        profileImage.setSelected(false);
                        if (j == 0) {
                            profileImage.setSelected(true);
                        }
                    } else {
                        continue;
                    }
                    // Unchecking the slot here stops it from taking a second name.
                    if (profileImage.isChecked()) {
                        profileImage.setFile(null);
                        profileImage.setLabel(userPics.get(i));
                        profileImage.setChecked(false);
                        profileImages.set(j, profileImage);
                        DialogUtils.logDebug("Request API", "EdituserProfile uploadImageList profileImage.getName() ="+ profileImage.getLabel());
                        break;
                    }
                }
            }
            // The slots are redrawn only when the stored user has a picture list.
            updateImageViews();
        }
    }

    /**
     * Pushes each slot's entry to its view, null entries for empty slots included. The switch
     * limits this to the six known views.
     */
    private void updateImageViews() {
        for (int index = 0; index < profileImages.size(); index++) {
            switch (index) {
                case 0:
                    firstImageView.setImageUrl(profileImages.get(index));
                    break;
                case 1:
                    secondImageView.setImageUrl(profileImages.get(index));
                    break;
                case 2:
                    thirdImageView.setImageUrl(profileImages.get(index));
                    break;
                case 3:
                    fourthImageView.setImageUrl(profileImages.get(index));
                    break;
                case 4:
                    fifthImageView.setImageUrl(profileImages.get(index));
                    break;
                case 5:
                    sixthImageView.setImageUrl(profileImages.get(index));
                    break;
            }
        }
    }


    /**
     * Done only closes the screen and posts nothing; saving happens in the upload and delete
     * paths. Other items return false without calling the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done) {
            finish();
            return true;
        }

        return false;
    }

    /**
     * Routes each returning activity by request code: 67 is the gallery, 68 the camera, 106 the
     * Facebook picker and 5 the Instagram picker. 999 and 103 are returns from the social connect
     * screen, and 203 is the cropper result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtils.logDebug("onActivityResult", "requestCode = "+requestCode);
        if (requestCode == 67 && resultCode == RESULT_OK && data != null) {

            // Gallery images are cropped to a 6:5 rectangle before use, and the crop result comes
            // back under 203.
            if (data.getData() != null) {
                CropImage.activity(data.getData())
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(6, 5)
                    .start(this);
            }

        } else if (requestCode == 68 && resultCode == RESULT_OK) {

            // The data URI is used when present; otherwise the image is read from cameraImageUri,
            // where the capture was asked to write it.
            if (data != null && data.getData() != null) {
                CropImage.activity(data.getData())
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(6, 5)
                    .start(this);
            } else if (cameraImageUri != null) {
                CropImage.activity(cameraImageUri)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(6, 5)
                    .start(this);
            }

        } else if (requestCode == 106) {
            // The picker returns a URL string under this extra. It becomes the slot's label with
            // no local file, so uploadPendingImages skips it and saveProfile posts the label
            // unchanged.
            if (data != null && data.hasExtra("intent_selected_photo")) {
                String imageUrl = data.getStringExtra("intent_selected_photo");
                if (!TextUtils.isEmpty(imageUrl)) {
                    FileEntry imageFile = new FileEntry();
                    imageFile.setLabel(imageUrl);
                    DialogUtils.logDebug("onActivityResult", "REQ_CODE_GET_FACEBOOK_PHOTO = "+imageUrl);
                    onImageSelected(imageFile);
                }
            }
        } else if (requestCode == 5) {
            // Handled the same way as the Facebook result, for the Instagram picker.
            if (data != null && data.hasExtra("intent_selected_photo")) {
                String imageUrl = data.getStringExtra("intent_selected_photo");
                if (!TextUtils.isEmpty(imageUrl)) {
                    FileEntry imageFile = new FileEntry();
                    imageFile.setLabel(imageUrl);
                    DialogUtils.logDebug("onActivityResult", "REQ_CODE_GET_INSTA_PHOTO = "+imageUrl);
                    onImageSelected(imageFile);
                }
            }

        } else if (requestCode == 103) {
            // Reached when the social connect screen closes. The result code is not checked; the
            // Instagram picker opens only if the refreshed settings report isShowOnline.
            socialAccount = AppPrefs.getSocialSettings();
            if (socialAccount != null && socialAccount.isShowOnline()) {

                Intent intent = new Intent(activity, InstagramPhotoPickerActivity.class);
                activity.startActivityForResult(intent, 5);
            }
        } else if (requestCode == 999) {
            socialAccount = AppPrefs.getSocialSettings();
            // The same flow for Facebook, gated on isFacebookLinked.
            if (socialAccount != null && socialAccount.isFacebookLinked()) {

                Intent intent = new Intent(activity, FacebookPhotoPickerActivity.class);
                activity.startActivityForResult(intent, 106);
            }
        }  else if (requestCode == 203) {
            // getActivityResult pulls either the cropped image URI or the crop error from the
            // returned intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The placeholder label marks the slot as a local image waiting for upload;
                    // uploadImage's success callback looks for this label to store the server file
                    // name. If the path cannot be resolved, the exception is printed and no slot
                    // changes.
                    FileEntry imageFile = new FileEntry();
                    imageFile.setFile(new File(UriPathUtils.getPathFromUri(resultUri)));
                    imageFile.setLabel("CAMERA_OR_GALLERY");
                    onImageSelected(imageFile);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == 204) {
                DialogUtils.showToast(activity, String.valueOf(result.getError()));
            }
        }
    }

    /**
     * Puts the image in the pending slot, clears the pending index and starts an upload and save
     * round. When no slot is pending the image is dropped, but the round still runs over the
     * existing slots.
     */
    private void onImageSelected(FileEntry imageFile) {
        if (pendingImageIndex != -1) {
            DialogUtils.logDebug("onActivityResult", "profileImage = "+imageFile.getLabel());

            // The new entry replaces the one that carried slot 0's selected flag, so the flag is
            // set again here.
            if (pendingImageIndex == 0) {
                imageFile.setSelected(true);
            }
            profileImages.set(pendingImageIndex, imageFile);
        }
        pendingImageIndex = -1;
        DialogUtils.showToast(activity, activity.getResources().getString(R.string.click_edit_profile));

        try {
            // A URISyntaxException from the round is only printed.
            uploadPendingImages();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an upload for every slot that holds a local file and whose label does not contain
     * "http"; each upload's success then calls saveProfile. The dialog is dismissed and
     * saveProfile is called directly only when no slot needs an upload. For example, one cropped
     * gallery image causes one upload and, once that succeeds, one save. A Facebook pick has no
     * file, so it goes straight to saveProfile.
     */
    private void uploadPendingImages() throws URISyntaxException {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        boolean pendingReq = false;
        for (FileEntry profileImage : profileImages) {
            if (profileImage != null && !profileImage.getLabel().contains("http") && profileImage.getFile() != null) {
                pendingReq = true;
                File image = profileImage.getFile();
                Log.d("#","uploading...");
                if ( image != null) {
                    uploadImage(image);
                }
            }
        }
        if (!pendingReq) {
            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (profileImages != null) {
                saveProfile(profileImages);
            }
        }
    }

    /**
     * Posts the names of all filled slots as the user's picture list. On success it stores the
     * returned user and writes the server names back into the slots. Every caller passes the
     * profileImages field itself, so the set call below writes into the same list this loop reads.
     */
    private void saveProfile(final List<FileEntry> profileImages) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            final List<String> bImgList = new ArrayList<>();
            FileEntry bImg;
            for (int j = 0; j < profileImages.size(); j++) {
                bImg = profileImages.get(j);
                // A slot counts as filled when its label is neither null nor the text "null" in
                // any letter case. Only filled slots are posted and marked checked, and
                // onProfileImagesUploaded pairs the server's names with the checked slots in slot
                // order.
                if(bImg != null && bImg.getLabel() != null) {
                    bImg.setChecked(false);
                    if (!bImg.getLabel().toLowerCase().equals("null")) {
                        bImgList.add(bImg.getLabel());
                        bImg.setChecked(true);
                        DialogUtils.logDebug("Request API", "EdituserProfile arrayList bImg.getName() ="+ bImg.getLabel());
                    }
                    this.profileImages.set(j, bImg);
                }
            }
            // The in-memory user gets the new list before the request body is built from it; a
            // cancelled retry restores the stored user.
            user.setPictures(bImgList);
            DialogUtils.logDebug("Request API", "requestFetchUserData ="+ApiUrls.updateProfileUrl);
            DialogUtils.logDebug("Request Data", "requestFetchUserData ="+RequestBodies.buildUserPicsBody(user).toString());

            ApiRequest request = new ApiRequest(Request.Method.POST,ApiUrls.updateProfileUrl,RequestBodies.buildUserPicsBody(user),
                    null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed only while the activity is alive. The retry dialog
                    // then offers to resend the same list.
                    if (progressDialog != null && !activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity,
                            DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry),
                            getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    saveProfile(profileImages);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancel reloads the stored user, which discards the picture
                                    // list set above.
                                    user = AppPrefs.getUser();
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "getRawDataForFetch jsonObj ="+jsonObj.toString());
                    ResultHolder result = new ResultHolder();
                    // parseStatus decides whether the call succeeded; only then is the user from
                    // the reply parsed and stored.
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);

                    if (option.isEnabled()) {
                        User userWithPics = com.talvirex.takenmate.utils.ResponseParser.parseUser(jsonObj, true);
                        if (user != null) {
                            AppPrefs.saveUser(userWithPics);
                        }
                        if (userWithPics != null && userWithPics.getUserId() != null) {
                            if (user != null && user.getUserId() != null) {
                                // Removes the cached thumbnail and main picture for this user id
                                // from the image loader's memory and disk caches. Both URLs depend
                                // only on the id, so without this the views would keep showing the
                                // old images.
                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AppUtils.getThumbUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AppUtils.getThumbUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AppUtils.getUserpicUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AppUtils.getUserpicUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                            }
                            AppPrefs.saveUser(userWithPics);
                            // Reloading keeps the field equal to the stored user.
                            user = AppPrefs.getUser();
                            DialogUtils.logDebug("Request API" , "getRawDataForFetch switchFragment(UserProfileFragmen");
                        }
                    }
                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result == null) {
                        DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {

                        Option option = result.getOption();
                        // On success the server's names are copied into the posted slots. On
                        // failure handleApiStatus is called first, and the option's message is
                        // shown only when it returns true.
                        if (option.isEnabled()) {
                            onProfileImagesUploaded();
                        } else if (!DialogUtils.handleApiStatus(activity, option)) {
                        } else {
                            DialogUtils.showOkDialog(activity, option.getSecond());
                        }

                    }
                }

            }) {

                @Override
                public Map<String, String> getHeaders() {

                    // Every server request from this screen sends the session headers.
                    return RequestBodies.getSessionHeaders();
                }
            };
            // The request joins the app's shared queue, tagged with its URL.
            TakenMate.getInstance().addToRequestQueue(request,ApiUrls.updateProfileUrl);
        } catch (JSONException e) {

        }
    }

    /**
     * Asks the server to remove one stored picture by name and, on success, empties the pending
     * slot. onParsed clears the slot only while pendingImageIndex is still set, so changing the
     * index during the request would clear a different slot or none.
     */
    private void deleteProfileImage(final String imageName) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        try {
            DialogUtils.logDebug("Request API", "requestFetchUserData ="+ApiUrls.deleteProfileImageUrl);
            DialogUtils.logDebug("Request Data", "requestFetchUserData ="+RequestBodies.deletePicBody(user.getUserId(),imageName).toString());

            ApiRequest request = new ApiRequest(Request.Method.POST,ApiUrls.deleteProfileImageUrl,RequestBodies.deletePicBody(user.getUserId(),imageName),
                    null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtils.showRetryDialog(activity,
                            DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry),
                            getResources().getString(R.string.btn_cancel),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Retry sends the same name again, and pendingImageIndex still
                                    // points at the slot.
                                    deleteProfileImage(imageName);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    user = AppPrefs.getUser();
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }, new com.talvirex.takenmate.listeners.ResponseParser() {

                @Override
                public ResultHolder parseResponse(JSONObject jsonObj) throws JSONException {

                    DialogUtils.logDebug("Request API", "getRawDataForFetch jsonObj ="+jsonObj.toString());
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(jsonObj);
                    result.setOption(option);

                    // applyUserPics updates the user's pictures from the reply, and the result is
                    // stored before the UI reacts.
                    if (option.isEnabled() && user != null) {
                        user = com.talvirex.takenmate.utils.ResponseParser.applyUserPics(user,jsonObj);
                        AppPrefs.saveUser(user);
                    }
                    return result;
                }

                @Override
                public void onParsed(ResultHolder result) {

                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result == null) {
                        DialogUtils.logWarn(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {

                        Option option = result.getOption();
                        if (option.isEnabled()) {
                            // The slot is emptied locally rather than reloaded from the user. The
                            // image caches for this user id are then purged in the same way as in
                            // saveProfile.
                            if (pendingImageIndex != -1) {
                                profileImages.set(pendingImageIndex, null);
                                pendingImageIndex = -1;
                                updateImageViews();
                                if (user != null && user.getUserId() != null) {
                                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AppUtils.getThumbUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AppUtils.getThumbUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AppUtils.getUserpicUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
                                    com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AppUtils.getUserpicUrl(user.getUserId()), com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
                                }

                                DialogUtils.showOkDialog(activity, getResources().getString(R.string.delete_image_msg_success));
                            }

                        } else if (!DialogUtils.handleApiStatus(activity, option)) {
                        } else {
                            DialogUtils.showOkDialog(activity, option.getSecond());
                        }

                    }
                }

            }) {

                @Override
                public Map<String, String> getHeaders() {

                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request,ApiUrls.deleteProfileImageUrl);
        } catch (JSONException e) {

        }
    }

    /**
     * The request code is ignored; the result is forwarded to PermissionManager, whose callbacks
     * were supplied in onPhotoSourceSelected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtils.logDebug("GetCountryCode", "EditProfileActivity PermissionsManager");
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Acts on the entry picked in a slot dialog, matched by its text against the localized labels.
     * The slot index is stored first, so any later result lands in that slot. Choosing cancel
     * matches no branch and leaves the index set.
     */
    public void onPhotoSourceSelected(String which, final int index) {
        pendingImageIndex = index;
        if (which.equals(activity.getResources().getString(R.string.gallery_action))) {
            // The gallery needs both storage permissions. Once they are granted, a chooser for any
            // image type opens with request code 67; if no app handles it, nothing happens.
            PermissionManager.getInstance().requestPermissions(activity, new String[]{
                    permission.READ_EXTERNAL_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionCallback() {
                @Override
                public void onGranted() {

                    try {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 67);
                    } catch (ActivityNotFoundException anfe) {

                    }

                }

                @Override
                public void onDenied(String permission) {
                    DialogUtils.showOkDialog(activity,getResources().getString(R.string.alert_required_read_permission));
                }
            });
        } else if (which.equals(activity.getResources().getString(R.string.camera_roll_action))) {

            // The camera also needs CAMERA. A file provider content URI is created for the photo.
            // If that fails, the intent goes without EXTRA_OUTPUT, and onActivityResult can then
            // use only the result data.
            PermissionManager.getInstance().requestPermissions(activity, new String[]{
                    permission.READ_EXTERNAL_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.CAMERA
                }, new PermissionCallback() {
                @Override
                public void onGranted() {

                    try {
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraImageUri = DialogUtils.createImageUri(activity,"com.takenmatellc.takenmate.fileprovider");
                        if (cameraImageUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        }
                        startActivityForResult(intent, 68);
                    } catch (ActivityNotFoundException anfe) {

                    }

                }

                @Override
                public void onDenied(String permission) {
                    DialogUtils.showOkDialog(activity,getResources().getString(R.string.alert_required_read_permission));
                }
            });

        } else if (which.equals(activity.getResources().getString(R.string.delete_photo_action))) {
            // A slot holding a local file or a label containing "http" is only cleared on the
            // device. Any other label is treated as a stored server name and deleted on the
            // server, and the slot is cleared once that succeeds.
            if (pendingImageIndex != -1) {
                final FileEntry profileImage = profileImages.get(pendingImageIndex);
                if (profileImage.getFile() != null || profileImage.getLabel().contains("http")) {
                    profileImages.set(pendingImageIndex, null);
                    // A local clear resets the index at once, because no server reply will do it.
                    pendingImageIndex = -1;
                    updateImageViews();
                } else {
                    if (profileImage.getLabel() != null) {
                        deleteProfileImage(profileImage.getLabel());
                    }
                }
            }

        } else if (which.equals(activity.getResources().getString(R.string.facebook_action))) {

            // With no stored settings the picker opens directly. When the settings say Facebook is
            // not linked, the social connect screen runs first, and its return under 999 opens the
            // picker.
            socialAccount = AppPrefs.getSocialSettings();
            if (socialAccount != null && !socialAccount.isFacebookLinked() ) {
                startSocialConnect("intent_request_code", 999);

            } else {
                Intent fbIntent = new Intent(activity, FacebookPhotoPickerActivity.class);
                activity.startActivityForResult(fbIntent, 106);
            }

        } else if (which.equals(activity.getResources().getString(R.string.instagram_action))) {

            // The same pattern for Instagram, gated on isShowOnline and returning under 103.
            socialAccount = AppPrefs.getSocialSettings();
            if (socialAccount != null && !socialAccount.isShowOnline()) {
                startSocialConnect("intent_request_code", 103);

            } else {
                Intent instaIntent = new Intent(activity, InstagramPhotoPickerActivity.class);
                activity.startActivityForResult(instaIntent, 5);
            }
        }
    }

    /**
     * The request code is sent as an extra under the given key and also used as the request code,
     * so onActivityResult can open the matching picker when the screen returns.
     */
    private void startSocialConnect(final String requestCodeKey, final int requestType) {

        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra(requestCodeKey, requestType);
        startActivityForResult(intent, requestType);
    }

    /**
     * Both gc calls only request a collection; the runtime is free to ignore them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from doubling if the menu is built again. The inflated menu
        // provides action_done.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_action_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Binds a slot view to its index, so both dialogs report the choice for the right slot.
     */
    class ProfileImageClickListener implements ViewClickListener {

        int index;

        public ProfileImageClickListener(int index) {
            super();
            this.index = index;
        }

        /**
         * A tap on a filled slot offers delete or cancel, on an empty one the photo sources. A long
         * press offers the photo sources.
         */
        @Override
        public void onViewTap(View view) {
            DialogUtils.showListDialog(activity,
                    profileImages.get(index) == null ? actionItems : deleteItems, new StringCallback() {
                        @Override
                        public void onResult(String which) {
                            onPhotoSourceSelected(which, index);
                        }
                    });
        }

        /**
         * A long press offers the sources even on a filled slot. The picked image then overwrites
         * that slot, and the old name drops out of the list that saveProfile posts.
         */
        @Override
        public void onViewLongPress(View view) {
            DialogUtils.showListDialog(activity,
                    actionItems, new StringCallback() {
                        @Override
                        public void onResult(String which) {
                            onPhotoSourceSelected(which, index);
                        }
                    });
        }
    }

    /*************************** Upload image ***********************/

    public void uploadImage(final File selectedImage) {

        // Uploads one local image. The target folder defaults to the app's user pictures folder
        // and is replaced by the appKey entry of the JSON stored under the bucket name key.
        // Missing, empty or unparseable JSON keeps the default.
        String imagePath = CdnConfig.getUserPicsFolder();
        String bucketConfig = AppPrefs.getString(AppConstants.s3ImageBucketNameKey);
        if (bucketConfig != null && bucketConfig.length() > 0) {
            try {
                JSONObject jSONObject = new JSONObject(bucketConfig);
                if (jSONObject.has(AppConstants.appKey) && !jSONObject.isNull(AppConstants.appKey)) {
                    imagePath = jSONObject.getString(AppConstants.appKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The folder is sent as the "bucketName" field and the image as the part named "file".
        Map<String, String> params = new HashMap<>();
        params.put("bucketName", imagePath);

        Map<String, File> files = new HashMap<>();
        files.put("file", selectedImage);

        ResponseCallback callback = new ResponseCallback() {

            // On success the server's file name goes to the first slot still carrying the
            // placeholder label, and that triggers a save. With one upload in flight this is the
            // slot the image came from. With several, names go to slots in index order as the
            // replies arrive.
            @Override
            public void onSuccess(ResultHolder resultHolder) {

                Message message = (Message) resultHolder.getPayload();
                if (message == null || profileImages == null || profileImages.size() <= 0) {
                    return;
                }
                // A reply without a file name is handled as a failure.
                if (message.getFileName() == null) {
                    onError(resultHolder.getOption());
                    return;
                }

                int position = -1;
                for (int i = 0; i < profileImages.size(); i++) {
                    FileEntry profileImage = profileImages.get(i);
                    if (profileImage != null && "CAMERA_OR_GALLERY".equals(profileImage.getLabel())) {
                        position = i;
                        break;
                    }
                }

                // If no placeholder slot remains, the name is dropped and no save happens.
                if (position >= 0) {
                    profileImages.get(position).setLabel(message.getFileName());
                    saveProfile(profileImages);
                }
            }

            @Override
            public void onError(Option error) {
                for (int i = 0; i < profileImages.size(); i++) {
                    FileEntry profileImage = profileImages.get(i);
                    // The file is compared by reference, so only a slot that still holds this
                    // exact File and the placeholder label is emptied.
                    if (profileImage != null && profileImage.getFile() == selectedImage
                            && "CAMERA_OR_GALLERY".equals(profileImage.getLabel())) {
                        profileImages.set(i, null);
                    }
                }
                updateImageViews();
                if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error != null && error.getSecond() != null) {
                    DialogUtils.showOkDialog(activity, error.getSecond());
                }
            }
        };

        new NetworkRequest(activity, activity, progressDialog, callback,false).send(
                ApiUrls.imageUploadUrl,
                ApiUrls.imageUploadUrl,
                files, RequestBodies.getSessionHeaders(), params,
                new JsonParser() {
                    @Override
                    public ResultHolder parse(JSONObject jObj) throws JSONException {

                        // Turns the reply into a status option and a Message holding the uploaded
                        // file name; onSuccess reads that Message back from the payload.
                        ResultHolder result = new ResultHolder();
                        result.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(jObj));
                        Message message = com.talvirex.takenmate.utils.ResponseParser.parseFileUpload(jObj);

                        result.setPayload(message);

                        return result;
                    }
                });
    }
}
