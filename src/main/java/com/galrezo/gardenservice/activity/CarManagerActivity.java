/*
 * Lists the signed-in user's cars and lets them add, edit and delete plate numbers through a
 * remote service. GetCarsTask fetches the list and rebuilds layout_car with one row per car, plus
 * a trailing empty row whose EditText becomes edit_addcar. AddCarsTask, ModifyCarTask and
 * DelCarsTask each post one change, and on success each starts a new GetCarsTask, so the screen is
 * redrawn from the server's copy. Every request sends the uid and token from GardenPreferences.
 * isCar checks plate input before an add or an edit, and a delete goes through confirmDelete's
 * dialog first.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Car;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class CarManagerActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
		mContext = this;
		activity = this;
		// The layout must be set first so findView can look up its views. mContext and activity
		// are set before initView because the first GetCarsTask reads them.
		findView();
		initView();
	}

	private void findView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		layout_car = (LinearLayout) findViewById(R.id.layout_car);

		title = new ActivityTitle(CarManagerActivity.this);
		title.initView(null, "车辆管理");
	}

	private void initView() {
		btn_add.setOnClickListener(this);
		// The first fetch builds the whole list, including the empty row used for adding.
		new GetCarsTask(activity).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// edit_addcar is only created by a successful list load, so taps on the add button
			// before then do nothing.
			if (edit_addcar == null) {
				break;
			}
			if (isCar(edit_addcar.getText().toString())) {
				// The text becomes params[0] of AddCarsTask, which sends it as carNumber.
				new AddCarsTask(activity).execute(edit_addcar.getText()
						.toString().toUpperCase());
			} else {
				Toast.makeText(mContext, "车牌号格式不对！请认真填写！(字母必须大写)",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private Activity activity;
	Button btn_add;
	List<Car> cars;
	LinearLayout layout_car;
	EditText edit_addcar;
	/**
	 * dialog and result are shared by the inner tasks. Each add, edit or delete task replaces
	 * dialog with its own progress dialog, and every task reassigns result.
	 */
	ProgressDialog dialog;
	Context mContext;
	Result result;
	ActivityTitle title;

	class DelCarsTask extends MyAsyncTask {
		public DelCarsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// A new progress dialog is created for each run and dismissed in onPostExecute, which
			// reads it back from the shared field.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("删除车辆信息...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			// params[0] is the car id as a String; the delete button converts it before calling
			// confirmDelete.
			String id = (String) params[0];
			BasicNameValuePair b3 = new BasicNameValuePair("carId", id);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			// Posts uid, token and carId to the delete endpoint. A code of 0 is treated as success
			// below.
			result = WebServiceManager.getInstance().doPost("user/car/del.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "删除车辆信息成功", Toast.LENGTH_LONG).show();
				// On success the whole list is reloaded rather than the row being removed locally,
				// so the rows match the server.
				new GetCarsTask(activity).execute();
			} else {
				Toast.makeText(mContext, "删除车辆信息失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	class ModifyCarTask extends MyAsyncTask {
		public ModifyCarTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("修改车辆信息...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			// params[0] is the car id and params[1] the new plate, in the order the modify button
			// passes them.
			BasicNameValuePair b3 = new BasicNameValuePair("carId",
					(String) params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("carNumber",
					(String) params[1]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/car/edit.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "修改车辆信息成功", Toast.LENGTH_LONG).show();
				new GetCarsTask(activity).execute();
			} else {
				Toast.makeText(mContext, "修改车辆信息失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	class AddCarsTask extends MyAsyncTask {
		public AddCarsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("添加车辆...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext) + "");
			String number = (String) params[0];
			BasicNameValuePair b3 = new BasicNameValuePair("carNumber", number);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost("user/car/add.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Success shows no toast. The reload clears the filled-in add row, shows the new car
			// as its own row and adds a fresh empty row.
			if (result.getCode() == 0) {
				new GetCarsTask(activity).execute();
			} else {
				Toast.makeText(mContext, "请填写正确的车牌信息", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	class GetCarsTask extends MyAsyncTask {

		public GetCarsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// Unlike the other tasks this is a GET with a map, and uid is put in as returned
			// rather than turned into a string.
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/car/list.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			Log.d("code", result.getCode() + "");
			// A non-zero code leaves the current rows untouched.
			if (result.getCode() != 0) {
			} else {
				// All rows, including the old add row, are cleared before rebuilding. If
				// deserializing or inflating throws, the catch below only prints the stack trace.
				// That leaves layout_car empty or partly filled, and edit_addcar still points at
				// the previous add row.
				layout_car.removeAllViews();
				try {
					cars = Car.deserializate(result);

					for (int i = 0; i < cars.size(); i++) {
						// 初始化相应布局
						final Car car = cars.get(i);
						View view = LayoutInflater.from(CarManagerActivity.this)
								.inflate(R.layout.layout_add_car, null);
						layout_car.addView(view);
						final EditText edit_car = (EditText) view
								.findViewById(R.id.edit_car);

						Button btn_del = (Button) view
								.findViewById(R.id.btn_del);
						Button btn_modify = (Button) view
								.findViewById(R.id.btn_modify);
						// Only car rows have delete and modify made visible. The trailing add row
						// comes from the same layout but its buttons are left as the layout
						// defines them.
						btn_del.setVisibility(View.VISIBLE);
						btn_modify.setVisibility(View.VISIBLE);

						btn_del.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("code", car.getCarId() + "");
								confirmDelete(car.getCarId() + "");
							}
						});

						btn_modify.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("code", car.getCarId() + "");
								// Comparing with the stored number skips a request when nothing
								// changed. The comparison is exact, so a difference only in case
								// or spacing counts as a change.
								if (edit_car.getText().toString()
										.equals(car.getCarNumber())) {
									Toast.makeText(mContext,
											"该车牌号未修改！", Toast.LENGTH_LONG).show();
								} else {
									if (isCar(edit_car.getText().toString())) {
										new ModifyCarTask(activity)
												.execute(car.getCarId() + "",
														edit_car.getText()
																.toString().toUpperCase());
									} else {
										Toast.makeText(mContext,
												"车牌号格式不对！请认真填写！(字母必须大写)",
												Toast.LENGTH_LONG).show();
									}

								}
							}
						});

						edit_car.setText(cars.get(i).getCarNumber());
					}
					// 添加让用户添加车辆的布局
					View view = LayoutInflater.from(CarManagerActivity.this)
							.inflate(R.layout.layout_add_car, null);
					layout_car.addView(view);
					// Only this last row's field is read by the add button in onClick.
					edit_addcar = (EditText) view.findViewById(R.id.edit_car);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	// 判断车牌号是否正确
	private boolean isCar(String CarNumber) {
		boolean flag = false;
		System.out.println(CarNumber.trim().length());
		// The length test uses the trimmed text, but the regex runs on the untrimmed text, so any
		// leading or trailing space makes it fail. Example: one CJK character followed by A12345
		// is 7 characters. The first character falls in the CJK range, A matches [A-Z] and 12345
		// fills the five [A-Z_0-9] slots, so it returns true. A lower-case a in second place
		// returns false.
		if (CarNumber.trim().length() == 7) {
			Pattern p = Pattern.compile("^[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
			Matcher m = p.matcher(CarNumber);
			flag = m.matches();
		}
		return flag;
	}

	/**
	 * Shows a confirm dialog. Only the positive button starts DelCarsTask with the id; the
	 * negative one just closes the dialog.
	 */
	public void confirmDelete(final String carId) {
		new AlertDialog.Builder(this)
				.setTitle("我的提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DelCarsTask(activity)
								.execute(carId);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

}
