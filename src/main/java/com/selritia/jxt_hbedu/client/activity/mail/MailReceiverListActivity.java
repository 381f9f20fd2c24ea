/*
 * Shows the recipient, copy and blind-copy lists of the Mail passed as the "mail" extra, under a
 * top bar built from the "flag" extra.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;

/**
 * 邮件接收人列表Activity提供邮件各个接收人，抄送人和暗送人查看
 * 
 */
public class MailReceiverListActivity extends Activity {

	/** The text_receiver. */
	private TextView text_receiver;

	/** The text_copyto. */
	private TextView text_copyto;

	/** The text_secretcopyto. */
	private TextView text_secretcopyto;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mail_receiverlist);
		// Without a "flag" extra, the top bar gets -1.
		TopBar topBar = new TopBar(this, getIntent().getIntExtra("flag", -1));
		topBar.bindData();
		initView();
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		// The launching intent must carry a Mail under "mail"; with none, the setText calls below
		// fail.
		Mail item = (Mail) getIntent().getSerializableExtra("mail");

		text_receiver = (TextView) this.findViewById(R.id.receiver);
		text_copyto = (TextView) this.findViewById(R.id.copyto);
		text_secretcopyto = (TextView) this.findViewById(R.id.secretcopyto);

		text_receiver.setText(item.getReceiverList());
		text_copyto.setText(item.getCopyTo());
		text_secretcopyto.setText(item.getSecretCopyTo());
	}
}
