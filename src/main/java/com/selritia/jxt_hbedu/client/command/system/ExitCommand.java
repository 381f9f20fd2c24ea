/*
 * Exit request whose body holds only the stock code bytes, with the command code forced to
 * CMD_EXIT.
 */
package com.selritia.jxt_hbedu.client.command.system;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 退出命令。
 * 
 */
public class ExitCommand extends BaseCommand {

    public ExitCommand() {
        setCommand(CMD_EXIT);
    }

    public ExitCommand(BaseCommand cmd) {
        super(cmd);
        // This runs after the copy, so the copied command code is replaced.
        setCommand(CMD_EXIT);
    }

    @Override
    public byte[] toByteArray() {
        try {
            StreamWriter writer = new StreamWriter();
            writer.write(getStockCodeByte());
            super.setBody(writer.toByteArray());
            return super.toByteArray();
        } catch (Exception e) {
            // Serialization errors are swallowed without logging and reported as null.
            return null;
        }
    }
}
