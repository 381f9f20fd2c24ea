/*
 * Lists received mails with a checkbox on each row, lets the user select rows and delete them, and
 * opens a mail's detail screen when a row body is tapped. UpdateThread fetches pages from
 * MailService into pageData in the background. When the "pending" extra is set, it keeps only
 * unread mails. It then rebuilds the string-map rows in list and the parallel mailIds on the UI
 * thread. list, pageData's list and mailIds must stay index-aligned, because clicks and deletes
 * walk them by the same position. A row's checked state is held both in map and in its "isCheck"
 * entry, while ids collects the selected mail ids for deletion.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.service.mail.MailService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *邮件列表列表Activity
 *提供邮件列表列表显示
 */
public class MailReceiveListActivity extends BaseActivity {
	
	/**
	 * Mail type passed to every MailService.getList call here.
	 */
	public static final int TYPE_REV = 1;
	
	/**
	 * These row views are reassigned on each getView call, so they refer to whichever row was
	 * inflated last.
	 */
	TextView userName;
	TextView time;
	TextView title;
	ImageView img_state;
	CheckBox checkBox;
	boolean choose = false;
	
	MailService mailService = new MailService(this);
	
	/**
	 * Selection counter in the toolbar; it is looked up in initTool, so selectAll and deleteMail
	 * need initTool to have run first.
	 */
	TextView count;
	
	/**
	 * Number of checked rows, recounted from scratch in initTool.
	 */
	int num;
	
	/**
	 * True when the launching extras ask for unread mails only; number is then the unread count to
	 * collect.
	 */
	private Boolean tag = false;
	private int number = 0;
	/**
	 * Selected mail ids, rebuilt by initTool and appended to by selectAll.
	 */
	private List<Long> ids = new ArrayList<Long>();
	
	private SharedPreferences prefs;
	
	private SharedPreferences.Editor editor;
	
	/**
	 * Local copy of the stored "newNum" value; it is decremented and written back each time a row
	 * is opened.
	 */
	private int msgNum = 0;
	
	private int result;
	
