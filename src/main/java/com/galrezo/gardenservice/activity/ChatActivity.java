/*
 * Shows a chat with one other user, whose uid comes from the "id" intent extra. On creation it
 * loads history through GetMessage, clears that user's unread count in MessageDB and registers a
 * receiver for incoming messages. Every source of messages writes to the one list msgs that backs
 * the adapter: history pages go in at the front, while sent and received messages go at the end.
 * The page counter moves forward after each non-empty load, so each pull-to-refresh asks for the
 * next page. onNewIntent clears the list and the counter to switch to another conversation.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.ChatMsgViewAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.database.MessageDB;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Content;
import com.galrezo.gardenservice.view.PullToRefreshListView;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 好友聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list. A pull down starts GetMessage for the current page.
     */
    private PullToRefreshListView mListView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    private ChatMsgViewAdapter mAdapter;
    private String titleStr;
    Context mContext;
    private Activity activity;
    ProgressDialog dialog;
    private ImageView showImage;
    private LinearLayout toolLayout;
    /**
     * Backing list held by the adapter and kept in display order. Each change is made on the main
     * thread (task callbacks, onReceive, onNewIntent) and is followed by notifyDataSetChanged.
     */
    private List<Content> msgs = new ArrayList<Content>();
    /**
     * Whether toolLayout is open. show() and the back-key handler both read and set it, so the two
     * stay in step.
     */
    private boolean isShow = false;
    private ActivityTitle title;
    MessageDB mMsgDB;
    /**
     * Written by the background step of both tasks. Each onPostExecute uses the reply passed to it
     * as a parameter, which hides this field.
     */
    com.galrezo.gardenservice.result.Result result;
    /**
     * The other user's uid as a string. It is sent as toUid and compared with the sender of each
     * broadcast message.
     */
    String id;

    /**
     * Next history page to request, starting at 1. It only rises after a non-empty successful
     * load, and onNewIntent sets it back to 1.
     */
    int page = 1;
    int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mContext = this;
        activity = this;
        titleStr = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        initView();
        // Loads the first page right away. Because page is 1, its callback scrolls to the bottom.
        new GetMessage(activity).execute();
        //消息数据库
        mMsgDB = new MessageDB(mContext);
        mMsgDB.clearNewCount(id);
        // Listens for "refresh" broadcasts. It is unregistered in onDestroy, so registration lasts
        // as long as the activity.
        registerReceiver(refresh, new IntentFilter("refresh"));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refresh);
    }

    /**
     * Expects a Content under the "msg" extra. A message from the user shown here is appended and
     * scrolled to, and its unread count is cleared because it is already on screen. Messages from
     * anyone else are ignored.
     */
    public BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Content msg = new Content();
            msg = (Content) intent.getSerializableExtra("msg");
            if (msg.getFromUid().intValue() == Integer.valueOf(id).intValue()) {
                mMsgDB.clearNewCount(id);
                msgs.add(msg);
                mAdapter.notifyDataSetChanged();
                // Selecting the last position scrolls to the newest message.
                mListView.setSelection(mListView.getCount());
            }
        }
    };

    public void initView() {
        title = new ActivityTitle(this);
        title.initView(null, titleStr);
        mListView = (PullToRefreshListView) findViewById(com.example.sddemo.R.id.listview);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        toolLayout = (LinearLayout) findViewById(R.id.layout_tool);
        showImage = (ImageView) findViewById(R.id.image_show);
        showImage.setOnClickListener(this);
        // Only pull-down loads anything, and it fetches the next page. onLoadMore does nothing.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshLoadingMoreListener() {

            @Override
            public void onRefresh() {
                new GetMessage(activity).execute();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The adapter gets the same msgs list, not a copy, so later changes show up after
        // notifyDataSetChanged.
        mAdapter = new ChatMsgViewAdapter(this, msgs);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                send();
                break;
            case R.id.image_show:
                show();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the tool panel and swaps the icon so it shows the action the next tap will take.
     */
    private void show() {
        if (isShow) {
            isShow = false;
            toolLayout.setVisibility(View.GONE);
            showImage.setImageResource(R.drawable.lybg_visibility);
        } else {
            isShow = true;
            toolLayout.setVisibility(View.VISIBLE);
            showImage.setImageResource(R.drawable.lybg_gone);
        }

    }

    /**
     * Back first closes an open tool panel and returns true, which keeps the activity open.
     * Otherwise it finishes with a custom exit animation and then still hands the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isShow) {
                    isShow = false;
                    toolLayout.setVisibility(View.GONE);
                    showImage.setImageResource(R.drawable.lybg_visibility);
                    return true;
                } else {
                    finish();
                    overridePendingTransition(R.anim.my_alpha_action, R.anim.push_right_out);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void send() {
        String contString = mEditTextContent.getText().toString();
        // Empty input is ignored. The text box is cleared only after the server confirms the send.
        if (contString.length() > 0) {
            new SendTask(activity).execute(contString);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new conversation's extras.
        setIntent(intent);
        titleStr = intent.getStringExtra("title");
        title.initView(null, titleStr);
        id = intent.getStringExtra("id");
        mMsgDB.clearNewCount(id);
        // Emptying the list and resetting page before reloading keeps messages from the previous
        // conversation out of the new one. The first page then scrolls to the bottom again.
        msgs.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        new GetMessage(activity).execute();
    }


    /**
     * Builds "year-month-day hour:minute" with no zero padding. For example, minute 7 prints as
     * "7", not "07", and month index 2 prints as "3".
     */
    public String getDate() {
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "
                + hour + ":" + mins);

        return sbBuffer.toString();
    }

    class GetMessage extends MyAsyncTask {

        public GetMessage(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {


            // Query for one page of the conversation: the caller's uid and token from preferences,
            // the other user's uid, the page number and a page size of 20.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("uid", GardenPreferences.getUid(mContext));
            param.put("token", GardenPreferences.getToken(mContext));
            param.put("toUid", id);
            param.put("curPage", page);
            param.put("pagesize", pageSize);
            result = WebServiceManager.getInstance()
                    .doGet("message/list2.json", param);

            return result;
        }

        @Override
        protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
            //关闭刷新
            mListView.onRefreshComplete();

            if (result.getCode() == 0) {
                try {
                    if (result != null && !result.getResult().toString().equals("")) {
                        List<Content> contents = new ArrayList<Content>();
                        contents = Content.deserializate(result);
                        // The page's order is reversed before it goes in at index 0, ahead of
                        // everything already loaded. For example, a reply of [c, b, a] is inserted
                        // as [a, b, c] before the current first message.
                        Collections.reverse(contents);
                        msgs.addAll(0, contents);
                        mAdapter.notifyDataSetChanged();
                        // Only the first page jumps to the bottom. Later pages leave the scroll
                        // position alone while rows are added above.
                        if (page == 1) {
                            mListView.setSelection(mListView.getCount());
                        }
                        page++;
                    } else {
                        // An empty result is shown as "no more history". page is not advanced, so
                        // the next pull asks for the same page again.
                        Toast.makeText(mContext, "没有历史消息了！", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A parse failure is only logged. The list and page stay unchanged.
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }

    }

    class SendTask extends MyAsyncTask {

        public SendTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog blocks the screen during the send. onPostExecute dismisses it for
            // both success and failure.
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("发送消息...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {

            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            // The uid is turned into a string because each form pair holds string values. The
            // message text is the first task argument, passed from send().
            BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
            BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
            BasicNameValuePair b3 = new BasicNameValuePair("toUid", id);
            BasicNameValuePair b4 = new BasicNameValuePair("content", (String) params[0]);
            param.add(b1);
            param.add(b2);
            param.add(b3);
            param.add(b4);
            result = WebServiceManager.getInstance().doPost("message/send.json", param);

            return result;
        }

        @Override
        protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
            dialog.dismiss();
            if (result.getCode() == 0) {
                Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
                ResultSerializableFactory factory = new ResultSerializableFactory();
                Content content = new Content();
                // The factory fills a new Content from the server reply. It is appended, the input
                // is cleared and the list scrolls to it.
                content = (Content) factory.getObject(result, content);
                msgs.add(content);
                mAdapter.notifyDataSetChanged();
                mEditTextContent.setText("");
                mListView.setSelection(mListView.getCount());
            } else {
                // On failure the typed text stays in the box, so the user can try again.
                Toast.makeText(mContext, "发送失败", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

    }
}
