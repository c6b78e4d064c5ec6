/*
 * Collects a consult, repair or complaint message for one site, with up to three photos, and posts
 * it to the server. Photo paths come from the camera or PickPicActivity into the static lists in
 * Bimp, and GridAdapter decodes them on a worker thread into Bimp.bmp for the gallery. On send,
 * the photos upload one after another through a chain of uploadAttach tasks. After the last
 * upload, the collected attachments go as picList JSON with the text to one of three feedback
 * endpoints. A success or a confirmed discard clears the shared Bimp state and the saved photo
 * files before the screen finishes.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Attachment;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.photo.Bimp;
import com.galrezo.gardenservice.photo.FileUtils;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.view.AlignLeftGallery;
import com.galrezo.gardenservice.view.MyDialog;
import com.galrezo.gardenservice.view.SelectPicPopupWindow;
import com.dallalin.ibulter.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RepairActivity extends BaseActivity implements OnClickListener {

	private ActivityTitle title;

	private Button back;

	/**
	 * Id for the managed exit dialog; showDialog builds it once through onCreateDialog and then
	 * reuses that instance.
	 */
	private  final int DIALOG_EXIT = 1;

	private EditText edit_detail;

	/**
	 * Shows Bimp.bmp followed by one extra tile that opens the photo picker.
	 */
	private AlignLeftGallery noScrollgridview;
	private GridAdapter adapter; // 照片适配器

	private Button btn_complaint;
	private Button btn_repair;
	private Button btn_consult;
	private Button btn_send;
	private Button btn_phone;
	private RadioGroup radiobtn;
	private RadioButton radio_public;
	private RadioButton radio_private;

	Site site;
	Context mContext;

	TextView hdtz_address;
	ImageView hdtz_image;
	TextView hdtz_titletext;
	TextView hdtz_titleintro;

	/**
	 * Selects the endpoint in onClick and uploadAttach: 1 goes to consult, 2 to repair and 3 to
	 * complaint. It starts at 1, which matches the consult button that initView highlights.
	 */
	int feedId = 1; // 投诉/咨询/报修
	/**
	 * Sent as "type" for repair and complaint only; public is 1 and private is 2. Switching mode
	 * does not reset it, so it keeps the last radio choice.
	 */
	int feedType = 1; // 公共/个人报修标识
	/**
	 * Written by the background step of whichever task ran last.
	 */
	Result result;
	/**
	 * Server attachment records in upload order; cleared at each send, then serialized into
	 * picList after the final upload.
	 */
	List<Attachment> attachs = new ArrayList<Attachment>();

	String picList = null;

	private Activity activity;

	/**
	 * Local JPEG files to upload, rebuilt on each send. listsize counts the uploads still to do
	 * and nowsize indexes the next one in list.
	 */
	ArrayList<String> list;
	int listsize;
	int nowsize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_repair);
		mContext = this;
		activity = this;
		// initView reads site straight away, so the starting Intent must carry a Site under
		// "site".
		site = (Site) getIntent().getSerializableExtra("site");
		initView();
	}

	/**
	 * Photos picked in PickPicActivity or taken with the camera are appended to
	 * Bimp.selectedPaths while this screen is stopped. Reloading on restart decodes the new paths
	 * and refreshes the grid.
	 */
	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	private void setListener() {
		edit_detail.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden on every editor action, whatever the key.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}

				// 某些输入法的动作按钮会传入 null 的 event
				return event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	private void initView() {
		photo_icon = (ImageView) findViewById(R.id.photo_icon);

		hdtz_image = (ImageView) findViewById(R.id.hdtz_image);
		hdtz_titletext =  (TextView) findViewById(R.id.hdtz_titletext);
		hdtz_titleintro =  (TextView) findViewById(R.id.hdtz_titleintro);
		hdtz_address = (TextView) findViewById(R.id.hdtz_address);

		ImageLoader imageloader = new ImageLoader(mContext);

		imageloader.DisplayImage(site.getLogoUrl(), hdtz_image, false);

		hdtz_titletext.setText(site.getSiteName());
		hdtz_titleintro.setText(site.getSignature());
		hdtz_address.setText(site.getSiteAddress());

		title = new ActivityTitle(this);
		title.initView(null, this.getString(R.string.complaint_repair));
		back = title.getBack();
		// The title-bar back button and the hardware back key in onKeyDown both lead to the same
		// discard confirmation.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_EXIT);
			}
		});

		btn_complaint = (Button) findViewById(R.id.btn_complaint);
		btn_repair = (Button) findViewById(R.id.btn_repair);
		btn_consult = (Button) findViewById(R.id.btn_consult);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_phone = (Button) findViewById(R.id.btn_phone);

		btn_complaint.setOnClickListener(this);
		btn_repair.setOnClickListener(this);
		btn_consult.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_phone.setOnClickListener(this);

		radiobtn = (RadioGroup) findViewById(R.id.radiobtn);
		radio_public = (RadioButton) findViewById(R.id.radio_public);
		radio_private = (RadioButton) findViewById(R.id.radio_private);

		// The screen opens in consult mode, and the active mode's button is made unclickable, so
		// tapping it again cannot clear the text.
		feedId = 1;
		btn_consult.setBackgroundResource(R.drawable.consult_icon_on);
		btn_consult.setClickable(false);

		edit_detail = (EditText) findViewById(R.id.edit_detail);

		noScrollgridview = (AlignLeftGallery) findViewById(R.id.noScrollgridview);

		// update starts the background decode. The grid can be attached at once because getCount
		// already reports the add tile while Bimp.bmp is still empty.
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new AlignLeftGallery.IOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// The last position is the add tile; with two photos, positions 0 and 1
						// show them and position 2 opens the picker.
						if (position == Bimp.bmp.size()) {
							menuWindow = new SelectPicPopupWindow(
									RepairActivity.this, itemsOnClick);
							menuWindow
									.showAtLocation(
											(View) findViewById(R.id.layout_repair),
											Gravity.BOTTOM
													| Gravity.CENTER_HORIZONTAL,
											0, 0);
						} else {
							Intent intent = new Intent(RepairActivity.this,
									PhotoActivity.class);
							// PhotoActivity receives the index into Bimp.bmp under "ID".
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});

		radiobtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_public:
					feedType = 1;
					break;
				case R.id.radio_private:
					feedType = 2;
					break;

				default:
					break;
				}
			}
		});

		photo_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// New photos are offered only while fewer than three paths are selected.
				if (Bimp.selectedPaths.size() < 3) {
					menuWindow = new SelectPicPopupWindow(RepairActivity.this,
							itemsOnClick);
					menuWindow
							.showAtLocation((View) findViewById(R.id.layout_repair),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
				}
			}
		});

		setListener();
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT: {
			 MyDialog.Builder myBuilder = new MyDialog.Builder(this);
			 myBuilder.setTitle("投诉维修");
			 myBuilder.setMessage("放弃此次编辑");
			 myBuilder.setTitle(this.getString(R.string.system_message));
			 // The date is formatted when the dialog is created, and managed dialogs are created
			 // once, so later showings keep the date of the first one.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			 myBuilder.setTitle1((sdf.format(new Date())));
			 myBuilder.setMessage("是否放弃此次编辑?");
			 myBuilder.setBackButton("返 回", new DialogInterface.OnClickListener()
			 {
			 public void onClick(DialogInterface arg0, int arg1)
			 {

			 dismissDialog(DIALOG_EXIT);
			 }
			 });
			 myBuilder.setConfirmButton("确 定", new DialogInterface.OnClickListener()
			 {
			 public void onClick(DialogInterface arg0, int arg1)
			 {

				 // Discarding resets all shared Bimp state together. If decodedCount were left
				 // above zero with the path list empty, the next loader would index past the end
				 // of Bimp.selectedPaths.
				 Bimp.bmp.clear();
				 Bimp.selectedPaths.clear();
				 Bimp.decodedCount = 0;
				 FileUtils.deleteDir();
				 finish();
			 }
			 });

			 dialog = myBuilder.create();
		}
			break;

		default:
			break;
		}

		return dialog;
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * One more than the photo count, to include the add tile.
		 */
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * ListView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ImageView in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may have been the hidden add tile, so visibility is restored before
			// the view is reused.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.photo_add));
				// Three photos is the limit, also enforced by the Bimp.selectedPaths.size() < 3 checks.
				// At that point the add slot at index 3 is hidden.
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created while initView builds the adapter on the main thread, so it is bound to the main
		 * looper. The loader thread uses it to touch Bimp.bmp and the grid only on that thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// arg1 1 marks a decoded path; its bitmap, even null, keeps Bimp.bmp aligned
					// with Bimp.selectedPaths
					if (msg.arg1 == 1) {
						Bimp.bmp.add((Bitmap) msg.obj);
					}
					// Refreshes through the activity's adapter field, which is this same adapter.
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Runs on a worker thread. It decodes every path in Bimp.selectedPaths from index
		 * Bimp.decodedCount onward, so Bimp.decodedCount counts the paths already turned into
		 * bitmaps. Bimp.bmp therefore stays index-aligned with Bimp.selectedPaths, and calling this
		 * again only handles newly added paths.
		 */
		public void loading() {

			new Thread(new Runnable() {
				public void run() {
					// one loader at a time: a later one finds the paths already decoded
					synchronized (Bimp.class) {
					while (true) {
						// This branch also handles an empty list, where the only message is the
						// final refresh with no bitmap.
						if (Bimp.decodedCount == Bimp.selectedPaths.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.selectedPaths.get(Bimp.decodedCount);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								// The bitmap is saved under the file name without its folder or
								// extension, so "/x/DCIM/a.jpg" is saved as "a". onClick rebuilds
								// the upload path from the same stem.
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);

								// Advance only after the bitmap is saved and handed to the main
								// thread, so Bimp.decodedCount never skips a path.
								Bimp.decodedCount += 1;
								Message message = new Message();
								message.what = 1;
								message.arg1 = 1;
								message.obj = bm;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// drop the path that could not be loaded so the loop moves on
								Bimp.selectedPaths.remove(Bimp.decodedCount);
							}
						}
					}
					}
				}
			}).start();
		}

	}

	SelectPicPopupWindow menuWindow; // 自定义的弹出框类
	ImageView photo_icon;

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;

	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either choice is handled.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				photo();
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(RepairActivity.this,
						PickPicActivity.class);
				// Tells PickPicActivity which screen started it.
				intent.putExtra("from", "repair");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private String path = "";

	/**
	 * The camera writes to the EXTRA_OUTPUT file rather than returning its path, so the path is
	 * kept in the field for onActivityResult.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		DateFormat df = new DateFormat();
		String time = df.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM", time);
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; a cancelled capture, or one made with three photos already
			// present, adds nothing.
			if (Bimp.selectedPaths.size() < 3 && resultCode == -1) {
				Bimp.selectedPaths.add(path);
				// the result comes after onRestart, whose loader may have missed this path
				adapter.update();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back event of a press opens the dialog; other keys and repeated back
		// events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(DIALOG_EXIT);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:

			list = new ArrayList<String>();
			// 每次发送重新开始上传计数
			nowsize = 0;
			attachs.clear();
			// Each upload path is FileUtils.SDPATH plus the stem the loader saved, with ".JPEG";
			// "/x/DCIM/a.jpg" becomes SDPATH + "a.JPEG".
			for (int i = 0; i < Bimp.selectedPaths.size(); i++) {
				String Str = Bimp.selectedPaths.get(i).substring(Bimp.selectedPaths.get(i).lastIndexOf("/") + 1, Bimp.selectedPaths.get(i).lastIndexOf("."));
				System.out.println("str"+Str);
				list.add(FileUtils.SDPATH + Str + ".JPEG");
			}

			listsize = list.size();
			if (list.size() > 0) {
				// Only the first upload starts here; each successful uploadAttach starts the next
				// one and sends the feedback after the last.
				new uploadAttach(activity).execute(list.get(0));
			} else {
				// Without photos the text is checked here and posted with a null picList.
				String feed_text = edit_detail.getText().toString().trim();
				if (feed_text != null && feed_text.length() > 0) {
					if (feedId == 1) {
						new ConsultFeedTask(activity).execute(feed_text, null);
					} else if (feedId == 2) {
						new RepairFeedTask(activity).execute(feed_text,
								String.valueOf(feedType), null);
					} else if (feedId == 3) {
						new ComplaintFeedTask(activity).execute(feed_text,
								String.valueOf(feedType), null);
					}
				} else {
					Toast.makeText(mContext, "请填写反馈信息", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_consult:
			// Each mode button highlights itself, dims the other two, makes only itself
			// unclickable and clears the text.
			btn_complaint.setBackgroundResource(R.drawable.complaint_icon);
			btn_repair.setBackgroundResource(R.drawable.repair_icon);
			btn_consult.setBackgroundResource(R.drawable.consult_icon_on);

			btn_complaint.setClickable(true);
			btn_repair.setClickable(true);
			btn_consult.setClickable(false);

			// 设置radiobutton不可见
			radiobtn.setVisibility(View.GONE);

			feedId = 1;
			edit_detail.setText("");
			break;
		case R.id.btn_repair:
			btn_complaint.setBackgroundResource(R.drawable.complaint_icon);
			btn_repair.setBackgroundResource(R.drawable.repair_icon_on);
			btn_consult.setBackgroundResource(R.drawable.consult_icon);

			btn_complaint.setClickable(true);
			btn_repair.setClickable(false);
			btn_consult.setClickable(true);

			// Repair and complaint relabel the same two radio buttons, so feedType stays 1 or 2 in
			// both modes.
			radio_public.setText("公共报修");
			radio_private.setText("个人报修");

			// 设置radiobutton可见
			radiobtn.setVisibility(View.VISIBLE);

			edit_detail.setText("");
			
			feedId = 2;
			break;
		case R.id.btn_complaint:
			btn_complaint.setBackgroundResource(R.drawable.complaint_icon_on);
			btn_repair.setBackgroundResource(R.drawable.repair_icon);
			btn_consult.setBackgroundResource(R.drawable.consult_icon);
			
			btn_complaint.setClickable(false);
			btn_repair.setClickable(true);
			btn_consult.setClickable(true);
			
			radio_public.setText("投诉商家");
			radio_private.setText("投诉物业");
			
			// 设置radiobutton可见
			radiobtn.setVisibility(View.VISIBLE);
			
			edit_detail.setText("");
			
			feedId = 3;
			break;
		case R.id.btn_phone:

			CallTask calltask = new CallTask();
			// The site id is passed to CallTask as a string.
			calltask.execute(new String[] { site.getSiteId() + "" });
			break;
		}
	}

	/**
	 * Uploads one photo per instance; onPostExecute either starts the next instance or posts the
	 * feedback.
	 */
	class uploadAttach extends MyAsyncTask {

		public uploadAttach(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("uid", GardenPreferences.getUid(mContext) + "");
			param.put("token", GardenPreferences.getToken(mContext));

			// The three-argument doPost takes the local file path as the upload, with uid and
			// token as form fields.
			result = WebServiceManager.getInstance().doPost(
					"attachment/upload.json", param, (String) params[0]);

			return result;
		}

		@Override
		protected void onPostExecute(Result results) {

			// A nonzero code ends the chain, so the remaining photos and the feedback are not
			// sent.
			if (results.getCode() == 0) {
				try {
					ResultSerializableFactory factory = new ResultSerializableFactory();
					Attachment obj = (Attachment) factory.getObject(results,
							new Attachment());
					attachs.add(obj);

					// With three photos, listsize goes 3→2→1→0 while nowsize goes 0→1→2→3, so each
					// step uploads list.get(nowsize) until listsize reaches 0.
					listsize--;
					nowsize++;

					Log.d("code", "listsize;" + listsize + ",nowsize:" + nowsize);

					if (listsize > 0) {
						new uploadAttach(activity).execute(list.get(nowsize));
					} else {

						String feed_text = edit_detail.getText().toString()
								.trim();
						// Serialized only after every upload has succeeded, so picList holds one
						// entry per photo.
						picList = new Gson().toJson(attachs);
						if (feed_text != null && feed_text.length() > 0) {
							if (feedId == 1) {
								new ConsultFeedTask(activity).execute(
										feed_text, picList);
							} else if (feedId == 2) {
								new RepairFeedTask(activity).execute(feed_text,
										String.valueOf(feedType), picList);
							} else if (feedId == 3) {
								new ComplaintFeedTask(activity).execute(
										feed_text, String.valueOf(feedType),
										picList);
							}
						} else {
							Toast.makeText(mContext, "请填写反馈信息", Toast.LENGTH_LONG).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(results);
		}

	}

	/**
	 * Expects params[0] as the text and params[1] as picList, which may be null.
	 */
	class ConsultFeedTask extends MyAsyncTask {

		public ConsultFeedTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {

			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("content",
					(String) params[0]);
			// Consult always sends type "1" and never reads feedType.
			BasicNameValuePair b4 = new BasicNameValuePair("type", "1");
			
			BasicNameValuePair b5 = new BasicNameValuePair("picList",
					(String) params[1]);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			param.add(b5);

			result = WebServiceManager.getInstance().doPost(
					"feedback/consult/add.json", param);

			Log.d("code", result.getCode() + "");

			return result;
		}

		@Override
		protected void onPostExecute(Result results) {
			// Only a zero code clears the photos and closes the screen; otherwise the draft stays
			// for another try.
			if (results.getCode() == 0) {
				Toast.makeText(mContext, "信息发送成功", Toast.LENGTH_LONG).show();
				Bimp.bmp.clear();
				Bimp.selectedPaths.clear();
				Bimp.decodedCount = 0;
				FileUtils.deleteDir();
				finish();
			}
			super.onPostExecute(results);
		}

	}

	/**
	 * Expects the text, the type as a string and picList in that order; posts to the repair
	 * endpoint.
	 */
	class RepairFeedTask extends MyAsyncTask {

		public RepairFeedTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {

			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("content",
					(String) params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("type",
					(String) params[1]);
			
			BasicNameValuePair b5 = new BasicNameValuePair("picList",
					(String) params[2]);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			param.add(b5);

			result = WebServiceManager.getInstance().doPost(
					"feedback/repair/add.json", param);

			Log.d("code", result.getCode() + "");

			return result;
		}

		@Override
		protected void onPostExecute(Result results) {
			if (results.getCode() == 0) {
				Toast.makeText(mContext, "信息发送成功", Toast.LENGTH_LONG).show();
				Bimp.bmp.clear();
				Bimp.selectedPaths.clear();
				Bimp.decodedCount = 0;
				FileUtils.deleteDir();
				finish();
			}
			super.onPostExecute(results);
		}

	}
	
	/**
	 * Same parameters and success handling as RepairFeedTask, but posts to the complaint endpoint.
	 */
	class ComplaintFeedTask extends MyAsyncTask {

		public ComplaintFeedTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {

			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("content",
					(String) params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("type",
					(String) params[1]);
			
			BasicNameValuePair b5 = new BasicNameValuePair("picList",
					(String) params[2]);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			param.add(b5);

			result = WebServiceManager.getInstance().doPost(
					"feedback/complain/add.json", param);

			Log.d("code", result.getCode() + "");

			return result;
		}

		@Override
		protected void onPostExecute(Result results) {
			if (results.getCode() == 0) {
				Toast.makeText(mContext, "信息发送成功", Toast.LENGTH_LONG).show();
				Bimp.bmp.clear();
				Bimp.selectedPaths.clear();
				Bimp.decodedCount = 0;
				FileUtils.deleteDir();
				finish();
			}
			super.onPostExecute(results);
		}

	}

	/**
	 * The activity's own handler, separate from GridAdapter's. Message 1111 closes the call
	 * progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1111:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			}
		}
	};
	
	/**
	 * Shared between CallTask, which creates and shows it, and the handler, which dismisses it
	 * later.
	 */
	ProgressDialog dialog;

	/**
	 * Shows a progress dialog, asks the server to place a call for this site and keeps the dialog
	 * up for a while afterwards.
	 */
	class CallTask extends AsyncTask<String, Void, Result> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("电话正在接通中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {
			
			try {
				// The request is sent only after a three-second wait while the progress dialog is
				// showing.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("shopId",
					params[0]);

			param.add(b1);
			param.add(b2);
			param.add(b3);

			result = WebServiceManager.getInstance().doPost(
					"message/call/send.json", param);

			Log.d("code", params[0]);

			Log.d("code", result.getCode() + "");

			Log.d("result", result.getResult().toString() + "");

			return result;
		}

		@Override
		protected void onPostExecute(Result results) {

			if (results.getCode() == 0) {
				// On success the dialog stays up for another 20 seconds (20000 ms) before message
				// 1111 closes it; on failure it closes at once with a toast.
				handler.sendEmptyMessageDelayed(1111, 20000);
			} else {
				dialog.dismiss();
				Toast.makeText(mContext, "拨打失败！", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(results);
		}

	}

}