	/**
	 * Mail ids as strings, in the same order as list; handed whole to the detail screen.
	 */
	private ArrayList<String>mailIds = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.mail_list_view);
		
		activity = this;
		
		TopBar topbar = new TopBar(this);
        topbar.bindData();

		Intent it = this.getIntent();
		Bundle bundle = it.getExtras();
		if (null != bundle) {
			tag = bundle.getBoolean("pending");
			number = bundle.getInt("number");
		}
		
		// Mode 0 is MODE_PRIVATE.
		prefs = this.getSharedPreferences("com.selritia.oa.widget.ringsetting", 0);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
		
		super.initData();
		
		this.initView();
	}
	
	@Override
	protected void onResume() {
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	@Override
	protected void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}
	
	RelativeLayout topTool;
	
	
	
	
	/**
	 * Shows the toolbar and recounts the selection by scanning every row's "isCheck" flag. For
	 * example, rows 0 and 2 checked give num 2 and ids [id0, id2]. Listeners are set again on each
	 * call, replacing the earlier ones.
	 */
	private void initTool(){
		num = 0;
		ids.clear();
		topTool = (RelativeLayout)this.findViewById(R.id.new_mail_tools);
		topTool.setVisibility(View.VISIBLE);
		count = (TextView)topTool.findViewById(R.id.id_count);
		Button deleteButton = (Button)topTool.findViewById(R.id.bt_mail_delete);
		Button closeButton = (Button)topTool.findViewById(R.id.close_tool);
		
		CheckBox toolbox = (CheckBox)topTool.findViewById(R.id.mail_tool_checkbox);
		   for(HashMap<String, String> temp:list){
			    if(temp.get("isCheck").toString().equals("1")){
			    	num++;
					ids.add(Long.parseLong(temp.get("mailId")));
			    }
			    // Set inside the loop, so after the last row it shows the total; with an empty
			    // list the text is left as it was.
			    count.setText(""+num);
			    
			}
		   
		   toolbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAll(isChecked);
			}
		});
		   
		   closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topTool.setVisibility(View.GONE);
			}
		});
		   
		   deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMail(ids);
			}
		});
	}
	
	/**
	 * Selecting adds only ids not already present, so a repeated select-all leaves no duplicates,
	 * and the counter shows list.size(). Clearing empties ids and unchecks every row in both map
	 * and "isCheck".
	 */
	private void selectAll(boolean isSelectAll){
		if(isSelectAll){
			// Used only to number the log lines.
			int pos =1;
			for (int i = 0; i < list.size();i++) {
				long id = Long.parseLong(list.get(i).get("mailId"));
				if(!contain(id)){
					ids.add(id);
				list.get(i).put("isCheck", "1");
				map.put(i, true);
				Log.i("mails", "come in:"+pos++);
				}
				count.setText(""+list.size());
			}
		}else{
			ids.clear();
			count.setText("0");
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isCheck", "0");
				map.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear scan; ids.get(i) is unboxed to long, so values are compared, not Long references.
	 */
	private boolean contain(long id){
		boolean found = false;
		for(int i = 0; i < ids.size(); i ++){
			if(ids.get(i) == id){
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * Rows are removed from the list before the server calls, so they vanish even when a delete
	 * fails. A delete counts as done only when mailService.delete returns 1; for example, 3
	 * selected with one failure shows "成功删除2邮件".
	 */
	private void deleteMail(List<Long> ids){
		 Iterator<HashMap<String, String>> iterator = list.iterator();
		 // pageData and mailIds hold the same mails in the same order, so their rows go too.
		 Iterator<?> mails = pageData.getList().iterator();
		 Iterator<String> mailId = mailIds.iterator();
		 while(iterator.hasNext()) {
		     HashMap<String, String> item =iterator.next();
		     // Each Iterator.remove needs a preceding next, so all three iterators advance
		     // together to stay aligned with the row.
		     mails.next();
		     mailId.next();
		     if(item.get("isCheck").toString().equals("1")){
		    	 iterator.remove();
		    	 mails.remove();
		    	 mailId.remove();
		     }
			}
		 count.setText("0");
		 result = 0;
		for(int i =0; i < ids.size(); i++){
			if(mailService.delete(ids.get(i)) == 1){
				
				result ++;
			}
		}
		if(result == 0){
			Toast.makeText(this.getApplicationContext(), "删除失败", 1000).show();
		}else{
			Toast.makeText(this.getApplicationContext(), "成功删除"+result+"邮件", 1000).show();
		}
		 // Positions shift after rows are removed, and map and bgMap are keyed by position, so
		 // both are rebuilt and a new adapter is set.
		 map.clear();
		 bgMap.clear();
		 initMap();
		 initBgMap();
		 adapter = new ListAdapter();
			setListAdapter(adapter);
	}
	
	
	/**
	 * Inflates a fresh view for every row without reusing convertView; getItem and getItemId just
	 * return the position.
	 */
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.mail_item, null);
			
			img_state = (ImageView)view.findViewById(R.id.ImageView_mail);
			checkBox = (CheckBox)view.findViewById(R.id.mail_checkbox);
			userName = (TextView)view.findViewById(R.id.TextView_mail_username);
			time = (TextView)view.findViewById(R.id.TextView_mail_date);
			title = (TextView)view.findViewById(R.id.TextView_mail_title);
			
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.mail_item_body);
			// The position tags let the click handlers find the row's entries in list and
			// pageData.
			layout.setTag(position);
			view.setTag(position);
			title.setTag(position);
			checkBox.setTag(position);
			
			
	      String tmpState = list.get(position).get("state");
			
			// Only these two state strings set an icon; any other value or null leaves the
			// layout's default background.
			if(tmpState != null && "已阅读".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.message_read);
			}
			else  
				if(tmpState != null && "未阅读".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.message_unread);
			}
			
			userName.setText(list.get(position).get("name"));
			time.setText(list.get(position).get("time"));
			title.setText(list.get(position).get("title"));
			
			
			// The checkbox is restored from map only once map has entries.
			if(map.size()!=0){
				checkBox.setChecked(map.get(position));
			}
			
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Works only while pageData's list and list are aligned, since the Mail is
					// fetched by the row's index.
					int p = Integer.parseInt(v.getTag().toString());
					Mail item = (Mail)pageData.getList().get(p);
					// Only the displayed row's state is changed here, not the Mail object's state.
					if("未阅读".equals(item.getState())){
						list.get(p).put("state", "已阅读");
						adapter.notifyDataSetChanged();
					}
					msgNum = msgNum - 1;
					editor.putInt("newNum", msgNum);
					// commit writes synchronously, so the new count is stored before the detail
					// screen starts.
					editor.commit();
					
					Intent it = new Intent();
					it.putStringArrayListExtra("mail_ids", mailIds);
					it.putExtra("mail",item);
					it.putExtra("where", 0);
					
					it.setClass(activity, MailReceiveDetailTab.class);
					startActivity(it);
				}
			});
			
			return view;
		}
		
	}

	/**
	 * Supplies the loader the base class runs.
	 */
	@Override
	protected Thread getThread() {
		
		return new UpdateThread();
	}
	
	class UpdateThread extends Thread{
		@Override
		public void run() {
			// Appends page pageNum to whatever pageData already holds.
			pageData.addPageData(mailService.getList(Global.pageSize, pageNum, TYPE_REV));
			// Posts to the UI queue in order, so this clear runs before the fill posted below.
			runOnUiThread(new Runnable() { public void run() {
			list.clear();
			mailIds.clear();
			adapter.notifyDataSetChanged();
			} });
			if (tag) {
				// Example: number 5, page 1 has 3 unread, page 2 has 4. The list grows to 7 and
				// stops, yet the record count is set to 5. A null page also stops the loop.
				pageData.setList(getUnreadMailList(pageData.getList()));
				// keep loading pages until enough unread mails are collected
				PageData tmp = mailService.getList(Global.pageSize, ++pageNum, TYPE_REV);
				while (pageData.getList().size() < number && tmp != null) {
					pageData.getList().addAll(getUnreadMailList(tmp.getList()));
					tmp = mailService.getList(Global.pageSize, ++pageNum, TYPE_REV);
				}
				pageData.setRecordCount(number);
			}
			
			runOnUiThread(new Runnable() { public void run() {
			// Each row copies its Mail's fields and starts unchecked; mailIds is filled in the
			// same pass to stay aligned.
			for(int i=0;i<pageData.getList().size();i++){
				Mail mail = (Mail) pageData.getList().get(i);
				HashMap<String,String> item = new HashMap<String,String>();
				item.put("mailId", "" + mail.getMailId());
				item.put("name", mail.getSenderName());
				item.put("title", mail.getTitle());
				item.put("time", mail.getSendTime());
				item.put("state", mail.getState());
				item.put("isCheck", "0");
				item.put("content",mail.getContent());
				list.add(item);
				mailIds.add(mail.getMailId()+"");
			}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
	
	/**
	 * Returns a new list keeping the input order, holding only mails whose state equals "未阅读"; a
	 * null state is excluded, since equals is called on the literal.
	 */
	protected ArrayList<Mail> getUnreadMailList(ArrayList<Mail>list) {
		ArrayList<Mail> result = new ArrayList<Mail>();
		for (int i = 0; i < list.size(); i++) {
			if ("未阅读".equals(list.get(i).getState())) {
				result.add(list.get(i));
			}
		}
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tag matches position because getView tags each row view with its position.
		int p = Integer.parseInt(v.getTag().toString());
		CheckBox checkbox = (CheckBox)v.findViewById(R.id.mail_checkbox);
		 checkbox.toggle();
		 // Both branches also reset bgMap for the row and call initTool, so the counter and ids
		 // follow each toggle.
		 map.put(position, checkbox.isChecked());
		 if(checkbox.isChecked()){
			 list.get(p).put("isCheck", "1");
			 bgMap.put(p, 0);
			 initTool();
		 }else{
			 list.get(p).put("isCheck", "0");
			 bgMap.put(p, 0);
			 initTool();
		 }	
	}
}
