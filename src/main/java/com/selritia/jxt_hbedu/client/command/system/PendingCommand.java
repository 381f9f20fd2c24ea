/*
 * Parses the pending-work summary response: five counters followed by a fixed block of three
 * notice summaries. getPending skips the first four body bytes and reads the counters in order. It
 * then hands the same reader to getPageData, which reads exactly three notices through getItem.
 * The request body carries only the stock code bytes.
 */
package com.selritia.jxt_hbedu.client.command.system;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.datamodel.system.Pending;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 待办命令。
 * 
 */
public class PendingCommand extends DataCommand {
    public final static int CMD_SYSTEM_PENDING = 1009;

    public PendingCommand() {
    }

    public PendingCommand(BaseCommand cmd) {
        super(cmd);
    }

    public void setItem(Pending item) {
        this.item = item;
    }

    /**
     * 获取待办实体。
     * 
     * @return 待办实体。
     */
    public Pending getPending() {
        if (getCommand() == CMD_SYSTEM_PENDING
                && getCommandType() == COMMAND_TYPE_RESPONSE
                && getBody() != null) {
            StreamReader reader = new StreamReader(getBody());
            reader.skip(4);
            Pending pending = new Pending();
            // The counters come in the order notice, mail, message, dispatch, info-back. The
            // reader advances with each read, so this order must match the body.
            pending.setNoticeNum(reader.readInt());
            pending.setMailNum(reader.readInt());
            pending.setMessageNum(reader.readInt());
            pending.setDispatchNum(reader.readInt());
            pending.setInfoBackNum(reader.readInt());
            // The reader is already positioned after the five counters, so the notices are read
            // from where the counts end.
            pending.setPageData(getPageData(reader));

            return pending;
        } else
            return null;

    }

    /**
     * 获取分页待办实体，固定读取三条公告。
     * 
     * @return 分页待办实体。
     */
    public PageData getPageData(StreamReader reader) {
        // Repeats the response check made by getPending. Called with any other command, it returns
        // null without touching the reader.
        if (getCommand() != CMD_SYSTEM_PENDING
                || getCommandType() != COMMAND_TYPE_RESPONSE
                || getBody() == null)
            return null;
        PageData pageData = new PageData();

        // The notice count is not read from the body, so exactly three records are consumed every
        // time.
        int dataCount = 3;

        for (int i = 0; i < dataCount; i++) {
            Notice item = this.getItem(reader);
            pageData.getList().add(item);
        }
        return pageData;
    }

    /**
     * Reads a notice as a long id, a title string and a time string. It has no catch, so a read
     * error propagates out of getPending.
     */
    private Notice getItem(StreamReader reader) {
        Notice item = new Notice();
        item.setNoticeId(reader.readLong());
        item.setNoticeTitle(reader.readString());
        item.setNoticeTime(reader.readString());
        return item;
    }

    private Pending item;

    @Override
    public byte[] toByteArray() {
        try {
            StreamWriter writer = new StreamWriter();
            writer.write(getStockCodeByte());
            // No fields beyond the stock code bytes are written for any command code.
            switch (getCommand()) {
            default:
            }
            super.setBody(writer.toByteArray());
            return super.toByteArray();
        } catch (Exception e) {
            Log.e("PendingCommand", e.getMessage(), e);
            return null;
        }
    }
}
