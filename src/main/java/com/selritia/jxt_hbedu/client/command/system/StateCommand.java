/*
 * State request whose body is the length-prefixed state code, padded with zero bytes to at least
 * 80 bytes.
 */
package com.selritia.jxt_hbedu.client.command.system;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;
import com.selritia.jxt_hbedu.client.util.io.TypeUtils;

/**
 * 状态命令。
 * 
 */
public class StateCommand extends BaseCommand {

    public StateCommand() {
        setCommand(CMD_STATE);
    }

    public StateCommand(BaseCommand cmd) {
        super(cmd);
        // Forced to CMD_STATE after copying, replacing the copied command code.
        setCommand(CMD_STATE);
    }

    @Override
    public byte[] toByteArray() {
        try {
            byte[] bData = TypeUtils.string2byte(getStateCode());
            StreamWriter writer = new StreamWriter();
            // The byte length is written ahead of the bytes themselves.
            writer.writeInt(bData.length);
            writer.write(bData);
            // 补零至 80 字节
            while(writer.length() < 80){
            	// For example, if writeInt takes four bytes, a 10-byte code gives 14 bytes
            	// followed by 66 zeros. A code longer than 76 bytes gets no padding and runs past
            	// 80.
            	writer.write((byte)0);
            }

            super.setBody(writer.toByteArray());
            return super.toByteArray();
        } catch (Exception e) {
            // Any exception yields null without logging.
            return null;
        }
    }
}
