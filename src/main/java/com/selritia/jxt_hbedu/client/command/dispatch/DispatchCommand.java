/*
 * Encodes requests and decodes responses for the dispatch-document commands of the client
 * protocol, one command code per operation. `toByteArray` builds the request body. It picks the
 * body layout by comparing `getCommand()` with the constants, and reads values from the `Dispatch`
 * given to `setItem`, the attachment count, the parallel path and file-name arrays, or the id and
 * paging fields inherited from the base command. Each public getter decodes one response layout. A
 * getter acts only when its own command code matches, the command type is a response and a body
 * exists; otherwise it returns null, false, -1 or an empty string. Most list responses share one
 * layout: four skipped bytes, a total record count, an item count, then that many items read by a
 * private per-item reader.
 */
package com.selritia.jxt_hbedu.client.command.dispatch;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Attachment;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Node;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.SearchContent;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.SendDepartment;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Sign;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * Builds on `DataCommand`, whose command code, command type, body, ids, page size and page number
 * drive every branch here.
 */
public class DispatchCommand extends DataCommand
{
    /**
     * Each code is compared against `getCommand()` in `toByteArray` and again in the matching
     * response getter, so a changed value moves both the request layout and the parser that accept
     * it.
     */
    public final static int CMD_DISPATCH_APPLY_LIST  = 1200;  //请求可申请的发文类别
    public final static int CMD_DISPATCH_APPLY_SUBMIT = 1201;  //提交发文申请
    public final static int CMD_DISPATCH_PENDING_LIST = 1202;  //请求待办列表 
    public final static int CMD_DISPATCH_PENDING_CONTENT = 1203;  //请求文件内容
    public final static int CMD_DISPATCH_PENDING_INFO = 1204;  //提交待办处理
    public final static int CMD_DISPATCH_ATTACHMENT_LIST = 1205;  //请求附件列表 
    public final static int CMD_DISPATCH_PROCESS_LIST = 1206;  //请求流程列表
    public final static int CMD_DISPATCH_SEARCH_LIST = 1207;  //搜索公文
    public final static int CMD_DISPATCH_RECALL = 1208;  //撤回公文
    public final static int CMD_DISPATCH_SEARCH_CONTENT = 1209;  //公文查询时请求文件内容 
    public final static int CMD_DISPATCH_MONITOR_LIST = 1210;  //请求监控信息 
    public final static int CMD_DISPATCH_SEND_STRAIGHT = 21310;  //提交直达发文
    public final static int CMD_DISPATCH_SIGN_FOR = 21311;  //申请会签
    public final static int CMD_DISPATCH_COUNTERSIGN = 21312;  //会签
    public final static int CMD_GET_DISPATCH_FORM_STATE_INFO = 21313;  //获取申请表状态
    public final static int CMD_GET_SEND_DEPARTMENT_LIST = 21315; //获取直达发文所有部门
    public final static int CMD_DISPATCH_TRANSPOND = 21314;  //转发
    public final static int CMD_DISPATCH_OPINION = 21316;  //待办时或处理时获取意见
   

	/**
	 * Source of the fields serialized for apply submit, send straight, pending info, sign-for,
	 * countersign and transpond. For those commands `setItem` must be called before `toByteArray`;
	 * a null item throws inside the try block, which logs the error and returns null.
	 */
	private Dispatch item;
    /**
     * Number of (file name, path) pairs written after the fixed fields of attachment-carrying
     * requests. It starts at 0, so no attachments are written unless it is set. It must not exceed
     * the length of either array, or the loop throws and `toByteArray` returns null.
     */
    private int attachmentNum;
    /**
     * Sized by `Global.attachmentNum`; entry i pairs with `fileNameArray[i]`, and only the first
     * `attachmentNum` entries are read.
     */
    private String[] pathArray=new String[Global.attachmentNum];//存储附件消息
    private String[] fileNameArray=new String[Global.attachmentNum];//存储附件消息

