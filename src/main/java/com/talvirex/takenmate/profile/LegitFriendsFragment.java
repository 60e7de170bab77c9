/*
 * Shows a paged grid of friends for the id given in "intent_to_fb_id", fetching pageSize entries
 * per POST through the app's Volley queue. onCreateView shows whatever friends are already held
 * and fetches only when the list is empty. An endless scroll listener then asks for the next page,
 * using the current list size as skip, until totalCount is reached. Each response appends to the
 * shared friends list and rebuilds the grid through showFriends, while errors offer a retry
 * dialog. Tapping a friend opens ProfilePagerFragment for that id inside MainActivity.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

public class LegitFriendsFragment extends ActionBarFragment implements
		View.OnClickListener {

	Activity hostActivity;
	View rootView;
	TextView connectionsText;
	RecyclerView recyclerView;
	/**
	 * Set when the scroll listener asks for more and reported back through isLoading2. It is
	 * cleared after a parsed response, after an error while detached, or on a cancelled retry.
	 */
	boolean loadingMore;
	Dialog progressDialog;
	String fbId;
	/**
	 * Pages accumulate here across fetches and outlive view recreation, because the list belongs
	 * to the fragment instance.
	 */
	List<TextItem> friends = new ArrayList<>();
	/**
	 * Total reported by the server; it stays 0 until the first response, so the last-page check
	 * cannot pass before then.
	 */
	int totalCount = 0;
	int pageSize = 50;
	/**
	 * Offset of the next request, equal to the number of friends already loaded.
	 */
	int skipCount = 0;
	private GridLayoutManager layoutManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_legit_frnds_list,
				container, false);
		configureActionBarDefaults("", R.drawable.action_header_icon, true);
		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", getResources().getString(R.string.alert_please_wait), false);
		if (getArguments() != null
				&& getArguments().containsKey(
						"intent_to_fb_id")) {
			fbId = getArguments().getString("intent_to_fb_id");
		}
		// With no host activity or no attachment, the layout is returned unbound and nothing is
		// fetched.
		if (hostActivity == null || !isAdded()) {
			return rootView;
		}
		bindViews(rootView);
		// A recreated view resumes from the count already held instead of starting again at zero.
		skipCount = friends.size();
		showFriends(friends);
		if (friends.size() == 0) {
			retryLoad();
		}
		return rootView;
	}


	private void bindViews(View view) {
		connectionsText = (TextView) view
				.findViewById(R.id.textViewConnections);
		connectionsText.setVisibility(View.GONE);
		recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerView);
	}

	/**
	 * Fetches the page at the current skipCount; it does nothing when fbId is null or empty.
	 */
	private void loadNextPage() {
		if (fbId != null && !TextUtils.isEmpty(fbId)) {
			fetchFriends(fbId, skipCount);
		}
	}

	/**
	 * Same request as loadNextPage, used for the first load from onCreateView.
	 */
	private void retryLoad() {
		if (fbId != null && !TextUtils.isEmpty(fbId)) {
			fetchFriends(fbId, skipCount);
		}
	}

	/**
	 * Each call builds a new adapter and layout manager, so every page that arrives rebinds the
	 * whole grid. Old scroll listeners are cleared first, so only one endless listener stays
	 * attached.
	 */
	private void showFriends(final List<TextItem> items) {
		final FriendGridAdapter adapter = new FriendGridAdapter(items, false);
		layoutManager = new GridLayoutManager(hostActivity, 3,
				GridLayoutManager.VERTICAL, false){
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
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.setListener(new FriendGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes the list passed in, which is the shared friends list in
				// every call made here.
				TextItem item = items.get(position);
				if (item != null && item.getId() != null) {
					Bundle bundle = new Bundle();
					bundle.putString(
							"intent_to_fb_id", item.getId());
					// Navigation happens only inside MainActivity; other hosts ignore the tap.
					if (hostActivity instanceof MainActivity) {
						bundle.putBoolean("intent_search_user",
								true);
						((MainActivity) hostActivity).replaceFragment(
								ProfilePagerFragment.class, true, bundle);
					}
				}
			}
		});
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new EndlessGridScrollListener(layoutManager) {
			@Override
			protected void loadMoreItems2() {
				// Recomputes skip from the list size right before requesting, so the offset
				// matches what is actually loaded.
				loadingMore = true;
				skipCount = friends.size();
				DialogUtils.logDebug("layoutManager",
						"loadMoreItems() loadMoreItems skipCount= "
								+ skipCount);
				loadNextPage();
			}

			@Override
			public boolean isLastPage2() {
				// With totalCount 120 and 120 friends loaded, this returns true and paging stops;
				// with totalCount 0 it always returns false.
				if (totalCount > 0
						&& totalCount == friends
						.size()) {
					DialogUtils.logDebug("layoutManager",
							"isLastPage() isLastPage true");
					return true;
				}
				DialogUtils.logDebug("layoutManager",
						"isLastPage() isLastPage false");
				return false;
			}

			@Override
			public boolean isLoading2() {
				return loadingMore;
			}
		});
		// After a rebuild, jumps to the first item of the newest page. For example, 100 friends
		// with pageSize 50 scroll to position 50, while 30 friends give -20 and no scroll.
		int lastPosition = friends.size() - pageSize;
		if (pageSize != 0
				&& lastPosition >= 0
				&& items.size() > lastPosition) {
			recyclerView.scrollToPosition(lastPosition);
		}
	}

	/**
	 * The skipCount parameter shadows the field, so a retry reuses the offset this call was made
	 * with.
	 */
	private void fetchFriends(String fbId, final int skipCount) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		try {
			DialogUtils.logDebug("Request API",
					ApiUrls.LEGIT_FRIENDS_URL);
			DialogUtils.logDebug(
					"Request Data",
					RequestBodies.buildLimitSkipBody(fbId, pageSize, skipCount)
							.toString());
			ApiRequest req = new ApiRequest(Request.Method.POST,
					ApiUrls.LEGIT_FRIENDS_URL,
					RequestBodies.buildLimitSkipBody(fbId, pageSize, skipCount),
					null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Once detached, the error is not shown; only the loading flag is reset.
					if (!isAdded()) {
						loadingMore = false;
						return;
					}
					DialogUtils.showRetryDialog(
							hostActivity,
							DialogUtils.getErrorMessage(error),
							getResources().getString(
									R.string.btn_retry),
							getResources().getString(
									R.string.btn_cancel),
							new ConfirmListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									dialog.dismiss();
									// A retry reads the current fbId field but keeps the original
									// offset.
									if (LegitFriendsFragment.this.fbId != null
											&& !TextUtils
											.isEmpty(LegitFriendsFragment.this.fbId)) {
										fetchFriends(
												LegitFriendsFragment.this.fbId,
												skipCount);
									}
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									loadingMore = false;
								}
							})
							.show();
				}
			}, new ResponseParser() {
				@Override
				public ResultHolder parseResponse(JSONObject object) {
					ResultHolder holder = new ResultHolder();
					holder.setOption(com.talvirex.takenmate.utils.ResponseParser
							.parseStatus(object));
					try {
						List<TextItem> temp = com.talvirex.takenmate.utils.ResponseParser
								.parseFriends(object);
						for (TextItem item : temp) {
							friends.add(item);
						}
						totalCount = com.talvirex.takenmate.utils.ResponseParser
								.getFriendsCount(object);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					holder.setPayload(friends);
					return holder;
				}

				@Override
				public void onParsed(ResultHolder parsedResult) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (parsedResult == null) {
						DialogUtils.logError(this.getClass().getName(),
								"got Null argument in getResultOnUI Method");
					} else {
						Option option = parsedResult.getOption();
						// An enabled status redraws the grid. Otherwise handleApiStatus decides
						// whether the status text from option.getSecond() is toasted.
						if (option.isEnabled()) {
							if (friends != null) {
								showFriends(friends);
							}
						} else if (DialogUtils.handleApiStatus(hostActivity, option)) {
							DialogUtils.showToast(hostActivity, option.getSecond());
						}
					}
					// Cleared for every parsed result, successful or not, so scrolling can request
					// again.
					loadingMore = false;
				}
			}) {
				@Override
				public Map<String, String> getHeaders() {
					return RequestBodies.getSessionHeaders();
				}
			};
			// The URL doubles as the request tag in the shared queue.
			TakenMate.getInstance().addToRequestQueue(req, ApiUrls.LEGIT_FRIENDS_URL);
		} catch (JSONException e) {

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the whole host activity, not just this fragment.
				hostActivity.finish();
				break;
			case R.id.action_menu:
				DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {
					@Override
					public void onOptionSelected(int optionId,
												 String optionTitle) {
						// Menu choices go to the login handler under LoginActivity; any other host
						// is cast to MainActivity.
						if (hostActivity instanceof LoginActivity) {
							DialogUtils.selectLoginItem((LoginActivity) hostActivity, optionId, optionTitle);
						} else {
							DialogUtils.selectMainItem((MainActivity) hostActivity, optionId, optionTitle);
						}

					}
				});
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hands the view tree to DialogUtils.recycleView and drops the reference; the gc calls are
		// only requests to the runtime.
		DialogUtils.recycleView(rootView);
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
