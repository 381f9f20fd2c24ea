/*
 * Lets the user browse external storage and pick a file, which is appended to Variable.fileArray
 * before the screen closes. initData fills list with one map per visible entry, holding "name",
 * "image" and "path". Outside the root, two back rows without a "path" come first. Each click
 * clears list, rebuilds it for the target directory and queues a redraw through UpdateHandler,
 * while tree and current track the parent directories.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.config.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileScanActivity extends ListActivity {
	SimpleAdapter adapter;
	File level;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	UpdateHandler handler = new UpdateHandler();
	File root = Environment.getExternalStorageDirectory();
	/**
	 * tree[i] holds the directory shown at depth i, and current is the depth of the directory
	 * shown now.
	 */
	File[] tree = new File[20];
	int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_scan);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		initData(root);
		// The adapter keeps this same list object, so later clear and add calls followed by
		// notifyDataSetChanged update the screen.
		adapter = new SimpleAdapter(this, list, R.layout.file_scan_item,
				new String[] { "image", "name" }, new int[] { R.id.file_scan_item_image,
						R.id.file_scan_item_text });
		setListAdapter(adapter);
	}

	private void initData(File root) {
		level = root;
		File[] files = root.listFiles();
		// 当files为空时为空指针不能对其在进行操作
		if (files != null) {
			// Identity comparison works because the root File object itself is saved in tree[0]
			// and passed back, so the root screen never gets the back rows.
			if (root != this.root) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("image", String.valueOf(R.drawable.file_back));
				map.put("name", "返回根目录");
				list.add(map);

				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("image", String.valueOf(R.drawable.file_back));
				map1.put("name", "返回上一级目录");
				list.add(map1);
			}

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				String fileName = file.getName();
				if (fileName.startsWith(".")) {
					continue;
				}
				map.put("path", file.toString());
				if (file.isDirectory()) {
					map.put("image", String.valueOf(R.drawable.file_file));
				} else {
					// 判断文件的类型
					putImage(map, fileName);
				}
				map.put("name", fileName);

				list.add(map);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> map = list.get(position);
		list.clear();
		// The back rows are told apart by their missing path, since at the root, positions 0 and 1
		// can be real entries.
		if (position == 0 && map.get("path") == null) {
			current = 0;
			initData(tree[current]);
		} else if (position == 1 && map.get("path") == null) {
			// Example: after opening A and then B, tree holds root and A and current is 2; going
			// back sets current to 1 and shows tree[1], which is A.
			current--;
			initData(tree[current]);
		} else {
			File file = new File(map.get("path"));
			if (file.isDirectory()) {
				tree[current] = level;
				current++;
				initData(file);
			} else {
				// initFileScan must have run first, since this writes into fileArray at fileNum
				// and advances fileNum.
				Variable.fileArray[Variable.fileNum++] = file;
				Variable.file = file;
				finish();
			}
		}
		handler.sendEmptyMessage(0);
	}

	// 通过文件后缀名把文件对应的图片显示到文件上面
	private void putImage(HashMap<String, String> map, String fileName) {
		int index = fileName.indexOf(".");
		if (index < 0) {
			map.put("image", String.valueOf(R.drawable.file_other));
		}
		// Walks from one dot to the next to find the last one, then matches the extension, dot
		// included, ignoring case. For "a.tar.rar", index goes 1 then 5, giving ".rar". A name
		// with no dot ends with an empty extension and gets file_other.
		do {
			int index1 = fileName.indexOf(".", index + 1);
			if (index1 <= 0) {
				Log.i("filescan", "fileName:" + fileName);
				Log.i("filescan", "index:" + index);
				String extName = "";
				if (index > -1) {
					extName = fileName.substring(index);
				}
				if (extName.equalsIgnoreCase(".png")
						|| extName.equalsIgnoreCase(".gif")
						|| extName.equalsIgnoreCase(".jpg")) {
					map.put("image", String.valueOf(R.drawable.file_image));
				} else if (extName.equalsIgnoreCase(".rar")) {
					map.put("image", String.valueOf(R.drawable.file_rar));
				} else if (extName.equalsIgnoreCase(".doc")
						|| extName.equalsIgnoreCase(".docx")) {
					map.put("image", String.valueOf(R.drawable.file_doc));
				} else if (extName.equalsIgnoreCase(".txt")) {
					map.put("image", String.valueOf(R.drawable.file_txt));
				} else if (extName.equalsIgnoreCase(".html")) {
					map.put("image", String.valueOf(R.drawable.file_html));
				} else if (extName.equalsIgnoreCase(".apk")) {
					map.put("image", String.valueOf(R.drawable.file_apk));
				} else {
					map.put("image", String.valueOf(R.drawable.file_other));
				}
				break;
			}
			// 记下最后一个"."的位置
			index = index1;
		} while (true);
	}
	
	/**
	 * 初始化fileScan
	 */
	public static void initFileScan() {
		Variable.fileNum = 0;
		// fileArray is sized by Global.attachmentNum, with one slot for each file picked before
		// the next reset.
		Variable.fileArray = new File[Global.attachmentNum];
		Variable.file = null;
	}

	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

}
