package com.talvirex.takenmate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.adapters.InstaPhotoGridAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Facebook photos (InstagramPhotoPickerActivity: Instagram's); the tapped one goes back
 * as "intent_selected_photo".
 */
public class FacebookPhotoPickerActivity extends AppCompatActivity {

    RecyclerView photoGrid;
    List<String> photos = new ArrayList<>();
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        setTitle(getResources().getString(networkName()));
        progressDialog = DialogUtils.createProgressDialog(this, "", getResources().getString(R.string.alert_please_wait), false);
        photoGrid = (RecyclerView) findViewById(R.id.photoGrid);
        photoGrid.setLayoutManager(new GridLayoutManager(this, 3));
        fetchPhotos();
    }

    protected int networkName() {
        return R.string.text_facebook;
    }

    protected JSONObject typeBody() throws JSONException {
        return RequestBodies.buildFacebookTypeBody();
    }

    protected List<String> parseImages(JSONObject response) throws JSONException {
        return com.talvirex.takenmate.utils.ResponseParser.parseFbImages(response);
    }

    private void showPhotos() {
        findViewById(R.id.txtNoPhotos).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        InstaPhotoGridAdapter adapter = new InstaPhotoGridAdapter(photos);
        adapter.setListener(new InstaPhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos < photos.size()) {
                    Intent data = new Intent();
                    data.putExtra("intent_selected_photo", photos.get(pos));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        photoGrid.setAdapter(adapter);
    }

    private void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void fetchPhotos() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.getNetworkImagesUrl);
            DialogUtils.logDebug("Request Data", typeBody().toString());
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getNetworkImagesUrl,
                    typeBody(), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    DialogUtils.showRetryDialog(FacebookPhotoPickerActivity.this, DialogUtils.getErrorMessage(error),
                            getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    fetchPhotos();
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder result = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
                    result.setOption(option);
                    if (option.isEnabled()) {
                        result.setPayload(parseImages(response));
                    }
                    return result;
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onParsed(ResultHolder result) {
                    hideProgress();
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else if (result.getOption().isEnabled()) {
                        photos = (List<String>) result.getPayload();
                        showPhotos();
                    } else if (DialogUtils.handleApiStatus(FacebookPhotoPickerActivity.this, result.getOption())) {
                        DialogUtils.showToast(FacebookPhotoPickerActivity.this, result.getOption().getSecond());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.getNetworkImagesUrl);
        } catch (JSONException e) {
            hideProgress();
        }
    }
}
