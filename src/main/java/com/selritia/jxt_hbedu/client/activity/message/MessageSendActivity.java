/*
 * Shows one sent message, received in the launching Intent's "message" extra. Two buttons open
 * MessageWriteActivity with that message and a "flag" of Global.SEND or Global.SEND_TRANSPOND. The
 * receiver's name is shown when present, otherwise the receiving phone number. The content passes
 * through Line.fromServer before display.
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
import com.selritia.jxt_hbedu.client.util.ui.Line;

public class MessageSendActivity extends Activity {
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
		setContentView(R.layout.message_send);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		// A missing extra yields null. In that case initView still wires both buttons but leaves
		// the text views unfilled.
		message = (Message) getIntent().getSerializableExtra("message");
		initView();
	}
	
	private void initView() {
		
		btn1 = (Button) findViewById(R.id.message_send_button1);
		btn2 = (Button) findViewById(R.id.message_send_button2);
		telText = (TextView)findViewById(R.id.message_send_tel);
		timeText = (TextView) findViewById(R.id.message_send_time);
		contentText = (TextView) findViewById(R.id.message_send_content);
	
		// The listeners read the message field when clicked, so they pass whatever onCreate
		// assigned, which may be null.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it1 = new Intent();
				it1.putExtra("flag", Global.SEND);
				it1.putExtra("message",message);
				it1.setClass(MessageSendActivity.this, MessageWriteActivity.class);
			    startActivity(it1);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it2 = new Intent();
				it2.putExtra("flag", Global.SEND_TRANSPOND);
				it2.putExtra("message",message);
				it2.setClass(MessageSendActivity.this, MessageWriteActivity.class);
			    startActivity(it2);
			}
		});
		
		if(message!=null){
			String tel = "";
			// Comparing with "" using equalsIgnoreCase matches only the empty string. A receiver
			// name of "" therefore falls back to the receiving phone.
			if(message.getReceiverName()!= null && !(message.getReceiverName().equalsIgnoreCase(""))){
				tel = message.getReceiverName();
	        }else{
	        	tel = message.getRecvPhone();
	        }
	        String time = message.getSendTime();
	        String content = message.getMessageContent();
	        // Only the displayed text is converted. The Message passed to the writer keeps its
	        // unconverted content.
	        String contentNew = Line.fromServer(content);
	        telText.setText(tel);
	        timeText.setText(time);
	        contentText.setText(contentNew);
		}

	}

}
