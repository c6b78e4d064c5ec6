/*
 * List view with a pull-down header for refresh and a load-more trigger at the bottom. The
 * constructor measures the header once and hides it behind a negative top padding equal to its
 * height. onTouchEvent shrinks that negative padding as the finger moves down while row 0 is
 * visible, and moves state among DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING.
 * changeHeadView redraws the header for the current state after each jump that resets it.
 * REFRESHING lasts until the caller's onRefreshComplete, and load-more fires only in DONE.
 */
package com.galrezo.gardenservice.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalin.ibulter.R;

/**
 * 下拉刷新列表。唯一的表头（head）占第 0 行，数据行从位置 1 开始。
 * 下拉过表头高度后松开调用 onRefresh()，直到 onRefreshComplete()；停在最后一行时调用 onLoadMore()。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header states. Only REFRESHING shows the whole header and blocks further pulling.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与表头下拉距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation upAnimation;
	private RotateAnimation downAnimation;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;
	private OnRefreshLoadingMoreListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		upAnimation = rotation(0, -180);
		downAnimation = rotation(-180, 0);
		// Measured unspecified before any layout, so headHeight is the header's natural height. A
		// top padding of -headHeight then moves it fully above the list.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as an unselectable header with no data, so getHeaderViewsCount includes it in
		// onScrollStateChanged.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		changeHeadView();
	}

	private RotateAnimation rotation(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		return animation;
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 刷新结束：收起表头并记下更新时间
	 */
	public void onRefreshComplete() {
		// Back to DONE so pulling and load-more work again; changeHeadView then collapses the
		// header.
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.pull_refresh_time_tip,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeadView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower in the list begins recording once it scrolls back to row
			// 0, and that point becomes the origin.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// Example: with headHeight 60, a 240 px drag gives pulled 80, so
				// RELEASE_TO_REFRESH with top padding 20. A 90 px drag gives 30, so
				// PULL_TO_REFRESH with padding -30.
				int pulled = (y - startY) / RATIO;
				int old = state;
				if (pulled > 0) {
					state = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, pulled - headHeight, 0, 0);
					// The arrow animates only when the threshold is crossed, so repeated MOVE
					// events in the same state don't restart the rotation.
					if (old == RELEASE_TO_REFRESH && state == PULL_TO_REFRESH) {
						arrowImageView.startAnimation(downAnimation);
					} else if (old != RELEASE_TO_REFRESH && state == RELEASE_TO_REFRESH) {
						arrowImageView.startAnimation(upAnimation);
					}
					tipsTextView.setText(state == RELEASE_TO_REFRESH
							? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
				} else if (state != DONE) {
					// Dragging back above the start point collapses the header again.
					state = DONE;
					changeHeadView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a release past the threshold refreshes either way.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeadView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeadView();
			}
			recording = false;
			break;
		}
		// The event still reaches ListView, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(event);
	}

	private void changeHeadView() {
		arrowImageView.clearAnimation();
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more needs the scroll to stop on the last row with no refresh running, and at least
		// one data row besides the header. An empty list never triggers it.
		if (scrollState == SCROLL_STATE_IDLE && refreshListener != null && state == DONE
				&& getCount() > getHeaderViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
