/*
 * Drives an air-conditioner remote screen. It loads the learned button codes for the remote id
 * passed in the intent, sends a stored code when one of four buttons is tapped, and starts
 * learning a code when that button has none or is long-pressed. Learning is a chain of
 * asynchronous replies handled in response: an accepted study request starts polling for the
 * captured code, and a captured code is written to both the in-memory list and the database.
 * Results reach the views through the handler, which dismisses the loading dialog, shows a toast,
 * or shows the temperature read when the screen opens.
 */
package com.sd.sddemo.ui.broadlink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.ui.ActivityBase;
import com.sd.sddemo.ui.view.MyDialog;
import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.broadlink.BroadlinkFactory;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import java.util.ArrayList;
import java.util.List;

public class KTTelecontrolActivity extends ActivityBase implements View.OnClickListener,View.OnLongClickListener{




    /**
     * Learned codes for this remote, loaded in initView; getData searches it and response appends
     * to it or updates it, so it mirrors the database rows.
     */
    private List<ControllerButtonParam> list;
    /**
     * Button currently being learned; it is replaced each time a learn starts, and response fills
     * in its code and saves it, so only one learn is tracked at a time.
     */
    private ControllerButtonParam param;
    private LBSQLiteDatabase db;
    private String mac;
    /**
     * Remote id from the intent, used as the ykqId filter for every query and update.
     */
    private int telecontrolId;
    /**
     * Last temperature read by the refresh reply, then changed by the minus and plus taps; it only
     * feeds the display.
     */
    private int temperature;
    private final static int STUDY_TAG1 = 1301;
    /**
     * Chooses how a captured code is saved: true updates the existing row, false inserts a new
     * one.
     */
    private boolean isAfresh;
    private TextView tvTemperature;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResoureExchange.getInstance(this).getLayoutId("act_telecontroller_kt"));
        db = SqliteClient.getInstance().getSqLiteDatabase(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Falls back to 0 when the intent carries no id.
        telecontrolId = getIntent().getIntExtra("telecontrol_id", 0);
        mac = getIntent().getStringExtra("mac");
        list = new ArrayList<ControllerButtonParam>();
        // When the table does not exist yet, it is created and the list stays empty, so every
        // button starts unlearned.
        if (db.hasTable(ControllerButtonParam.class)) {
            list = db.query(ControllerButtonParam.class, false, "ykqId=" + telecontrolId, null, null, null, null);
        } else {
            db.creatTable(ControllerButtonParam.class);
        }
        tvTemperature = (TextView) findViewById(ResoureExchange.getInstance(this).getIdId("tv_temperature"));
        findViewById(ResoureExchange.getInstance(this).getIdId("iv_kt_back")).setOnClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_switsh")).setOnClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_model")).setOnClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_sub_wd")).setOnClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_add_wd")).setOnClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_switsh")).setOnLongClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_model")).setOnLongClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_sub_wd")).setOnLongClickListener(this);
        findViewById(ResoureExchange.getInstance(this).getIdId("layout_add_wd")).setOnLongClickListener(this);
        // Asks for the current state; the reply is handled under API_ID_REFRESH_RM2 and the
        // request is repeated until it returns code 0.
        BroadlinkFactory.getInstance().refreshRm2(mac, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the wait flag that response sets while polling; dismissing the dialog also stops
        // the code poll, which only repeats while the dialog is showing.
        BroadlinkFactory.getInstance().setWait(false);
        MyDialog.dismiss();
    }


    @Override
    public boolean onLongClick(View view) {
        // Buttons map to ids 1 to 4 (switch, mode, minus, plus), the same ids onClick uses and
        // that are stored as btId.
        int id = 0;
        String data = null;
        String btName = null;
        if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_switsh")) {
            id = 1;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_switch"));
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_model")) {
            id = 2;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_modle"));
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_sub_wd")) {
            id = 3;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_sub"));
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_add_wd")) {
            id = 4;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_plus"));
        }
        // Returns true only when the button already has a code; otherwise the long press is not
        // consumed, so Android can still deliver a normal click, which starts a first-time learn.
        return afreshStudy(id, btName, data);
    }

    @Override
    public void onClick(View view) {
        int id = 0;
        String data = null;
        String btName = null;
        if (view.getId() == ResoureExchange.getInstance(this).getIdId("iv_kt_back")) {
            finish();
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_switsh")) {
            id = 1;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_switch"));
            toStudyOrSend(id, btName, data);
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_model")) {
            id = 2;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_modle"));
            toStudyOrSend(id, btName, data);
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_sub_wd")) {
            id = 3;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_sub"));
            toStudyOrSend(id, btName, data);
        } else if (view.getId() == ResoureExchange.getInstance(this).getIdId("layout_add_wd")) {
            id = 4;
            data = getData(id);
            btName = getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_plus"));
            toStudyOrSend(id, btName, data);
        }
    }

    /**
     * 重新学习
     */
    private boolean afreshStudy(int btId, String btName, String data) {
        // An empty or missing code means there is nothing to re-learn yet, so false is returned
        // and no request is made.
        if (data != null && !data.equals("")) {
            isAfresh = true;
            // The dialog shows before the request: a reply to the code poll only polls again
            // while it is showing.
            MyDialog.showLoading(this, getString(ResoureExchange.getInstance(this).getStringId("sd_broadlinl_studying")));
            param = null;
            // A new object is used so the saved row carries only this button's name and id until
            // the code arrives.
            param = new ControllerButtonParam();
            param.setBtName(btName);
            param.setBtId(btId);
            BroadlinkFactory.getInstance().studyRm2(mac, KTTelecontrolActivity.this);
            return true;
        }
        return false;
    }

    /**
     * 开始发送指令或者学习
     */
    private void toStudyOrSend(int btId, String btName, String data) {

        // A learned code is sent straight away; no dialog is shown and the send reply is ignored.
        if (data != null && !data.equals("")) {
            BroadlinkFactory.getInstance().sendRm2(mac, data, this);
            if (btId == 3) {
                // The minus button only lowers the shown value while it is at least 17, so it
                // stops at 16: 17 becomes 16, while 16 stays 16.
                tvTemperature.setText(String.valueOf(temperature >= 17 ? --temperature : temperature));
            } else if (btId == 4) {
                // The plus button only raises the value while it is at most 35, so it stops at 36:
                // 35 becomes 36, while 36 stays 36.
                tvTemperature.setText(String.valueOf(temperature <= 35 ? ++temperature : temperature));
            }
        } else {
            // No code yet, so the captured code will be inserted as a new row.
            isAfresh = false;
            MyDialog.showLoading(this, getString(ResoureExchange.getInstance(this).getStringId("sd_broadlinl_studying")));
            param = null;
            param = new ControllerButtonParam();
            param.setBtName(btName);
            param.setBtId(btId);
            BroadlinkFactory.getInstance().studyRm2(mac, KTTelecontrolActivity.this);
        }
    }

    /**
     * 根据btId获取按键数据
     */
    private String getData(int btId) {
        // Returns the first entry for the button with a non-empty code, or null when there is
        // none.
        for (ControllerButtonParam p : list) {
            if (p.getBtId() == btId && p.getData() != null && !p.getData().equals("")) {
                return p.getData();
            }
        }
        return null;

    }
    @Override
    public void response(int messageId, JsonObject out) {
        AppLogger.i("KTTelecontrolActivity;messageId="+messageId+";out="+out);
        // The code field is read for every reply, so each reply must carry it.
        int code = out.get("code").getAsInt();
        if (messageId == API_ID_STUDY_RM2) {
            // An accepted study request starts polling for the captured code.
            BroadlinkFactory.getInstance().codeRm2(mac, KTTelecontrolActivity.this);
        } else if (messageId == API_ID_CODE_RM2) {

            // A non-zero code while the dialog is still showing means nothing has been captured
            // yet, so the poll is sent again; once the dialog is gone, a non-zero code is dropped.
            if (code != 0 && MyDialog.isShowing()) {
                BroadlinkFactory.getInstance().codeRm2(mac, KTTelecontrolActivity.this);
                BroadlinkFactory.getInstance().setWait(true);
            } else if (code == 0) {
                BroadlinkFactory.getInstance().setWait(false);
                String data = out.get("data").getAsString();
                Message msg = new Message();
                msg.what = STUDY_TAG1;
                // param is the object set up when this learn started; the code and remote id are
                // added before it is saved.
                param.setData(data);
                param.setYkqId(telecontrolId);
                if (isAfresh) {
                    // Every list entry with this button id gets the new code, keeping the list in
                    // step with the updated database row.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getBtId() == param.getBtId()) {
                            list.get(i).setData(data);
                        }
                    }
                    // The row is matched on both remote id and button id, so other remotes'
                    // buttons are untouched. isAfresh is cleared here, after a successful
                    // re-learn, and when a first-time learn starts.
                    db.update(param, "ykqId=" + telecontrolId + " AND btId=" + param.getBtId());
                    isAfresh = false;
                } else {
                    // Adding the new entry to the list lets the next tap find the code through
                    // getData without reloading the database.
                    list.add(param);
                    db.insert(param);
                }
                // arg1 0 selects the success toast in the handler.
                msg.arg1 = 0;
                AppLogger.i("学习中反馈"+data);
                // The views are not touched here; the message takes the result to the handler.
                handler.sendMessage(msg);
            }
        } else if (messageId == API_ID_SEND_RM2) {

        }else if (messageId == API_ID_REFRESH_RM2){

            // A non-zero code repeats the refresh request until a temperature is returned.
            if (code == 0) {
                BroadlinkFactory.getInstance().setWait(false);
                temperature = out.get("temperature").getAsInt();
                Message msg = new Message();
                msg.what = API_ID_REFRESH_RM2;
                handler.sendMessage(msg);
            } else {
                BroadlinkFactory.getInstance().setWait(true);
                BroadlinkFactory.getInstance().refreshRm2(mac, KTTelecontrolActivity.this);
            }
        }
    }

    @Override
    public void start(final int messageId) {}

    @Override
    public void end(int messageId) {



    }
    /**
     * The handler is created with the activity, so its messages run on the activity's thread,
     * where the dialog, toasts and text view can be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == STUDY_TAG1) {
                // The dialog is dismissed before the toast, which also stops further code polls in
                // response.
                MyDialog.dismiss();
                if (msg.arg1 == 0) {
                    Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(KTTelecontrolActivity.this).getStringId("sd_broadlinl_study_success")), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(KTTelecontrolActivity.this).getStringId("sd_broadlinl_study_faile")), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == API_ID_REFRESH_RM2) {
                  // Shows the temperature that the refresh reply stored before sending this
                  // message.
                  tvTemperature.setText(String.valueOf(temperature));
            }
        }

        ;
    };
}
