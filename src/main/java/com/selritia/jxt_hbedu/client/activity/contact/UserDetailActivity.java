/*
 * Shows one user's details. onCreate reads the "userId" extra, binds the views, opens a progress
 * dialog and starts getDataThread. That thread fetches the user through UserService, closes the
 * dialog and posts an empty message to mHandler, which fills the views on the main thread. If the
 * fetch returns null, the views keep their layout defaults.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

/**
 * 
 * 用户信息详细Activity
 * */
public class UserDetailActivity extends Activity {
	
	/**
	 * Holds this activity, which is passed to the progress dialog helper.
	 */
	private Activity activity;
	
	private TextView name;//姓名
	private ImageView photo;//图片
	private TextView tv1;//真实姓名
	private TextView tv2;//性别
	private TextView tv3;//用户名
	private TextView tv4;//用户科室
	private TextView tv5;//职位
	private TextView tv6;//工号
	private TextView tv7;//电话
	private TextView tv8;//手机
	private TextView tv9;//邮箱
	private TextView tv10;//入职时间
	
	/**
	 * Built at field initialisation, before onCreate, with this activity as its argument.
	 */
	private UserService userService = new UserService(this);
	/**
	 * It stays -1 when the intent has no extra, and that -1 is still passed to getUserInfo.
	 */
	private int userId = -1;//要显示的用户ID 

	private User user = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		userId = getIntent().getIntExtra("userId", -1);
		activity = this;
		initView();
		// initView must run first, since setView writes into the views it finds.
		initData();
	}
	
	/**
	 * 初始化显示组件，包括TextView和ImageView
	 * */
	private void initView(){
		// The resource ids don't follow the tv numbering: tv2 (sex) is text11, and tv3 to tv10 map
		// to text2 to text9.
		tv1 = (TextView) findViewById(R.id.contact_detail_text1);
		tv2 = (TextView) findViewById(R.id.contact_detail_text11);
		tv3 = (TextView) findViewById(R.id.contact_detail_text2);
		tv4 = (TextView) findViewById(R.id.contact_detail_text3);
		tv5 = (TextView) findViewById(R.id.contact_detail_text4);
		tv6 = (TextView) findViewById(R.id.contact_detail_text5);
		tv7 = (TextView) findViewById(R.id.contact_detail_text6);
		tv8 = (TextView) findViewById(R.id.contact_detail_text7);
		tv9 = (TextView) findViewById(R.id.contact_detail_text8);
		tv10 = (TextView) findViewById(R.id.contact_detail_text9);
		photo = (ImageView) findViewById(R.id.user_detail_photo);
		name = (TextView) findViewById(R.id.user_detail_name);
	}
	
	/**
	 * 设置用户信息
	 * */
	private void setView() {
		if(user!=null){
			String path = user.getPhotoPath();						
			// The photo is loaded only for a non-empty path, which is appended to Global.fileRoot.
			// getPhotoPath must not return null here.
			if(!path.equals("")){
				photo.setImageBitmap(Utils.getImage(Global.fileRoot + path));
			}
			name.setText(user.getUserName());
			tv1.setText(user.getUserName());
			tv2.setText(user.getSex());
			tv3.setText(user.getUserAccount());
			tv4.setText(user.getDepartmentName());
			tv5.setText(user.getJobName());
			tv6.setText(user.getUserNumber());
			tv7.setText(user.getTelephone());
			tv8.setText(user.getPhone());
			tv9.setText(user.getMail());
			tv10.setText(user.getEmployDate());
		}
	}
	
	/**
	 * 获取数据
	 */
	private void initData() {
		Utils.showProgressDialog(activity,"请稍后","数据加载中...");
		new getDataThread().start();
	}
	
	/**
	 * 系统线程，连接网络执行获取数据
	 * */
	class getDataThread extends Thread{
		@Override
		public void run() {
			// This runs off the main thread. The user field it writes is read by setView only
			// after the message below is handled.
			user = userService.getUserInfo(userId);
			Utils.dismissProgressDialog();
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 进度条对话框消息返回处理器
	 * */
	private Handler mHandler = new Handler(){
		// The message's what value is ignored; any message causes a redraw from the current user.
		@Override
		public void handleMessage(Message msg) {
			setView();
		}
	};
}
