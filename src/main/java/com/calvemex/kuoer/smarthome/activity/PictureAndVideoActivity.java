/*
 * Lists the camera pictures or recordings saved in a per-camera folder on external storage, and
 * lets the user view or delete them. onCreate builds the folder path from the intent's camera and
 * its "from" flag, binds a simple list to names, and calls load. files and names are parallel
 * lists that load always rebuilds together, so one list position indexes both. Each confirmed
 * delete reloads the list.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.Util;
import com.calvemex.kuoer.smarthome.bean.CameraBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 摄像头保存在手机存储上的图片（from 0，takepic 目录）或录像（from 1，video 目录），
 * 与 CameraInfoPreviewActivity 统计的文件相同（不小于 1024 字节）。点击查看，长按删除。
 */
public class PictureAndVideoActivity extends Activity {

	private boolean isVideo;
	private File dir;
	/**
	 * files holds the entries in display order and names the matching labels, and the adapter is
	 * bound to names.
	 */
	private final List<File> files = new ArrayList<>();
	private final List<String> names = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_and_video);
		CameraBean cameraBean = getIntent().getParcelableExtra("camerabean");
		// "from" equal to 1 means recordings, and any other value means pictures.
		isVideo = getIntent().getBundleExtra("bundle").getInt("from") == 1;
		// The folder is ipcameracao/, then the device id after Util.toCase, then /video or
		// /takepic, all under the external storage root.
		dir = new File(Environment.getExternalStorageDirectory(),
				"ipcameracao/" + Util.toCase(cameraBean.getDevice_id()) + (isVideo ? "/video" : "/takepic"));

		TextView tvTitle = (TextView) findViewById(R.id.activity_picture_and_video_title);
		tvTitle.setText(cameraBean.getDeviceName() + (isVideo ? " 录像" : " 图片"));
		findViewById(R.id.activity_picture_and_video_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.activity_picture_and_video_list);
		listView.setEmptyView(findViewById(R.id.activity_picture_and_video_empty));
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(files.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete(files.get(position));
				return true;
			}
		});
		load();
	}

	/** 列出目录中的文件，新的在前 */
	private void load() {
		files.clear();
		names.clear();
		// listFiles returns null when the folder is missing or unreadable. The lists then stay
		// empty and the empty view shows.
		File[] all = dir.listFiles();
		if (all != null) {
			for (File file : all) {
				// Subfolders and files under 1024 bytes are skipped.
				if (file.isFile() && file.length() >= 1024) {
					files.add(file);
				}
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped, so newer modification times sort first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			// The size rounds up to whole KB. For example, 1025 bytes gives (1025+1023)/1024 =
			// 2KB, and every listed file shows at least 1KB.
			names.add(file.getName() + "  (" + (file.length() + 1023) / 1024 + "KB)");
		}
		// names is the adapter's own backing list, so a notify is enough to redraw.
		adapter.notifyDataSetChanged();
	}

	/** 图片按屏幕宽度缩小后显示，录像在对话框里播放 */
	private void show(File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(file.getName())
				.setPositiveButton("关闭", null);
		if (isVideo) {
			VideoView videoView = new VideoView(this);
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoPath(file.getAbsolutePath());
			builder.setView(videoView);
			videoView.start();
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image bounds, not its pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The sample size is image width divided by screen width, at least 1. For example, a
			// 2160-pixel-wide picture on a 1080-pixel screen gives 2, which decodes at half size.
			// If the bounds could not be read, outWidth is not positive and the size falls back to
			// 1.
			options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, width));
			options.inJustDecodeBounds = false;
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
			builder.setView(imageView);
		}
		builder.show();
	}

	private void delete(final File file) {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确认删除" + file.getName() + "？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// load re-reads the folder, so the list shows whatever the delete actually
						// removed.
						file.delete();
						load();
					}
				}).setNegativeButton("取消", null).show();
	}
}
