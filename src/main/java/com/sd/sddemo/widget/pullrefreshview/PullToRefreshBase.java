/*
 * A vertical LinearLayout holds a hidden header above a content view that the subclass builds, and
 * touch events drive three states: IDLE, PULLING and REFRESHING. A drag is taken over only after
 * it passes the touch slop downward while isReadyForPullDown holds. While pulling, the header
 * height follows half the finger's distance, and its label switches at 60 dp. Releasing past that
 * height enters REFRESHING and calls onPullDownRefresh. onRefreshComplete, or a short release,
 * returns to IDLE and hides the header.
 */
package com.sd.sddemo.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.sddemo.util.ResoureExchange;

/**
 * 下拉刷新：内容视图在顶端时向下拉，拉过头部高度后松开即进入刷新状态并回调onPullDownRefresh，
 * 刷新完成后调用onRefreshComplete收起头部。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onPullDownRefresh();

		void onPullUpRefresh();
	}

	private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;

	private T refreshableView;
	private View header;
	private TextView tvText;
	private View progress;
	private ImageView ivArrow;
	private OnRefreshListener listener;
	private int state = IDLE;
	private float downY;
	private int touchSlop;
	private int releaseHeight;
	private String tips;
	private boolean tipsProgress;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ResoureExchange res = ResoureExchange.getInstance(context);
		header = LayoutInflater.from(context).inflate(res.getLayoutId("pull_to_refresh_loading_view"), this, false);
		tvText = (TextView) header.findViewById(res.getIdId("pull_to_refresh_text"));
		progress = header.findViewById(res.getIdId("pull_to_refresh_progress"));
		ivArrow = (ImageView) header.findViewById(res.getIdId("pull_to_refresh_image"));
		header.setVisibility(GONE);
		addView(header);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Release threshold of 60 dp in pixels, e.g. 120 px at density 2; because the header grows
		// at half the finger's travel, the finger must move 240 px below downY.
		releaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容视图是否已在顶端
	 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置showTips显示的文字，以及是否同时显示进度圈
	 */
	public void setTips(String tips, boolean showProgress) {
		this.tips = tips;
		this.tipsProgress = showProgress;
	}

	/**
	 * 不经下拉直接显示刷新头部，直到onRefreshComplete
	 */
	public void showTips() {
		state = REFRESHING;
		showHeader(tips, tipsProgress, LayoutParams.WRAP_CONTENT);
	}

	public void onRefreshComplete() {
		state = IDLE;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Returning true takes the rest of the gesture from the content view, so the MOVEs that
		// start a pull and everything after them arrive in onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// an empty list takes no touch itself, so the pull starts here
			downY = ev.getY();
			// Claiming DOWN only when idle and at the top keeps the later MOVE and UP events
			// coming here; during a refresh the touch is refused.
			return state == IDLE && isReadyForPullDown();
		}
		// Events continue only if a pull is already running or this MOVE starts one; otherwise the
		// touch is ignored.
		if (state != PULLING && !(action == MotionEvent.ACTION_MOVE && startPull(ev))) {
			return false;
		}
		// Half the finger travel, clamped at zero so that dragging back above the start point
		// collapses the header: moving 150 px down gives 75.
		int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
		ResoureExchange res = ResoureExchange.getInstance(getContext());
		if (action == MotionEvent.ACTION_MOVE) {
			String label = pulled >= releaseHeight ? "pull_to_refresh_release_label" : "pull_to_refresh_pull_label";
			showHeader(getContext().getString(res.getStringId(label)), false, pulled);
		} else if (action == MotionEvent.ACTION_UP && pulled >= releaseHeight) {
			state = REFRESHING;
			showHeader(getContext().getString(res.getStringId("pull_to_refresh_refreshing_label")), true, LayoutParams.WRAP_CONTENT);
			if (listener != null) {
				listener.onPullDownRefresh();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// An UP short of the threshold, or a CANCEL, goes back to IDLE without calling the
			// listener.
			onRefreshComplete();
		}
		return true;
	}

	private boolean startPull(MotionEvent ev) {
		// Requiring IDLE stops a new drag from starting a pull while a refresh is running.
		if (state == IDLE && ev.getY() - downY > touchSlop && isReadyForPullDown()) {
			state = PULLING;
		}
		return state == PULLING;
	}

	private void showHeader(String text, boolean showProgress, int height) {
		tvText.setText(text);
		progress.setVisibility(showProgress ? VISIBLE : GONE);
		ivArrow.setVisibility(showProgress ? GONE : VISIBLE);
		// The refreshing header is passed WRAP_CONTENT, so it shows at its natural size rather
		// than at the pulled height.
		header.getLayoutParams().height = height;
		header.setVisibility(VISIBLE);
		header.requestLayout();
	}
}
