/*
 * Parses instant-message responses into Im objects. getIm reads a record count after the first
 * four body bytes and then pulls each message with getImItem, which marks every parsed message as
 * read. The request body carries only the stock code bytes.
 */
package com.selritia.jxt_hbedu.client.command.system;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

public class ImTimerCommand extends DataCommand {

	public final static int CMD_IM_GET = 1120;
	/**
	 * getIm clears and refills this same list on every call, so a previously returned list is
	 * emptied by the next call.
	 */
	List<Im> list = new ArrayList<Im>();

	public ImTimerCommand() {
	}

	public ImTimerCommand(BaseCommand cmd) {
		super(cmd);
	}

	public List<Im> getIm() {
		if (list != null) {
			// The list is cleared even when the response is rejected below, so a failed call also
			// discards earlier results.
			list.clear();
		}
		if (getCommand() != CMD_IM_GET || getBody() == null
				|| getCommandType() != COMMAND_TYPE_RESPONSE) {
			return null;
		}
		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);
		int dataCount = reader.readInt();
		Log.i("logCount", "消息条数：" + dataCount);
		for (int i = 0; i < dataCount; i++) {
			// A record that throws while being read becomes null and is still added.
			Im im = getImItem(reader);
			list.add(im);
		}
		return list;

	}

	private Im getImItem(StreamReader reader) {
		Im im = null;
		try {
			im = new Im();
			// 设置接收人id
			im.setReceiverId(reader.readInt());
			// 接收人名字
			im.setReceiverName(reader.readString());
			// 消息内容
			im.setContent(reader.readString());
			// 发送时间
			im.setTime(reader.readString());
			// Every parsed message is flagged as read with the value 1.
			im.setIsRead(1);
		} catch (Exception e) {
			Log.e("ImCommand", e.getMessage(), e);
			return null;
		}
		return im;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			writer.write(getStockCodeByte());
			switch (getCommand()) {
			default:
			}
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("MySsCommand", e.getMessage(), e);
			return null;
		}
	}
}
