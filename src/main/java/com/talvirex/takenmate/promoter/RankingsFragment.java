/*
 * Shows the cached user's promoter progress: the promoter code or campaign text, a level and
 * download count, a descending list of levels, and a heart image filled in proportion to progress.
 * When the view is created it either posts a request for the stats or, if a DownloadTask from an
 * earlier request is still held, redraws from it. The request's parser stores the parsed stats in
 * promoterStats and saves the code into the cached user. On an enabled status, onParsed then calls
 * showPromoterData, which reads that field. Tapping the invite text opens the invite screen inside
 * MainActivity or by starting it.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.RankingAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.listeners.RecyclerItemTouchListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.Counter;
import com.talvirex.takenmate.modules.DownloadTask;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the promoter's referral progress.
 */
public class RankingsFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Read from AppPrefs in onCreate. Its id drives the stats request, and its nickname and
     * campaign fields drive the labels.
     */
    private User user;

    private TextView promoterCodeText, downloadMessageText, levelCountText, downloadCountText, moreDownloadText, campaignText;

    private LinearLayout promoterLayout;
    private TextView charityNameText, charityLabelText;
    /**
     * Last parsed stats, null until a response parses. It lives on the fragment rather than the
     * view, so it outlasts onDestroyView and lets a recreated view redraw without a new request.
     */
    private DownloadTask promoterStats;
    /**
     * Created again in every onCreateView and cleared in onDestroyView, so the callbacks
     * null-check it before showing or dismissing.
     */
    private Dialog progressDialog;
    private Activity activity;
    private RecyclerView levelsList;
    private RankingAdapter levelsAdapter;
    private View rootView;
    private ImageView heartImage;
    private ScrollView scrollView;
    private TextView inviteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because view building and the request callbacks below use it for resources,
        // dialogs and navigation.
        activity = getActivity();
        user = AppPrefs.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rankings, container, false);
        progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);
        if (isAdded()) {
            bindViews(rootView);
            // Shows zeroed counts until showPromoterData runs, so no stale numbers appear while
            // the request is pending.
            resetCounters();
            if (user != null && user.getUserId() != null) {
                // Request the promoter data if it is not loaded yet
                if (promoterStats == null) {
                    requestPromoterData(user.getUserId());
                }
                // Else update UI with stored data
                else {
                    showPromoterData();
                }
            }
        }
        return rootView;
    }

    /**
     * Looks up the views by id and sets up the levels list. It must run before resetCounters and
     * showPromoterData, which write to these views.
     */
    private void bindViews(View rootView) {
        promoterCodeText = (TextView) rootView.findViewById(R.id.textPromoterCode);
        downloadMessageText = (TextView) rootView.findViewById(R.id.textViewDownloadMessage);
        levelCountText = (TextView) rootView.findViewById(R.id.textLevelCount);
        downloadCountText = (TextView) rootView.findViewById(R.id.textDownloadCount);
        moreDownloadText = (TextView) rootView.findViewById(R.id.textViewMoreDownloadToReachLevel);
        promoterLayout = (LinearLayout) rootView.findViewById(R.id.linearPromoter);
        campaignText = (TextView) rootView.findViewById(R.id.textViewCampaign);
        charityNameText = (TextView) rootView.findViewById(R.id.textCharityName);
        charityLabelText = (TextView) rootView.findViewById(R.id.txtCharityLabel);
        levelsList = (RecyclerView) rootView.findViewById(R.id.recyclerViewLevels);
        inviteText = (TextView) rootView.findViewById(R.id.txtInviteDownload);
        // Vertical-only layout manager. stackFromEnd anchors the list to its end, so the lowest
        // count (1), which is added last, starts in view at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {

            @Override
            public boolean canScrollVertically() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setStackFromEnd(true);
        levelsList.setLayoutManager(layoutManager);
        heartImage = (ImageView) rootView.findViewById(R.id.imageViewHeart);
        // Reference ScrollView
        scrollView = (ScrollView) rootView.findViewById(com.facebook.R.id.scrollView);
        /*Click Listeners*/
        inviteText.setOnClickListener(this);
    }

    /**
     * Sets the level to 0 and the downloads to the text_downloads string with 0. A missing or
     * empty nickname hides both the charity name and its label instead of showing a blank.
     */
    private void resetCounters() {
        levelCountText.setText("0");
        downloadCountText.setText(activity.getResources().getString(R.string.text_downloads, "0"));
        if (user.getNickname() != null && user.getNickname().length() > 0) {
            charityNameText.setText(user.getNickname());
        } else {
            charityNameText.setVisibility(View.GONE);
            charityLabelText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Add OnItemTouchListener to respond to any touch event on list item
        levelsList.addOnItemTouchListener(new RecyclerItemTouchListener(activity, levelsList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    /**
     * Replaces the adapter on each call, handing RankingAdapter the full counter list and the
     * getRetryCount() value passed as the level.
     */
    private void setLevels(List<Counter> levels, int level) {
        levelsAdapter = new RankingAdapter(activity, levels, level);
        levelsList.setAdapter(levelsAdapter);
    }

    /**
     * Draws the held promoterStats into the views. It expects the field to be non-null, which both
     * callers check before calling.
     */
    private void showPromoterData() {
        FeatureFlags flags = AppPrefs.getSettings();
        // Campaign text replaces the promoter code only when the user has a non-empty campaign id
        // and the campaign flag is on. Both other paths show the code from getUrl().
        if (user.getCampaignId() != null && !TextUtils.isEmpty(user.getCampaignId())) {
            if (flags.isCampaign()) {
                if (user.getCampaignText() != null) {
                    campaignText.setText(user.getCampaignText());
                }
                campaignText.setVisibility(View.VISIBLE);
                promoterLayout.setVisibility(View.GONE);
            } else {

                promoterLayout.setVisibility(View.VISIBLE);
                campaignText.setVisibility(View.GONE);
                promoterCodeText.setText(promoterStats.getUrl());
            }
        } else {
            promoterLayout.setVisibility(View.VISIBLE);
            campaignText.setVisibility(View.GONE);
            promoterCodeText.setText(promoterStats.getUrl());
        }
        // getRetryCount() serves as the current level and getProgress() as the level total. With
        // retryCount 3 and progress 10, both message views name level 4 and the getStartTime()
        // value; with retryCount 10 and progress 10, both are blanked.
        int startTime = promoterStats.getRetryCount();

        if (promoterStats.getProgress() > startTime) {
            int reachLevel = promoterStats.getRetryCount() + 1;
            downloadMessageText.setText(activity.getResources().getString(R.string.text_more_download_reach_level, promoterStats.getStartTime() + "", "" + reachLevel));
            moreDownloadText.setText(activity.getResources().getString(R.string.text_more_download_reach_level, promoterStats.getStartTime() + "", "" + reachLevel));
        } else {
            moreDownloadText.setText("");
            downloadMessageText.setText("");
        }
        levelCountText.setText(promoterStats.getRetryCount() + "");
        downloadCountText.setText(activity.getResources().getString(R.string.text_downloads, promoterStats.getDownloaded() + ""));
        List<Counter> counters = new ArrayList<>();
        // Builds one counter per level, counting down from getProgress() but never from fewer than
        // 10: progress 15 gives 15..1, and progress 4 gives 10..1.
        int lowest = 10;
        if (promoterStats.getProgress() > 10) {
            lowest = promoterStats.getProgress();
        }
        for (int i = lowest; i > 0; i--) {
            Counter c = new Counter();
            c.setCount(i);
            counters.add(c);
        }
        setLevels(counters, promoterStats.getRetryCount());
        // Integer percent of levels reached. For retryCount 3 of progress 8, 300/8 gives 37, drawn
        // as a partly filled heart; 0 keeps the empty heart, and 100 or more shows the filled one.
        int progress = (promoterStats.getRetryCount() * 100) / promoterStats.getProgress();

        // Reset to the empty heart first because createHeartBitmap uses the current drawable as
        // its base. Without this, a second call would draw over the earlier composite bitmap.
        heartImage.setImageResource(R.drawable.ic_heart);
        if (progress > 0 && progress < 100) {
            heartImage.setImageBitmap(createHeartBitmap(progress));
        } else if (progress >= 100) {
            heartImage.setImageResource(R.drawable.ic_heart_filled);
        }
        // focus on top
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The parameter is the user id and shadows the user field, which is why the callbacks reach
     * the field through RankingsFragment.this. Posts the body from buildFbAppIdBody and tags the
     * queued request with the stats URL.
     */
    private void requestPromoterData(final String user) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        try {
            DialogUtils.logDebug("Request API", ApiUrls.URL_PROMOTER_STATS);
            DialogUtils.logDebug("Request Data", RequestBodies.buildFbAppIdBody(user).toString());
            ApiRequest request = new ApiRequest(Request.Method.POST,
                    ApiUrls.URL_PROMOTER_STATS, RequestBodies.buildFbAppIdBody(user),
                    null, new Response.ErrorListener() {
                // On failure the dialog is dismissed and a retry prompt is offered. Retry calls
                // this method again with the id read fresh from the user field; cancel only closes
                // the prompt.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hide Progress Dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Show message for Network Connection Errors.
                    DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error),
                            activity.getResources().getString(R.string.btn_retry), activity.getResources().getString(R.string.btn_cancel), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            if (RankingsFragment.this.user != null && RankingsFragment.this.user.getUserId() != null) {
                                // Retry the request
                                requestPromoterData(RankingsFragment.this.user.getUserId());
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject object) {
                    // Records the parsed status in the holder first, so onParsed can branch on it
                    // even if the campaign parse below throws.
                    ResultHolder holder = new ResultHolder();
                    Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(object);
                    holder.setOption(option);
                    try {
                        // Overwrites the field, then stores the code from getUrl() as the cached
                        // user's promoter id and persists it through AppPrefs.saveUser. On a
                        // JSONException the field keeps whatever it held before, and that value
                        // goes into the payload.
                        promoterStats = com.talvirex.takenmate.utils.ResponseParser.parseCampaign(object);
                        // store the promoter id in the cached user
                        RankingsFragment.this.user.setPromoterId(RankingsFragment.this.promoterStats.getUrl());
                        AppPrefs.saveUser(RankingsFragment.this.user);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder.setPayload(promoterStats);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder holder) {
                    // hide Progress Dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (holder == null) {
                        DialogUtils.logError(this.getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        Option option = holder.getOption();
                        // A disabled status skips drawing. The toast with option.getSecond()
                        // appears only when handleApiStatus returns true.
                        if (option.isEnabled()) {
                            // Display share download progress Promoter data
                            if (promoterStats != null) {
                                showPromoterData();
                            }
                        } else {
                            if (DialogUtils.handleApiStatus(activity, option)) {
                                DialogUtils.showToast(activity, option.getSecond());
                            }
                        }
                    }

                }
            }) {
                // Sends the session headers from RequestBodies with this request.
                @Override
                public Map<String, String> getHeaders() {
                    return RequestBodies.getSessionHeaders();
                }
            };
            TakenMate.getInstance().addToRequestQueue(request, ApiUrls.URL_PROMOTER_STATS);
        } catch (JSONException e1) {
        }
    }

    /**
     * Returns a bitmap the size of heartImage's current drawable, which must be a BitmapDrawable,
     * with the bottom percent of the filled heart drawn over it, aligned bottom-right. For a
     * filled image 200 pixels high and percent 30, cropY is 200 * 70 / 100 = 140, so the bottom 60
     * rows are kept and drawn at y = height - 60.
     */
    public Bitmap createHeartBitmap(int percent) {
        BitmapDrawable d = (BitmapDrawable) heartImage.getDrawable();
        Bitmap bmp = d.getBitmap();
        Bitmap filled = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart_filled);
        int cropY = filled.getHeight() * (100 - percent) / 100;
        Bitmap croppedFilled = Bitmap.createBitmap(filled, 0, cropY, filled.getWidth(), filled.getHeight() - cropY);
        Bitmap res = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(res);
        canvas.drawBitmap(bmp, new Matrix(), null);
        canvas.drawBitmap(croppedFilled, canvas.getWidth() - croppedFilled.getWidth(), canvas.getHeight() - croppedFilled.getHeight(), null);
        return res;
    }

    @Override
    public void onClick(View v) {
        // Only the invite text is registered with this listener, in bindViews.
        switch (v.getId()) {
            /*Open invite screen*/
            case R.id.txtInviteDownload:
                openInviteScreen();
                break;

        }
    }

    /**
     * Flags the invite screen as opened from downloads rather than vouch. Inside MainActivity it
     * swaps in InviteSingleFragment directly; from any other activity it starts MainActivity with
     * the fragment's class name under launchFragment and the bundle under AppConstants.bundleKey.
     */
    private void openInviteScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("vouch_clicked", false);
        bundle.putBoolean("download_clicked", true);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).replaceFragment(InviteSingleFragment.class, true, bundle);
        } else {
            Intent inviteIntent = new Intent(activity, MainActivity.class);
            inviteIntent.putExtra("launchFragment", InviteSingleFragment.class.getName());
            inviteIntent.putExtra(AppConstants.bundleKey, bundle);
            activity.startActivity(inviteIntent);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Releases the view tree and adapter but keeps promoterStats and user, so the next
     * onCreateView redraws without refetching and builds a new progress dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(levelsList);
        DialogUtils.recycleView(rootView);
        levelsAdapter = null;
        progressDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
