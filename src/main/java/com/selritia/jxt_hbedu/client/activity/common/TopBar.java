/*
 * Builds a breadcrumb bar inside the activity's ll_topbar_home layout and wires its back button.
 * The bar holds a home button, the user's name, the first menu entry matched from the activity's
 * class name, and a sub-page label picked by the class-name suffix. bindData reads menus from
 * MenuService and bindData2 from MenuTservice. Both run initRoot before the path step, because
 * views are appended in call order. The flag given at construction picks the label for one mail
 * screen.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.system.ImTimerTask;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.datamodel.system.Menu;
import com.selritia.jxt_hbedu.client.service.system.MenuService;
import com.selritia.jxt_hbedu.client.service.system.MenuTservice;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.List;

public class TopBar {
	
	/**
	 * The screen whose views are looked up; its runtime class name drives the labels and the back
	 * behaviour.
	 */
	Activity activity;
	Button btHome;
	/**
	 * Stays -1 unless passed in. It is read only for MailReceiverListActivity: 0 adds the outbox
	 * label, 1 adds the inbox label, and any other value adds nothing after the menu name.
	 */
	int flag = -1;
	UpdateListener updateListener = null;

	public TopBar(Activity activity) {
		super();
		this.activity = activity;
	}
	
	public TopBar(Activity activity, int flag) {
		super();
		this.activity = activity;
		this.flag = flag;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * The order matters: home and user name go in first, then the path crumbs after them, then the
	 * back listener.
	 */
	public void bindData(){
		this.initRoot();
		this.initPath();
		this.initBack();
	}
	
	public void bindData2() {
		this.initRoot();
		this.initPath2();
		this.initBack();
	}
	
	private void initBack(){		
		Button btBack = (Button) activity.findViewById(R.id.bt_topbar_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Class.toString gives "class " plus the full name, so endsWith tests the simple
				// class name. PanelActivity starts its ExitThread and still reaches the final
				// else, which finishes it.
				if (activity.getClass().toString().endsWith("PanelActivity")){
					PanelActivity panel = (PanelActivity) activity;
					panel.new ExitThread().start();
				}

				//编辑修改日程列表时要求刷新（重新显示）
				if (activity.getClass().toString().endsWith("ScheduleContentActivity") || activity.getClass().toString().endsWith("ScheduleUpdateActivity")){
					// This is the only branch that sets a result (code 1) before finishing, so the
					// caller can tell it should reload.
					activity.setResult(1);
					activity.finish();
				} else if (activity.getClass().toString().endsWith("UnitDepActivity")) {			
					// The shared department lists are emptied so the next department screen starts
					// with no leftover entries.
					Variable.departmentList.clear();
					Variable.copyDepartmentList.clear();
					activity.finish();
				} else {
					TopBar.this.activity.finish();
				}	
			}
		});
	}
	
	private void initPath2(){
		MenuTservice service = new MenuTservice(activity);
		List<Menu> menuList = service.getMenuList();
		String className = activity.getClass().toString();
		// The first menu whose prefix occurs in the class name wins; the break stops the scan. If
		// nothing matches, only the root items are shown.
		for(int i = 0; i < menuList.size(); i++){
			Menu menu = menuList.get(i);
			String act = menu.getActivity();
			String name = menu.getName();
			
			// The match uses the first five characters of the menu's activity string. A string
			// shorter than five characters makes substring throw.
			String actIndex = act.substring(0, 5);
			if(className.indexOf(actIndex) >= 0){
				addPath(name, "com.selritia.oa.client.activity." + act);
				
				// This variant knows only the four schedule screens; any other matched screen
				// shows just the menu name.
				if(className.endsWith("ScheduleAddActivity"))
					addPath("新建日程");
				else if(className.endsWith("Schedule4ListActivity"))
					addPath("日程列表");
				else if(className.endsWith("ScheduleUpdateActivity"))
					addPath("修改日程");
				else if(className.endsWith("ScheduleContentActivity"))
					addPath("日程内容");

				break;
			}
			
		}	
		
	}
	
	private void initPath(){
		MenuService service = new MenuService(activity);
		List<Menu> menuList = service.getMenuList();
		String className = activity.getClass().toString();
		for(int i = 0; i < menuList.size(); i++){
			Menu menu = menuList.get(i);
			String act = menu.getActivity();
			String name = menu.getName();
			
			String actIndex = act.substring(0, 5);
			if(className.indexOf(actIndex) >= 0){
				addPath(name, "com.selritia.oa.client.activity." + act);
				
				// The second crumb is chosen by class-name suffix, and several screens share one
				// label. An unlisted screen gets no second crumb.
				if(className.endsWith("MessageRecvListActivity") || className.endsWith("MessageRecvActivity") || className.endsWith("MailReceiveListActivity")){
					addPath("收件箱");
				}else if(className.endsWith("MessageSendWaitListActivity") || className.endsWith("MessageSendActivity") || className.endsWith("MailSendListActivity")){
					addPath("发件箱");
				}else if(className.endsWith("MessageWriteActivity")){
					addPath("写信息");
				} else if (className.endsWith("MailWriteActivity")) {
					addPath("写邮件");
				} else if (className.endsWith("MailDetailActivity")) {
					addPath("邮件详情");
				}else if(className.endsWith("DispatchApplyActivity") || className.endsWith("DispatchApplyContentActivity")){
					addPath("发送公文");
				}else if(className.endsWith("DispatchPendingActivity")){
					addPath("待办收文");
				}else if(className.endsWith("DispatchSearchActivity")){
					addPath("公文查询");
				}else if(className.endsWith("DispatchTransactInfoActivity") || className.endsWith("DispatchTransactTabActivity") ||
						 className.endsWith("DispatchTransactSearchTab") || className.endsWith("DispatchTransactTab")){
					addPath("公文详情");
				}else if(className.endsWith("MailReceiverListActivity")){
					if(flag == 0)
						addPath("发件箱");
					if(flag == 1)
						addPath("收件箱");
				}else if(className.endsWith("InfoBackListActivity")){
					addPath("留言查看");
				}else if(className.endsWith("InfoBackAddActivity")){
					addPath("新建留言");
				}else if(className.endsWith("InfoBackViewActivity") || className.endsWith("InfoBackRecvActivity")){
					addPath("查看留言");
				}else if(className.endsWith("ScheduleAddActivity")){
					addPath("新建日程");
				}else if(className.endsWith("Schedule4ListActivity")){
					addPath("日程列表");
				}else if(className.endsWith("ScheduleUpdateActivity")){
					addPath("修改日程");
				}else if(className.endsWith("ScheduleContentActivity")){
					addPath("日程内容");
				} else if (className.endsWith("ReportWriteActivity")) {
					addPath("写报告");
				} else if (className.endsWith("ReportSendListActivity")) {
					addPath("发件箱");
				} else if (className.endsWith("ReportDraftListActivity")) {
					addPath("草稿箱");
				} else if (className.endsWith("ReportReceiveListActivity")) {
					addPath("收件箱");
				} else if (className.endsWith("ReportReplyActivity")) {
					addPath("回复报告");
				} else if(className.endsWith("DocumentApplyActivity") || className.endsWith("DocumentWriteActivity")){
					addPath("发文申请");
				}else if(className.endsWith("DocumentPendingActivity")){
					addPath("待办发文");
				}else if(className.endsWith("DocumentSearchActivity")){
					addPath("发文查询");
				}else if(className.endsWith("DocumentDetailTab")){
					addPath("发文详情");
				}else if(className.endsWith("DocumentProcess")){
					addPath("办理过程");
				}else if(className.endsWith("ContactActivity")){
					addPath("通讯录");
				}else if(className.endsWith("UserDetailActivity")){
					addPath("用户详情");
				}else if(className.endsWith("ImListActivity")){
					addPath("即时聊天");
				} 
				
				break;
			}			
		}
	}
	
	/**
	 * Appends a divider image and then a grey 16sp text label. The act argument is accepted, but
	 * only actName reaches the view.
	 */
	private void addPath(String actName, String act){
		LinearLayout rl = (LinearLayout) activity.findViewById(R.id.ll_topbar_home);
		
		ImageView iv = new ImageView(activity);
		iv.setImageResource(R.drawable.top_bar_divi);
		rl.addView(iv);
		
		TextView tv = new TextView(activity);
		tv.setText(actName);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.rgb(112, 111, 110));
		tv.setTextSize(16);
		rl.addView(tv);
	}
	
	/**
	 * Same as the two-argument form, except the divider gets explicit wrap_content layout
	 * parameters.
	 */
	private void addPath(String actName){
		LinearLayout rl = (LinearLayout) activity.findViewById(R.id.ll_topbar_home);
		
		ImageView iv = new ImageView(activity);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setImageResource(R.drawable.top_bar_divi);
		rl.addView(iv);
		
		TextView tv = new TextView(activity);
		tv.setText(actName);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.rgb(112, 111, 110));
		tv.setTextSize(16);
		rl.addView(tv);
	}
	
	/**
	 * Does nothing when the layout is absent. Otherwise it adds, in order, the home button, a
	 * divider and the user-name label.
	 */
	private void initRoot(){
		LinearLayout rl = (LinearLayout) activity.findViewById(R.id.ll_topbar_home);
		
		if(rl != null){
			btHome = new Button(activity);
			btHome.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btHome.setBackgroundResource(R.drawable.top_bar_home_selector);
			btHome.setText("首页");
			btHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On PanelActivity itself the home button does nothing. Elsewhere it stops
					// ImTimerTask, opens PanelActivity and finishes the current screen.
					if(!activity.getClass().toString().endsWith("PanelActivity")){
						ImTimerTask.stopTask();
						Utils.startActivity(activity, PanelActivity.class);
						activity.finish();
					}
					
				}
			});
			rl.addView(btHome);
			
			ImageView iv = new ImageView(activity);
			iv.setImageResource(R.drawable.top_bar_divi);
			rl.addView(iv);
			
			TextView tv = new TextView(activity);
			tv.setText(currentName());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.rgb(112, 111, 110));
			tv.setTextSize(16);
			rl.addView(tv);
		}		
	}

	/**
	 * Returns an empty string until the login code sets UserInfo.userName.
	 */
	private String currentName() {
		return UserInfo.userName;
	}

	
	//callBack
	public interface UpdateListener{
		public void update();
	}
}
