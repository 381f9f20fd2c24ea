/*
 * Builds and reads the version command (code 1004). toByteArray writes only the getStockCodeByte
 * bytes as the body and passes them to the inherited serializer. getItem decodes a version code
 * and a download URL from a reply. It decodes only when the command is 1004, the type is a
 * response and a body exists; otherwise it returns whatever setItem last stored.
 */
package com.selritia.jxt_hbedu.client.command.system;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.system.Version;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

public class VersionCommand extends DataCommand {
	public VersionCommand() {
	}

	public VersionCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public static final int CMD_VERSION_GET = 1004;

	private Version item;

	public Version getItem() {
		Version result = item;
		if (getCommand() == CMD_VERSION_GET && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			// The first 4 bytes of the body are passed over, and the version fields begin right
			// after them.
			sr.skip(4);
			result = getItem(sr);
		}
		return result;
	}

	public void setItem(Version item) {
		this.item = item;
	}

	private Version getItem(StreamReader sr) {
		Version result = null;
		try {
			result = new Version();
			result.setVersionCode(sr.readInt());
			result.setDownloadUrl(sr.readString());
		} catch (Exception e) {
			Log.e("VersionCommand", e.getMessage(), e);
			result = null;
		}
		return result;
	}

	@Override
	public byte[] toByteArray() {
		byte[] result = null;
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			switch (getCommand()) {
		
				default:
					break;
			}
			super.setBody(sw.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
			Log.e("VersionCommand", e.getMessage(), e);
		}
		return result;
	}
}
