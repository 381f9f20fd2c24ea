/*
 * Builds salary requests and parses salary responses on top of DataCommand's body handling.
 * toByteArray fills the request body according to the command code and then hands off to the base
 * serializer: page size and page number for a list, or an id for a single record. On the response
 * side, getList and getItem read the body with a StreamReader and skip its first four bytes. Each
 * salary record is a long user id followed by two strings, content and put-out time.
 */
package com.selritia.jxt_hbedu.client.command.salary;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.salary.Salary;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 工资命令。
 * 
 */
public class SalaryCommand extends DataCommand {
    public final static int CMD_SALARY_LIST = 1108;
    public final static int CMD_SALARY_GET = 1109;

    public SalaryCommand() {
    }

    public SalaryCommand(BaseCommand cmd) {
        super(cmd);
    }

    /**
     * 获取工资实体。
     * 
     * @return 工资实体。
     */
    public Salary getItem() {
        // Only a CMD_SALARY_GET response with a body is parsed, and it is parsed again on every
        // call. In any other state this returns whatever setItem stored, which may be null.
        if (getCommand() != CMD_SALARY_GET
                || getCommandType() != COMMAND_TYPE_RESPONSE
                || getBody() == null)
            return item;

        StreamReader reader = new StreamReader(getBody());
        reader.skip(4);
        Salary salary = new Salary();

        salary.setUserId(reader.readLong());
        salary.setContent(reader.readString());
        salary.setPutOutTime(reader.readString());

        return salary;
    }

    public void setItem(Salary item) {
        this.item = item;
    }

    /**
     * 获取分页数据。
     * 
     * @return 分页数据实体。
     */
    public PageData getList() {
        if (getCommand() != CMD_SALARY_LIST
                || getCommandType() != COMMAND_TYPE_RESPONSE
                || getBody() == null)
            return null;

        PageData pageData = new PageData();

        StreamReader reader = new StreamReader(getBody());
        reader.skip(4);
        // The body holds the total record count and then the number of records in this page, and
        // only dataCount drives the loop. For example, 57 and 10 give ten items with recordCount
        // 57.
        int recordCount = reader.readInt();
        int dataCount = reader.readInt();
        System.out.println("record--->" + recordCount);
        pageData.setRecordCount(recordCount);

        for (int i = 0; i < dataCount; i++) {
            // A record that fails to parse comes back as null and is still added, so list entries
            // may be null.
            Salary item = this.getItem(reader);
            pageData.getList().add(item);
        }
        return pageData;
    }

    /**
     * Reads one record from the reader's current position and advances it, so the userId, content,
     * putOutTime order must match the list body.
     */
    private Salary getItem(StreamReader reader) {
        Salary item = null;
        try {
            item = new Salary();

            item.setUserId(reader.readLong());
            item.setContent(reader.readString());
            item.setPutOutTime(reader.readString());
        } catch (Exception e) {
            Log.e("SalaryCommand", e.getMessage(), e);
            return null;
        }
        return item;
    }

    private Salary item;

    @Override
    public byte[] toByteArray() {
        try {
            StreamWriter writer = new StreamWriter();
            writer.write(getStockCodeByte());
            if (getCommand() == CMD_SALARY_LIST) {
                // Page size is written before page number, after the stock code bytes.
                writer.writeInt(getPageSize());
                writer.writeInt(getPageNum());
            }
            if (getCommand() == CMD_SALARY_GET) {
                writer.writeLong(getId());
            }
            // The body is stored on the base command before delegating, so super.toByteArray
            // serializes it. Any exception yields null.
            super.setBody(writer.toByteArray());
            return super.toByteArray();
        } catch (Exception e) {
            Log.e("NoticeCommand", e.getMessage(), e);
            return null;
        }
    }
}