    public DispatchCommand()
    {
        super();
    }

    public DispatchCommand(BaseCommand cmd)
    {
    	super(cmd);
    }

    public void setItem(Dispatch item)
    {
        this.item = item;
    }

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	/**
	 * Returns the field itself, so a caller can fill the entries in place before encoding.
	 */
	public String[] getPathArray() {
		return pathArray;
	}

	/**
	 * Stores the reference given. A replacement array must still hold at least `attachmentNum`
	 * entries.
	 */
	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	/**
	 * Stores the reference given. `toByteArray` reads this through `getFileNameArray()`, so both
	 * arrays must have matching indices.
	 */
	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	/**
	 *  请求可申请的发文类别 
	 * @return
	 */
	public PageData getApplyList()
	{
		// The same three-part guard is used by every response getter. It keeps a request, or a
		// response to another command, from being parsed with this layout.
		if (super.getCommand() == CMD_DISPATCH_APPLY_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			// The first four bytes of the body are not decoded. Every parser except the four
			// int-result getters skips them before reading the payload.
			reader.skip(4);
			// `recordCount` is the server-side total, while `size` counts only the items in this
			// body. For example, recordCount 35 and size 10 reads 10 items and reports 35 as the
			// total.
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				// A failed item read returns null, and that null is still added to the list, so
				// consumers may meet null entries.
				Dispatch data = getApplyItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	public PageData getSendDepartmentList()
	{
		if (super.getCommand() == CMD_GET_SEND_DEPARTMENT_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			// This layout has no separate total, so the item count also serves as the record
			// count.
			int size = reader.readInt();
			pagedata.setRecordCount(size);
			for (int i = 0; i < size; i++)
			{
				SendDepartment data = getSendDepartmentItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * Each department is read as a long number followed by a name string. Any read exception is
	 * logged and yields null.
	 */
	private SendDepartment getSendDepartmentItem(StreamReader reader)
	{
		SendDepartment item = null;
		try
		{
			item = new SendDepartment();
			item.setSnedDepartmentNum(reader.readLong());
			item.setSendDepartmentName(reader.readString());
		}
		catch(Exception ex)
		{
			Log.e("DispatchCommand", ex.getMessage(), ex);
			item = null;
		}
		return item;
	}
	
	/**
	 * Each apply category is read as type id (long), mode (int) and type name (string), in that
	 * order.
	 */
	private Dispatch getApplyItem(StreamReader reader)
	{
		Dispatch item = null;
		try
        {
			item = new Dispatch();
			item.setTypeId(reader.readLong());
			item.setMode(reader.readInt());
			item.setTypeName(reader.readString());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  提交发文申请
	 * @return
	 */
	public Boolean getApplySubmit()
	{
		// Defaults to false, so a missing or mismatched response looks the same as a server reply
		// of false.
		Boolean item=false;
		if (super.getCommand() == CMD_DISPATCH_APPLY_SUBMIT && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = reader.readBoolean();
		}
		return item;
	}
	/**
	 *  提交直达发文申请
	 * @return
	 */
	public int getSendSubmit()
	{
		// Reads the result int from offset 0 with no skip, unlike the list parsers. The value -1
		// means the guard failed.
		if (super.getCommand() == CMD_DISPATCH_SEND_STRAIGHT && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			return reader.readInt();	
		}
		return -1;
	}
	
	/**
	 *  请求待办列表 
	 * @return
	 */
	public PageData getPendingList()
	{
		// Same count-then-items layout as `getApplyList`, with each item decoded by
		// `getPendingItem`.
		if (super.getCommand() == CMD_DISPATCH_PENDING_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				Dispatch data = getPendingItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * A pending item is read as dispatch id (long), node (long), mode, transact type, priority
	 * (ints), then name and apply time (strings). The order must match the response exactly.
	 */
	private Dispatch getPendingItem(StreamReader reader)
	{
		Dispatch item = null;
		try
        {
			item = new Dispatch();
			item.setDispatchId(reader.readLong());
			item.setNode(reader.readLong());
			item.setMode(reader.readInt());
			item.setTransactType(reader.readInt());
			item.setPriority(reader.readInt());
			item.setDispatchName(reader.readString());
			item.setApplyTime(reader.readString());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  请求待办的内容和基础信息
	 * @return
	 */
	public Dispatch getPendingContent()
	{
		// Stays null unless the guard passes. The body then carries four strings after the skipped
		// bytes: content, sending department, file number and receiving department.
		Dispatch item=null;
		if (super.getCommand() == CMD_DISPATCH_PENDING_CONTENT && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = new Dispatch();
			item.setContent(reader.readString());
			item.setSendDepartment(reader.readString());
			item.setFileNum(reader.readString());
			item.setReceiveDep(reader.readString());
		}
		return item;
	}
	
	//待办申请
	public Boolean getPendingInfo()
	{
		// Defaults to false, as `getApplySubmit` does; the boolean is read after the four skipped
		// bytes.
		Boolean item=false;
		if (super.getCommand() == CMD_DISPATCH_PENDING_INFO && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = reader.readBoolean();
		}
		return item;
	}
	
	/**
	 *  请求附件列表
	 * @return
	 */
	public PageData getAttachmentList()
	{
		// Same list layout, with each entry decoded by `getAttachmentItem`.
		if (super.getCommand() == CMD_DISPATCH_ATTACHMENT_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				Attachment data = getAttachmentItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * An attachment is read as name string, path string, then serial number int.
	 */
	private Attachment getAttachmentItem(StreamReader reader)
	{
		Attachment item = null;
		try
        {
			item = new Attachment();
			item.setName(reader.readString());
			// Prefixing "" keeps `replaceAll` from being called on null; a null path becomes the
			// text "null". The regex replaces each single backslash, so "a\b\c.doc" becomes
			// "a/b/c.doc".
			item.setPath( (""+reader.readString()).replaceAll("\\\\", "/"));
			item.setSerialNum(reader.readInt());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  请求流程列表
	 * @return
	 */
	public PageData getProcessList()
	{
		// Same list layout, with each flow step decoded by `getProcessItem` into a `Node`.
		if (super.getCommand() == CMD_DISPATCH_PROCESS_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				Node data = getProcessItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * A flow step is read as id (long), then transactor, time and content strings.
	 */
	private Node getProcessItem(StreamReader reader)
	{
		Node item = null;
		try
        {
			item = new Node();
			item.setId(reader.readLong());
			item.setTransactor(reader.readString());
			item.setTime(reader.readString());
			item.setContent(reader.readString());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  搜索公文
	 * @return
	 */
	public PageData getSearchList()
	{
		// Same list layout, with each result decoded by `getSearchItem`.
		if (super.getCommand() == CMD_DISPATCH_SEARCH_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				Dispatch data = getSearchItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * A search result is read as id (long), mode (int), five strings (name, apply time,
	 * transactor, state, priority text), then a trailing boolean stored as the recall flag.
	 */
	private Dispatch getSearchItem(StreamReader reader)
	{
		Dispatch item = null;
		try
        {
			item = new Dispatch();
			item.setDispatchId(reader.readLong());
			item.setMode(reader.readInt());
			item.setDispatchName(reader.readString());
			item.setApplyTime(reader.readString());
			item.setTransactor(reader.readString());
			item.setState(reader.readString());
			item.setPriorityStr(reader.readString());
			item.setIsRecall(reader.readBoolean());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  请求可否撤回
	 * @return
	 */
	public Boolean getRecall()
	{
		// Defaults to false when the guard fails; otherwise returns the boolean after the four
		// skipped bytes.
		Boolean item=false;
		if (super.getCommand() == CMD_DISPATCH_RECALL && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = reader.readBoolean();
		}
		return item;
	}
	
	/**
	 *  公文查询时请求文件内容
	 * @return
	 */
	public SearchContent getSearchContent()
	{
		// Stays null unless the guard passes. The name and content strings are followed directly
		// by a nested list of sign records.
		SearchContent item=null;
		if (super.getCommand() == CMD_DISPATCH_SEARCH_CONTENT && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = new SearchContent();
			item.setName(reader.readString());
			item.setContent(reader.readString());
			// The nested list is read from the same reader position, so it must come right after
			// the content string.
			item.setPageData(getSearchContentPageData(reader));
		}
		return item;
	}
	
	/**
	 * Uses the same count-then-items layout as the other lists but skips no bytes, because the
	 * caller has already positioned the reader.
	 */
	private PageData getSearchContentPageData(StreamReader reader)
	{
		PageData pagedata = new PageData();
		int recordCount = reader.readInt();
		int size = reader.readInt();
		pagedata.setRecordCount(recordCount);
		for (int i = 0; i < size; i++)
		{
			Sign data = getSearchContentItem(reader);
			pagedata.getList().add(data);
		}
		return pagedata;
	}
	
	/**
	 * A sign record is read as six strings: sender, receiver, send time, receive time, content and
	 * department.
	 */
	private Sign getSearchContentItem(StreamReader reader)
	{
		Sign item = null;
		try
        {
			item = new Sign();
			item.setSender(reader.readString());
			item.setReceiver(reader.readString());
			item.setSendTime(reader.readString());
			item.setRecvTime(reader.readString());
			item.setContent(reader.readString());
			item.setDepartment(reader.readString());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  请求监控信息 
	 * @return
	 */
	public PageData getMonitorList()
	{
		// Same list layout, with each entry decoded by `getMonitorItem`.
		if (super.getCommand() == CMD_DISPATCH_MONITOR_LIST && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			PageData pagedata = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			int recordCount = reader.readInt();
			int size = reader.readInt();
			pagedata.setRecordCount(recordCount);
			for (int i = 0; i < size; i++)
			{
				Dispatch data = getMonitorItem(reader);
				pagedata.getList().add(data);
			}
			return pagedata;
		}
		return null;
	}
	
	/**
	 * A monitor entry is read as id (long) followed by six strings: name, apply time, end time,
	 * applicant, sender and state.
	 */
	private Dispatch getMonitorItem(StreamReader reader)
	{
		Dispatch item = null;
		try
        {
			item = new Dispatch();
			item.setDispatchId(reader.readLong());
			item.setDispatchName(reader.readString());
			item.setApplyTime(reader.readString());
			item.setEndTime(reader.readString());
			item.setApplicantName(reader.readString());
			item.setSender(reader.readString());
			item.setState(reader.readString());
		}
        catch (Exception ex)
        {
            Log.e("DispatchCommand", ex.getMessage(), ex);
            item = null;
        }
		return item;
	}
	
	/**
	 *  会签提交后结果
	 * @return
	 */
	public int getSignReult()
	{
		// Reads an int at offset 0 with no skip, like `getSendSubmit`; -1 is returned when the
		// guard fails.
		if (super.getCommand() == CMD_DISPATCH_SIGN_FOR && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			return reader.readInt();	
		}
		return -1;
	}

	/**
	 *  会签后结果
	 * @return
	 */
	public int getCounterSignReult()
	{
		// Same int-at-offset-0 layout, for the countersign command.
		if (super.getCommand() == CMD_DISPATCH_COUNTERSIGN && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			return reader.readInt();	
		}
		return -1;
	}
	
	/**
	 *  请求申请表状态
	 * @return
	 */
	public Boolean getIsAllowTranspond()
	{
		// Despite its name, this reads the boolean from the form-state response after the four
		// skipped bytes, and defaults to false.
		Boolean item=false;
		if (super.getCommand() == CMD_GET_DISPATCH_FORM_STATE_INFO && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = reader.readBoolean();
		}
		return item;
	}
	
	/**
	 *  转发后结果
	 * @return
	 */
	public int getTranspondReult()
	{
		// Same int-at-offset-0 layout, for the transpond command; -1 when the guard fails.
		if (super.getCommand() == CMD_DISPATCH_TRANSPOND && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			return reader.readInt();	
		}
		return -1;
	}
	
	/**
	 *  待办或处理时获取意见
	 * @return
	 */ public String getOpinion()
	{
		// Defaults to an empty string, so a failed guard and an empty opinion look alike.
		String item="";
		if (super.getCommand() == CMD_DISPATCH_OPINION && this.getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			item = reader.readString();	
		}
		return item;
	}
	
	/**
	 * Writes the `getStockCodeByte()` prefix, then the fields for the current command, stores the
	 * result as the body and returns the base class encoding of the whole command. The `if` blocks
	 * are independent, but each compares against a distinct constant, so at most one writes
	 * fields. Any exception is logged and null is returned.
	 */
	@Override
	public byte[] toByteArray()
	{
			try
			{
				StreamWriter writer = new StreamWriter();
				writer.write(getStockCodeByte());
				if (this.getCommand() == CMD_DISPATCH_APPLY_LIST)
				{
					// The apply-list request carries only the int id.
					writer.writeInt(getIdInt());
				}
				if (this.getCommand() == CMD_DISPATCH_APPLY_SUBMIT)
				{
					// The apply-submit field order is type id, priority, mode, department id, job
					// id, five strings, transactor id int, then the attachment count and pairs.
					// The receiving side reads by position, so the order is part of the format.
					writer.writeLong(this.item.getTypeId());
					writer.writeInt(this.item.getPriority());
					writer.writeInt(this.item.getMode());
					writer.writeInt(this.item.getDepartmentId());
					writer.writeInt(this.item.getJobId());
					writer.writeString(this.item.getSendDepartment());
					writer.writeString(this.item.getFileNum());
					writer.writeString(this.item.getDispatchName());
					writer.writeString(this.item.getReceiveDep());
					writer.writeString(this.item.getContent());
					writer.writeInt(this.item.getTransactorId());
					writer.writeInt(this.attachmentNum);
                    // Each attachment is written as its file name string followed by the file data
                    // that `writeFile` reads from the path at the same index.
                    for(int i=0;i<this.attachmentNum;i++)
                    {
                        writer.writeString(getFileNameArray()[i]);
                        writer.writeFile(this.pathArray[i]);
                    }
				}
				if (this.getCommand() == CMD_DISPATCH_SEND_STRAIGHT)
				{
					// Same layout as apply submit, except the transactor is written as an id-list
					// string instead of a single int.
					writer.writeLong(this.item.getTypeId());
					writer.writeInt(this.item.getPriority());
					writer.writeInt(this.item.getMode());
					writer.writeInt(this.item.getDepartmentId());
					writer.writeInt(this.item.getJobId());
					writer.writeString(this.item.getSendDepartment());
					writer.writeString(this.item.getFileNum());
					writer.writeString(this.item.getDispatchName());
					writer.writeString(this.item.getReceiveDep());
					writer.writeString(this.item.getContent());
					writer.writeString(this.item.getTransactorIdList());
					writer.writeInt(this.attachmentNum);
                    System.out.println("content--->"+item.getContent());
                    for(int i=0;i<this.attachmentNum;i++)
                    {
                        writer.writeString(getFileNameArray()[i]);
                        writer.writeFile(this.pathArray[i]);
                    }
				}
				// Pending, search and monitor list requests share one paging layout: page size
				// first, then page number.
				if (this.getCommand() == CMD_DISPATCH_PENDING_LIST || this.getCommand() == CMD_DISPATCH_SEARCH_LIST || this.getCommand() == CMD_DISPATCH_MONITOR_LIST)
				{
					writer.writeInt(getPageSize());
					writer.writeInt(getPageNum());
				}
				if (this.getCommand() == CMD_DISPATCH_PENDING_CONTENT)
				{
					// The content request identifies the document by the long id from the base
					// command.
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_DISPATCH_PENDING_INFO)
				{
					// The pending-handling request writes dispatch id, node, mode, action,
					// opinion, transactor view, transactor id list and message-hint flag, then the
					// attachments.
					writer.writeLong(this.item.getDispatchId());
					writer.writeLong(this.item.getNode());
					writer.writeInt(this.item.getMode());
					writer.writeInt(this.item.getExecAction());
					writer.writeString(this.item.getOpinion());
					writer.writeInt(this.item.getTransactorView());
					writer.writeString(this.item.getTransactorIdList());
					writer.writeBoolean(this.item.getIsMessageHint());
					writer.writeInt(this.attachmentNum);
                    for(int i=0;i<this.attachmentNum;i++)
                    {
                        writer.writeString(getFileNameArray()[i]);
                        writer.writeFile(this.pathArray[i]);
                    }
				}
				// The process, attachment, recall and search-content requests each carry only the
				// long id.
				if (this.getCommand() == CMD_DISPATCH_PROCESS_LIST)
				{
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_DISPATCH_ATTACHMENT_LIST)
				{
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_DISPATCH_RECALL)
				{
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_DISPATCH_SEARCH_CONTENT)
				{
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_DISPATCH_SIGN_FOR)
				{
					// The sign-for request sends dispatch id, auditing string and opinion, then
					// the attachments.
					writer.writeLong(this.item.getDispatchId());
					writer.writeString(this.item.getAuditing());
					writer.writeString(this.item.getOpinion());
					writer.writeInt(this.attachmentNum);
                    for(int i=0;i<this.attachmentNum;i++)
                    {
                        writer.writeString(getFileNameArray()[i]);
                        writer.writeFile(this.pathArray[i]);
                    }
				}
				if (this.getCommand() == CMD_DISPATCH_COUNTERSIGN)
				{
					// The countersign request identifies its target by node rather than dispatch
					// id, then sends the opinion, the hint flag and the attachments.
					writer.writeLong(this.item.getNode());
					writer.writeString(this.item.getOpinion());
					writer.writeBoolean(this.item.getIsMessageHint());
					writer.writeInt(this.attachmentNum);
                    for(int i=0;i<this.attachmentNum;i++)
                    {
                        writer.writeString(getFileNameArray()[i]);
                        writer.writeFile(this.pathArray[i]);
                    }
				}
				if (this.getCommand() == CMD_GET_DISPATCH_FORM_STATE_INFO)
				{
					writer.writeLong(getId());
				}
				if (this.getCommand() == CMD_GET_SEND_DEPARTMENT_LIST)
				{
					// The department-list request carries two int ids, in the order `getIdInt()`
					// then `getIdInt2()`.
					writer.writeInt(getIdInt());
					writer.writeInt(getIdInt2());
				}
				if (this.getCommand() == CMD_DISPATCH_TRANSPOND)
				{
					// The transpond request sends dispatch id, transactor id list, opinion and
					// hint flag, with no attachments.
					writer.writeLong(this.item.getDispatchId());
					writer.writeString(this.item.getTransactorIdList());
					writer.writeString(this.item.getOpinion());
					writer.writeBoolean(this.item.getIsMessageHint());
				}
				if (this.getCommand() == CMD_DISPATCH_OPINION)
				{
					// The opinion request pairs the long id with an int id, in that order.
					writer.writeLong(getId());
					writer.writeInt(getIdInt());
				}
				// The body is rebuilt on every call, so encoding again after changing `item` or
				// the attachment fields sends the new values.
				super.setBody(writer.toByteArray());
				return super.toByteArray();
			}
			catch (Exception ex)
			{
				Log.e("DispatchCommand", ex.getMessage(), ex);
			}
		return null;
	}
}
