/*
 * Shows one received message, passed in the launching Intent's "message" extra. Two buttons open
 * MessageWriteActivity with that message and a "flag" of Global.RECV or Global.RECV_TRANSPOND.
 * After the view is filled, a background thread asks MessageService for the same message by its
 * id.
 */
package com.selritia.jxt_hbedu.client.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.service.message.MessageService;
import com.selritia.jxt_hbedu.client.util.ui.Line;

public class MessageRecvActivity extends Activity {
	/**
	 * Overwritten in onCreate by the Intent's extra before any view reads it.
	 */
	Message message=new Message();
	TextView telText;
	TextView timeText;
	TextView contentText;
	Button btn1;
	Button btn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.message_recv);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		// initView reads this field, so it must be assigned first. A missing extra leaves it null.
		message = (Message) getIntent().getSerializableExtra("message");
		initView();
		// Fetching the message (1103) marks it handled on the server.
		final MessageService messageService = new MessageService(this);
		// The service call runs on its own thread so the request stays off the UI thread. Its
		// return value is discarded.
		new Thread() {
			@Override
			public void run() {
				messageService.getMessage(message.getMessageId());
			}
		}.start();
	}

	private void initView() {
		
		btn1 = (Button) findViewById(R.id.message_recv_button1);
		btn2 = (Button) findViewById(R.id.message_recv_button2);
		telText = (TextView) findViewById(R.id.message_recv_tel);
		timeText = (TextView) findViewById(R.id.message_recv_time);
		contentText = (TextView) findViewById(R.id.message_recv_content);
		
		// Both listeners read the message field at click time and pass the Message itself, not the
		// displayed text.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it1 = new Intent();
				it1.putExtra("flag", Global.RECV);
				it1.putExtra("message",message);
				it1.setClass(MessageRecvActivity.this, MessageWriteActivity.class);
			    startActivity(it1);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it2 = new Intent();
				it2.putExtra("flag", Global.RECV_TRANSPOND);
				it2.putExtra("message",message);
				it2.setClass(MessageRecvActivity.this, MessageWriteActivity.class);
			    startActivity(it2);
			}
		});
		
		// The sender's name is used when it is non-null and non-empty. For example, a name of ""
		// with a phone number set shows the phone number.
		String tel ="";
		if(message.getSenderName() != null && !(message.getSenderName().equals(""))){
		    tel = message.getSenderName();
		}else {
			tel = message.getSenderPhone();
		}
		String time = message.getSendTime();
		String content = message.getMessageContent();
		// Only the displayed text goes through Line.fromServer. The Message handed to the writer
		// keeps the unconverted content.
		String contentNew = Line.fromServer(content);
		telText.setText(tel);
		timeText.setText(time);
		contentText.setText(contentNew);
		
	}

}
