/*
 * Shows paged comments for the product stored in TinyDB under SELECTED_ITEM, and posts new
 * comments for it. Loading follows the same cycle as the product list: setData shows the cached
 * first page, getData requests a page for the URL-encoded product link, and onFinish replaces or
 * appends rows and updates the comment count text. onClick sends a comment through a second
 * helper. On success it adds a locally built row to the adapter and raises the count without
 * reloading. onDestroyView cancels both helpers.
 */
package com.peldemex.diskonan.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.CommentsAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.apique.diskonan.comment.Comment;
import model.apique.diskonan.comment.Item;
import model.apique.diskonan.post.Post;

public class ReviewFragment extends BaseFragment implements RequestListener,
		View.OnClickListener {

	EditText editComment;
	TextView btnSubmit, txtJumlahKomentar;
	CommentsAdapter adapter;
	ListView listComments;
	SwipeRefreshLayout swipeRefreshLayout;
	ProgressBar progressBar;
	View footer;
	public Comment comment;
	ConnectionHelper<Comment> connectionHelper;
	ConnectionHelper<Post> postHelper;
	Post post;
	ArrayList<Item> arrayList;
	boolean isFinishLoad, loadingmore, isLoadPage;
	// Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
	boolean isLoadFailed;
	/**
	 * The selected product. Its link keys the comment cache, the page requests and the posted
	 * comment.
	 */
	model.apique.diskonan.product.Item item;
	TinyDB tinyDB;
	/**
	 * page is the next comment page to request. totalData is the comment count shown, raised
	 * locally after each successful post.
	 */
	int page, totalData;
	Item myComment;
    /**
     * Formats the local timestamp of a posted comment in the device's default locale.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static ReviewFragment newInstance(String url, int position) {
		ReviewFragment fragment = new ReviewFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		swipeRefreshLayout
				.setColorSchemeColors(
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color));
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (isFinishLoad) {
							swipeRefreshLayout.setRefreshing(true);
							arrayList = new ArrayList<>();
							page = 1;
							loadingmore = false;
							getData();
						}
					}
				});
		listComments.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLoadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isLoadFailed = false;
					loadingmore = true;
					onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0)
					swipeRefreshLayout.setEnabled(true);
				else
					swipeRefreshLayout.setEnabled(false);
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount && loadingmore) {
					if (adapter.getCount() > 0) {
						footer.setVisibility(View.VISIBLE);
					}
					Log.d("load more", "masuk sini gak sih");
					getData();
					loadingmore = false;
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (connectionHelper != null)
			connectionHelper.cancelRequest();
		if (postHelper != null)
			postHelper.cancelRequest();
	}

	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		tinyDB = new TinyDB(getActivity());
		// Precondition: an item must be stored under SELECTED_ITEM, or the getLink call below
		// throws a NullPointerException.
		item = tinyDB.getObject(StaticVariable.SELECTED_ITEM, model.apique.diskonan.product.Item.class);
		page = 1;
		loadingmore = false;
		isFinishLoad = false;
		isLoadPage = true;
		totalData = 0;
		Log.d("Product Link", item.getLink());
		View view = inflater.inflate(R.layout.fragment_review, container, false);
		editComment = (EditText) view.findViewById(R.id.edit_comment);
		btnSubmit = (TextView) view.findViewById(R.id.btn_submit);
		listComments = (ListView) view.findViewById(R.id.list_comments);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		txtJumlahKomentar = (TextView) view.findViewById(R.id.txt_jmlkomentar);
		btnSubmit.setOnClickListener(this);
		arrayList = new ArrayList<>();
		adapter = new CommentsAdapter(getActivity(), arrayList);
		listComments.setAdapter(adapter);
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.layout_progress_footer, null);
		listComments.addFooterView(footer);
		footer.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void setData() {
		if (page == 1) {
			// The cache key uses the raw link, while the request URL uses the encoded one.
			if (tinyDB.getObject(StaticVariable.URL_GETCOMMENTS + item.getLink(), Comment.class) != null) {
				comment = tinyDB.getObject(StaticVariable.URL_GETCOMMENTS + item.getLink(), Comment.class);
				arrayList = comment.getData().getItems();
				// The count text comes from the cached total until the network answer replaces it.
				txtJumlahKomentar.setText(comment.getData().getTotal() + " "
						+ getResources().getString(R.string.komentar));
				adapter.updateData(arrayList);
			}
			getData();
		}
	}

	private void getData() {
		isFinishLoad = false;
		isLoadFailed = false;
		connectionHelper = new ConnectionHelper<>(getActivity(),
                StaticVariable.URL_GETCOMMENTS + Uri.encode(item.getLink()) + "&page=" + page, RequesMode.Get, this, new Comment());
		connectionHelper.execute();
	}

	@Override
	public void onFinish(Object object) {
		swipeRefreshLayout.setRefreshing(false);
		progressBar.setVisibility(View.GONE);
		swipeRefreshLayout.setEnabled(true);
		footer.setVisibility(View.GONE);
		isFinishLoad = true;
		if (object == null) {
			Log.d("onFinish", "gagal parsing");
			if (page > 1) {
				isLoadFailed = true;
			} else {
				page = 1;
				loadingmore = false;
				// A failed first page also clears isFinishLoad, so onRefresh ignores pulls until
				// isFinishLoad is set again.
				isFinishLoad = false;
				isLoadPage = true;
				totalData = 0;
			}
		} else {
			comment = (Comment) object;
			if (comment.getSuccess()) {
				totalData = comment.getData().getTotal();
				int pages = comment.getData().getPage();
				page = pages + 1;
				// The shown count follows the server total on every successful page, which
				// replaces any local increments.
				txtJumlahKomentar.setText(totalData + " "
						+ getResources().getString(R.string.komentar));
				if (pages == 1) {
					arrayList = comment.getData().getItems();
					tinyDB.putObject(StaticVariable.URL_GETCOMMENTS + item.getLink(), comment);
					adapter.updateData(arrayList);
				} else if (pages > 1) {
					// Later pages are appended to the rows already shown.
					ArrayList<Item> temp = comment.getData().getItems();
					adapter.addData(temp);
				}
				// Paging continues while the adapter holds fewer rows than the server total.
				loadingmore = adapter.getCount() < comment.getData().getTotal(); 
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btn_submit) {
			// Whitespace-only input is ignored, but the text sent below is not trimmed.
			if (!editComment.getText().toString().trim().isEmpty()) {
				// Input is locked while the post runs. The callback unlocks it on both success and
				// failure.
				progressBar.setVisibility(View.VISIBLE);
				btnSubmit.setEnabled(false);
				editComment.setFocusable(false);
				editComment.setClickable(false);
				editComment.setFocusableInTouchMode(false);
				final String commentText = editComment.getText().toString();
				RequestParams params = new RequestParams();
				params.put("product_link", item.getLink());
				params.put("comment", commentText);
				// Captured at tap time, so the local row shows when the comment was submitted, not
				// when the reply arrived.
				final Calendar c = Calendar.getInstance();
				// A separate helper keeps the running comment-page request in connectionHelper
				// from being replaced. onDestroyView cancels both.
				postHelper = new ConnectionHelper<>(getActivity(),
                        StaticVariable.URL_ADDCOMMENT, RequesMode.Post, new RequestListener() {
                    @Override
                    public void onFinish(Object object) {
                        btnSubmit.setEnabled(true);
                        editComment.setFocusable(true);
                        editComment.setClickable(true);
                        editComment.setFocusableInTouchMode(true);
                        progressBar.setVisibility(View.GONE);
                        // A null result means the post failed. The typed text stays in the box so
                        // it can be sent again.
                        if (object == null)
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.gagal_menambahkan_komentar),
                                    Toast.LENGTH_SHORT).show();
                        else {
                            post = (Post) object;
                            if (post.getSuccess()) {
                                editComment.setText("");
                                myComment = new Item();
                                myComment.setComment(commentText);
                                myComment.setUserName(tinyDB.getString(StaticVariable.MY_NAME));
                                myComment.setUpdatedAt(format.format(c.getTime()));
                                myComment.setImagePath(tinyDB.getString(StaticVariable.MY_PHOTO));
                                // Example: with a total of 25 and 20 rows loaded, the insert gives
                                // 21 ≤ 25, so the last row is dropped back to 20. With all 25
                                // loaded, 26 > 25 keeps every row. Either way the count becomes
                                // 26.
                                adapter.insertData(myComment);
                                // keep the paged list size stable when not all pages are loaded:
                                // the last loaded row moves to the next server page
                                if (adapter.getCount() <= totalData)
                                    adapter.removeLast();
                                // Each new comment adds one to the count shown.
                                totalData++;
                                txtJumlahKomentar.setText(totalData + " "
                                        + getResources().getString(R.string.komentar));
                            }
                        }
                    }
                }, new Post());
				// The parameters must be set before execute sends the request.
				postHelper.setParams(params);
				postHelper.execute();
			}
		}
	}

}
