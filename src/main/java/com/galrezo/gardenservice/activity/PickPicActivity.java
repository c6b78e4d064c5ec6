package com.galrezo.gardenservice.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrezo.gardenservice.photo.Bimp;
import com.galrezo.gardenservice.photo.ImageItem;
import com.dallalin.ibulter.R;

/**
 * 从相册选图：勾选的图片在"完成"时追加到 Bimp.selectedPaths，总数不超过 3 张。
 */
public class PickPicActivity extends Activity {

	private static final int MAX = 3;
	private List<ImageItem> items = new ArrayList<ImageItem>();
	private int selected = 0;
	private Button bt;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				items.add(item);
			}
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = items.get(position);
				if (!item.isSelected && Bimp.selectedPaths.size() + selected >= MAX) {
					Toast.makeText(PickPicActivity.this, "最多选择" + MAX + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				selected += item.isSelected ? 1 : -1;
				adapter.notifyDataSetChanged();
				bt.setText("完成(" + selected + ")");
			}
		});
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : items) {
					if (item.isSelected && Bimp.selectedPaths.size() < MAX) {
						Bimp.selectedPaths.add(item.imagePath);
					}
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			final ImageItem item = items.get(position);
			final ImageView image = (ImageView) convertView.findViewById(R.id.image);
			convertView.findViewById(R.id.isselected).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			if (!item.imagePath.equals(image.getTag())) {
				image.setTag(item.imagePath);
				image.setImageBitmap(null);
				executor.submit(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 8;
						final Bitmap bitmap = BitmapFactory.decodeFile(item.imagePath, options);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (item.imagePath.equals(image.getTag())) {
									image.setImageBitmap(bitmap);
								}
							}
						});
					}
				});
			}
			return convertView;
		}
	};
}
