/*
 * Settings screen that writes into the same preference file from which NotificationServive reads
 * isRingOpen. It stores that flag from a two-button radio group and the chosen ring URI from a
 * list. The list starts with a built-in entry with an empty URI and the default notification
 * sound, then every notification ringtone the system reports. Names and URIs are parallel lists,
 * so one position indexes both, and each row shows the larger icon when its URI equals the saved
 * one.
 */
package com.selritia.jxt_hbedu.client.widget.ringsetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声设置：开启或关闭新消息铃声，选择铃声（保存在 RingActivity 读取的位置）。
 */
public class RingSetActivity extends Activity {
	private String PREFS_NAME = "com.selritia.oa.widget.ringsetting";
	private SharedPreferences prefs;
	/** 铃声名称和对应的 Uri，"" 为程序自带的铃声 */
	private List<String> names = new ArrayList<String>();
	private List<String> uris = new ArrayList<String>();
	private RingAdapter adapter = new RingAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ring_setting_layout);
		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		RadioGroup tab = (RadioGroup) findViewById(R.id.self_tab);
		// The first child means on and the second means off; a missing preference counts as on, so
		// a fresh install shows on.
		tab.check(tab.getChildAt(prefs.getBoolean("isRingOpen", true) ? 0 : 1).getId());
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Uses the child's index, not its id, so the order of the two buttons in the
				// layout decides which one means on.
				boolean open = group.indexOfChild(group.findViewById(checkedId)) == 0;
				prefs.edit().putBoolean("isRingOpen", open).commit();
			}
		});

		loadRings();
		ListView soundList = (ListView) findViewById(R.id.sound_list);
		soundList.setAdapter(adapter);
		soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redrawing after the save moves the larger icon to the row just chosen.
				prefs.edit().putString("ringUriStr", uris.get(position)).commit();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadRings() {
		names.add("默认铃声");
		// The empty string marks the built-in sound and also equals the default of ringUriStr, so
		// with nothing saved this row shows as chosen.
		uris.add("");
		names.add("系统提示音");
		uris.add(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		try {
			RingtoneManager manager = new RingtoneManager(this);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			// Each name is added together with its URI, which keeps the two lists the same length
			// even if the cursor fails partway.
			while (cursor.moveToNext()) {
				names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
			}
		} catch (Exception e) {
			// 读不到系统铃声时只列出上面两项
		}
	}

	class RingAdapter extends BaseAdapter {
		public int getCount() {
			return names.size();
		}

		public Object getItem(int position) {
			return names.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_list_view_layout, parent, false);
			}
			// Reads the saved URI again for every row on every redraw, so a change shows without
			// any cached state.
			boolean chosen = uris.get(position).equals(prefs.getString("ringUriStr", ""));
			((ImageView) convertView.findViewById(R.id.music_icon))
					.setImageResource(chosen ? R.drawable.format_music : R.drawable.format_music_small);
			((TextView) convertView.findViewById(R.id.widget_tv_file_name)).setText(names.get(position));
			return convertView;
		}
	}
}
