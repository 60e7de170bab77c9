/*
 * Shows a grid of photo URLs for one user, either taken straight from the fragment arguments or
 * fetched from the server by an id. onCreateView picks the source: an "intent_to_fb_id" argument
 * starts loadFbPhotos, while an "intent_user_photos" list is shown at once. The fetch parses the
 * server reply into the shared photoUrls field, and the result callback then calls showPhotos,
 * which reads that same field. A failed request offers a retry that reads the fbId field again
 * rather than the id first passed in.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.UserPhotoAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FbPhotosFragment extends ActionBarFragment
{
    RecyclerView photosRecycler;
    Dialog progressDialog;
    Activity activity;
    TextView emptyText;
    View rootView;
    /**
     * Shared state: the response parser overwrites it and showPhotos reads it. It stays null until
     * a list is passed in or parsed.
     */
    List<String> photoUrls;
    Bundle arguments;
    /**
     * Set only from the "intent_to_fb_id" argument; the retry handler reads this field, not the
     * parameter of loadFbPhotos.
     */
    String fbId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_fb_photos, container, false);

        activity = getActivity();

        // Created before any loading starts, because loadFbPhotos shows it and both request
        // callbacks dismiss it.
        progressDialog = DialogUtils.createProgressDialog(activity,
                "", activity.getResources().getString(R.string.alert_please_wait), false);

        bindViews(rootView);

        arguments = getArguments();

        // The id key is checked first, so when both keys are present the server fetch wins over
        // the passed list. With neither key, or no arguments at all, nothing is loaded and the
        // recycler is left without an adapter.
        if(getArguments() != null)
        {
            if(arguments.containsKey("intent_to_fb_id"))
            {
                fbId = getArguments().getString("intent_to_fb_id");

                loadFbPhotos(fbId);
            }
            else if(arguments.containsKey("intent_user_photos"))
            {
                // The cast only checks that the value is a List; the element type is not checked
                // here.
                photoUrls = (List<String>)arguments.getSerializable("intent_user_photos");

                showPhotos();
            }
        }

        return rootView;
    }


    private void bindViews(View rootView)
    {
        emptyText = (TextView)rootView.findViewById(R.id.txtPhotos);
        // Hidden at bind time, and nothing in this class makes it visible again.
        emptyText.setVisibility(View.GONE);

        photosRecycler = (RecyclerView)rootView.findViewById(R.id.recyclerViewPhotos);
    }

    private void showPhotos()
    {
        // A null or empty list returns without touching the recycler. Otherwise two vertical
        // staggered columns are used, dropping to one for a single photo: 1 URL spans the full
        // width, while 5 URLs are spread over two columns.
        if(photoUrls != null && photoUrls.size() > 0) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // Lets the layout manager move items between columns to close gaps left by items of
            // different heights.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

            if(photoUrls.size() == 1) {
                staggeredGridLayoutManager.setSpanCount(1);
            }

            photosRecycler.setLayoutManager(staggeredGridLayoutManager);
            UserPhotoAdapter photoAdapter = new UserPhotoAdapter(activity, photoUrls);

            photosRecycler.setAdapter(photoAdapter);
        }
    }

    private void loadFbPhotos(String userId)
    {
        // Showing only when it is not already visible keeps a retry from calling show on a dialog
        // that is still up.
        if(progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        try
        {
            DialogUtils.logDebug("Request API", ApiUrls.getUserPhotosUrl);
            DialogUtils.logDebug("Request Data", RequestBodies.buildAppFbIdBody(userId).toString());

            ApiRequest getUserPhotosRequest = new ApiRequest(Request.Method.POST, ApiUrls.getUserPhotosUrl,
                    RequestBodies.buildAppFbIdBody(userId),
                    null, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),
                            activity.getResources().getString(R.string.btn_retry),
                            activity.getResources().getString(R.string.btn_cancel), new ConfirmListener()
                            {
                                @Override
                                public void onConfirm(DialogInterface dialog)
                                {
                                    dialog.dismiss();

                                    // TextUtils.isEmpty is also true for null, so any missing or
                                    // empty id skips the retry and the dialog just closes.
                                    if(fbId != null && !TextUtils.isEmpty(fbId))
                                    {
                                        loadFbPhotos(fbId);
                                    }
                                }

                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }, new ResponseParser()
            {
                @Override
                public ResultHolder parseResponse(JSONObject object)
                {
                    ResultHolder resultHolder = new ResultHolder();

                    // The status is stored before the list is parsed, so a failed list parse still
                    // leaves a status for onParsed to act on.
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(object));

                    try
                    {
                        // On a JSONException the field keeps its earlier value, null on a first
                        // load, and that value becomes the payload.
                        photoUrls = com.talvirex.takenmate.utils.ResponseParser.parseUserPicsList(object);
                    }
                    catch(JSONException e1)
                    {
                        e1.printStackTrace();
                    }

                    resultHolder.setPayload(photoUrls);

                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder r)
                {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if(r == null)
                    {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    }
                    else
                    {
                        Option status = r.getOption();

                        // An enabled status with a non-null list redraws the grid from the field.
                        // A disabled status goes to handleApiStatus, and the message from
                        // getSecond is shown as a toast only when that call returns true.
                        if (status.isEnabled())
                        {
                            if (photoUrls != null)
                            {
                                showPhotos();
                            }
                        }
                        else
                        {
                            if(DialogUtils.handleApiStatus(activity, status))
                                DialogUtils.showToast(activity, status.getSecond());
                        }
                    }
                }
            })
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    // Session headers are attached each time the queue asks this request for its
                    // headers.
                    return RequestBodies.getSessionHeaders();
                }
            };

            // The URL also serves as this request's tag in the shared queue.
            TakenMate.getInstance().addToRequestQueue(getUserPhotosRequest, ApiUrls.getUserPhotosUrl);
        }
        catch(JSONException e1)
        {
            // request body could not be built, nothing is sent
        }
    }
}
