/*
 * Shows the friends of one user, whose id arrives in the fragment arguments, as a 3-column grid
 * that loads 50 entries per page from a POST request carrying limit and skip values. Each
 * response's parser appends the new entries to the shared friends list and stores the server's
 * total count. The success callback then rebuilds the grid around that same list. An
 * endless-scroll listener asks for the next page while loadingMore is false and the total is not
 * yet reached. Tapping a cell opens that user's profile in the host activity.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.adapters.FriendGridAdapter;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.EndlessGridScrollListener;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.modules.TextItem;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LegitFriendsFragment2 extends ActionBarFragment implements View.OnClickListener {
	Activity activity;
	View rootView;

	TextView connectionsText;

	RecyclerView recyclerView;

	private GridLayoutManager gridLayoutManager;

	/**
	 * Holds every page loaded so far and outlives the view, so a recreated view shows it again
	 * without refetching.
	 */
	List<TextItem> friends = new ArrayList<>();

	/**
	 * Set when a page request starts and cleared when it succeeds, is cancelled, or fails after
	 * detach; blocks the scroll listener from requesting again meanwhile.
	 */
	boolean loadingMore;
	/**
	 * Total reported by the server; stays 0 until the first successful response, so isLastPage2
	 * returns false before then.
	 */
	int totalCount = 0;
	int pageSize = 50;
	/**
	 * Offset sent to the server, equal to the number of entries already held.
	 */
	int skipCount = 0;
	String targetFbId;

	Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_legit_frnds_list, container, false);
		configureActionBarDefaults("", R.drawable.action_header_icon, true);
		progressDialog = DialogUtils.createProgressDialog(activity, "", getResources().getString(R.string.alert_please_wait), false);
		if(getArguments() != null && getArguments().containsKey("intent_to_fb_id"))
		{
			targetFbId = getArguments().getString("intent_to_fb_id");
		}

		if (activity != null && isAdded()) {
			bindViews(rootView);
			// Continues paging after what is already held: 0 on first creation, or for example 100
			// when returning with two pages loaded.
			skipCount = friends.size();
			showFriends(friends);
			// Fetches only when nothing is cached, so going back to this fragment reuses the
			// loaded list.
			if(friends.size() == 0) {
				loadInitialFriends();
			}
		}

		return rootView;
	}

	private void bindViews(View rootView) {

		connectionsText = (TextView) rootView.findViewById(R.id.textViewConnections);
		connectionsText.setVisibility(View.GONE);
		recyclerView  = (RecyclerView) rootView.findViewById(R.id.recyclerView);

	}

	private void loadMoreFriends()
	{
		// Requests only with a non-empty target id, starting at the skipCount that loadMoreItems2
		// has just set.
		if(targetFbId != null && !TextUtils.isEmpty(targetFbId))
		{
			requestFriends(targetFbId, skipCount);
		}
	}

	private void loadInitialFriends()
	{
		if(targetFbId != null && !TextUtils.isEmpty(targetFbId)) {
			requestFriends(targetFbId, skipCount);
		}
	}
	private void showFriends(final List<TextItem> friendList) {

		FriendGridAdapter mAdapter = new FriendGridAdapter(friendList, false);
		// Three columns, scrolling vertically only.
		gridLayoutManager = new GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollHorizontally() {
				return false;
			}

			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(mAdapter);

		// row click listener
		mAdapter.setListener(new FriendGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// friendList is the same list the adapter shows, so the clicked position indexes
				// it directly.
				TextItem item = friendList.get(position);
				if(item != null && item.getId() != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("intent_to_fb_id", item.getId() );
					// Navigation happens only inside MainActivity; other hosts ignore the tap.
					if(activity instanceof MainActivity) {
						bundle.putBoolean("intent_search_user", true);
						((MainActivity) activity).replaceFragment(ProfilePagerFragment.class, true, bundle);
					}
				}
			}
		});

		// loading more on scroll set listener
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new EndlessGridScrollListener(gridLayoutManager) {
			@Override
			protected void loadMoreItems2() {
				loadingMore = true;
				// For example, after two pages of 50, the next request skips 100.
				skipCount = friends.size();
				DialogUtils.logDebug("layoutManager", "loadMoreItems() loadMoreItems skipCount= " + skipCount);
				loadMoreFriends();
			}

			@Override
			public boolean isLastPage2() {
				// Example: totalCount 120 with 120 held stops paging; totalCount 0 means the total
				// is not known yet.
				if (totalCount > 0 && totalCount == friends.size()) {
					DialogUtils.logDebug("layoutManager", "isLastPage() isLastPage true");
					return true;
				} else {
					DialogUtils.logDebug("layoutManager", "isLastPage() isLastPage false");
					return false;
				}
			}

			@Override
			public boolean isLoading2() {
				return loadingMore;
			}
		});

		// A new adapter starts at the top, so this jumps to the first entry of the newest page:
		// 100 held gives position 50, 50 held gives 0, and 30 held gives -20, so no scroll.
		int scrollebleViewcount = friends.size() - pageSize;
		if(pageSize != 0 && scrollebleViewcount >= 0 && friendList.size() > scrollebleViewcount) {
			recyclerView.scrollToPosition(scrollebleViewcount);
		}
	}
	private void requestFriends(final String friends_of_fb_id, final int skipCount) {

		// The progress dialog is shown once even if a request is already running.
		if (progressDialog != null && !progressDialog.isShowing() ) {
			progressDialog.show();
		}

		String TAG = ApiUrls.getAllFriendsOfFriendsUrl;
		try {
			DialogUtils.logDebug("Request API", ApiUrls.getAllFriendsOfFriendsUrl);
			DialogUtils.logDebug("Request Data", RequestBodies.buildLimitSkipBody(friends_of_fb_id, pageSize, skipCount).toString());
			// The body carries the target id, pageSize as limit and skipCount as skip; the session
			// headers are added below.
			ApiRequest jsonObjReq = new ApiRequest(Request.Method.POST, ApiUrls.getAllFriendsOfFriendsUrl, RequestBodies.buildLimitSkipBody(friends_of_fb_id, pageSize, skipCount), null,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null)
								progressDialog.dismiss();
							// When detached, the retry dialog is skipped because it needs
							// resources from an attached context; the flag is reset so paging can
							// resume.
							if (!isAdded()) {
								loadingMore = false;
								return;
							}
							DialogUtils.showRetryDialog(activity, DialogUtils.getErrorMessage(error), getResources().getString(R.string.btn_retry), getResources().getString(R.string.btn_cancel), new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();

									// again try to get data
									if(targetFbId != null && !TextUtils.isEmpty(targetFbId)) {
										// Retries with the same skip value, leaving loadingMore
										// set until that attempt finishes.
										requestFriends(targetFbId, skipCount);
									}
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									// Cancelling frees the scroll listener to try again on the
									// next scroll.
									loadingMore = false;
								}
							}).show();
						}
					}, new com.talvirex.takenmate.listeners.ResponseParser() {
						@Override
						public ResultHolder parseResponse(JSONObject response) {

							ResultHolder result = null;
							result = new ResultHolder();

							Option option = com.talvirex.takenmate.utils.ResponseParser.parseStatus(response);
							result.setOption(option);

							List<TextItem> list_Items = null;
							try {
								// New entries go straight into the shared list; if reading the
								// count throws, the entries stay added but totalCount keeps its
								// old value.
								list_Items = com.talvirex.takenmate.utils.ResponseParser.parseFriendsOfFriends(response);
								for (TextItem weight_home : list_Items) {
									friends.add(weight_home);
								}

								//get Total Count for pagination
								totalCount =com.talvirex.takenmate.utils.ResponseParser.getFriendsOfFriendsCount(response);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The payload is the whole list held so far, not just this page.
							result.setPayload(friends);
							return result;
						}

						@Override
						public void onParsed(ResultHolder resultHolder) {
							if (progressDialog != null)
								progressDialog.dismiss();

							// parse result holder

							if(resultHolder == null )
							{
								DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method"
								);
							}else {

								Option option = resultHolder.getOption();
								// An enabled option marks a successful status in the response.
								if (option.isEnabled()) {
									// no error in response

									//  data loaded successfully
									if (friends != null) {
										showFriends(friends);
									}
								} else {
									// some error in response
									if (DialogUtils.handleApiStatus(activity, option)) {
										DialogUtils.showToast((Context) activity, option.getSecond());
									}
								}
							}
							// Cleared whatever the outcome, including a null holder, so the next
							// scroll can load again.
							loadingMore = false;
						}

					})

			{
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};
			// Tagged with the endpoint URL.
			TakenMate.getInstance().addToRequestQueue(jsonObjReq, TAG);
		} catch (JSONException e) {
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes the whole host activity rather than popping this fragment.
				activity.finish();
				break;
			case R.id.action_menu:
				DialogUtils.showMenu(activity, this, new OptionSelectListener() {
					@Override
					public void onOptionSelected(int optionId, String optionTitle) {
						// Menu choices are routed by host type; any host that is not LoginActivity
						// is cast to MainActivity.
						if (activity instanceof LoginActivity) {
							DialogUtils.selectLoginItem( (LoginActivity) activity, optionId, optionTitle);
						} else {
							DialogUtils.selectMainItem( (MainActivity) activity, optionId, optionTitle);
						}
					}
				});

				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the view reference while keeping the friends list, so the next onCreateView reuses
		// the loaded data.
		DialogUtils.recycleView(rootView);
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onClick(View v) {

		// No view ids are handled, so every click falls through to default.
		switch (v.getId()) {


			default:
				break;
		}
	}
}
