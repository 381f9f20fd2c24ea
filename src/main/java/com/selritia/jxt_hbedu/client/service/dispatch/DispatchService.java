/*
 * Client-side calls for the dispatch workflow: apply, send, sign, countersign, forward, pending
 * items, search, monitor and recall. Each method follows the same path. It fills a DispatchCommand
 * with a command code and its parameters, sends it through the shared Transport, passes the reply
 * to checkValid so failures are posted to the UI, wraps the reply in a new DispatchCommand and
 * reads the typed result. Any exception is printed and swallowed, and the method returns its
 * starting default (null, false, -1 or ""). Several submit methods attach the files currently held
 * in Variable.fileArray, so that shared selection must be filled before they are called.
 */
package com.selritia.jxt_hbedu.client.service.dispatch;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.dispatch.DispatchCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.SearchContent;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.io.File;

public class DispatchService extends BaseService{
	
	/**
	 * One Transport per service instance, reused by every request this service sends.
	 */
	Transport transport = new Transport();
	
	public DispatchService(Activity activity){
		// Writes the static BaseService.activity, so errors from any service instance are shown on
		// the activity passed most recently.
		this.activity = activity;
	}
	
    /**
     * 进入模块加载申请列表 
     * @return
     */
    public PageData getApplyList(int pageSize)
    {
    	// Stays null if submitting or parsing throws, so callers must handle a null page.
    	PageData item = null;
    	try{
	        DispatchCommand command = new DispatchCommand();
	        command.setCommand(DispatchCommand.CMD_DISPATCH_APPLY_LIST);
	        // The page size travels in the command's idInt slot; this request sends no page
	        // number.
	        command.setIdInt(pageSize);
	        BaseCommand recvCommand = transport.submit(command);
	        checkValid(recvCommand);
	        // The reply is re-wrapped as a DispatchCommand to reach the dispatch-specific getters.
	        // This runs even when checkValid has just reported a failure, in which case the
	        // getter's value or a caught exception decides the return.
	        DispatchCommand recvCmd = new DispatchCommand(recvCommand);
	        item = recvCmd.getApplyList();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return item;
    }
    
    /**
     * 申请信息保存
     * @return
     */
    public Boolean sendApplyContent(Long typeId,
    		int priority,
    		int mode,
    		int departmentId,
    		int jobId,
    		String sendDepartment,
    		String fileNum,
    		String dispatchName,
    		String receiveDep,
    		String content,
    		int transactorId)
    {
    	Boolean result = false;
    	try{
    		DispatchCommand command = new DispatchCommand();
            command.setCommand(DispatchCommand.CMD_DISPATCH_APPLY_SUBMIT);
            
            // The form fields travel as a Dispatch item. Here a single transactorId is set,
            // whereas sendContentStraight sends a list of ids.
            Dispatch dispatch = new Dispatch();
            dispatch.setTypeId(typeId);
            dispatch.setPriority(priority);
            dispatch.setMode(mode);
            dispatch.setDepartmentId(departmentId);
            dispatch.setJobId(jobId);
            dispatch.setSendDepartment(sendDepartment);
            dispatch.setFileNum(fileNum);
            dispatch.setDispatchName(dispatchName);
            dispatch.setReceiveDep(receiveDep);
            dispatch.setContent(content);
            dispatch.setTransactorId(transactorId);   

            String[] fileArray = null;
        	String[] fileNameArray = null;
        	// Both arrays are sized to the global attachment capacity, not to the number of files.
        	// Slots past fileNum stay null, and the receiver learns how many are valid from
        	// setAttachmentNum. For example, with 2 selected files and a capacity of 5, the arrays
        	// hold two paths and names, then three nulls, and the count sent is 2.
        	fileArray = new String[Global.attachmentNum];
        	fileNameArray = new String[Global.attachmentNum];
        	
            // Reads the shared selection: fileNum must not exceed Global.attachmentNum or the
            // length of Variable.fileArray. Otherwise the index exception is caught below and
            // false is returned.
            int num = Variable.fileNum;
			for(int i = 0;i < num; ++i){
				File file = Variable.fileArray[i];
				
				// Path and bare file name go in parallel arrays at the same index, so entry i of
				// each describes the same file.
				fileArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}
            command.setItem(dispatch);
            command.setAttachmentNum(num);
            command.setPathArray(fileArray);
            command.setFileNameArray(fileNameArray);
            
            BaseCommand recvCommand = transport.submit(command);
            checkValid(recvCommand);
            DispatchCommand recvCmd = new DispatchCommand(recvCommand);
            // The Boolean result is read from the reply's apply-submit field; false is kept only
            // if an exception skips this line.
            result = recvCmd.getApplySubmit();
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result;
    }
    
    
  /**
    * 发文提交
    * @return
    */
   public int sendContentStraight(Long typeId,
		   int priority,
		   int mode,
		   int departmentId,
		   int jobId,
		   String sendDepartment,
		   String fileNum,
		   String dispatchName,
		   String receiveDep,
		   String content,
		   String idList)
   {
	   	// -1 is kept when an exception occurs; otherwise the value comes from the reply's send
	   	// result.
	   	int result = -1;
   		try{
   			DispatchCommand command = new DispatchCommand();
   			command.setCommand(DispatchCommand.CMD_DISPATCH_SEND_STRAIGHT);
           
   			Dispatch dispatch = new Dispatch();
   			dispatch.setTypeId(typeId);
   			dispatch.setPriority(priority);
   			dispatch.setMode(mode);
   			dispatch.setDepartmentId(departmentId);
   			dispatch.setJobId(jobId);
   			dispatch.setSendDepartment(sendDepartment);
   			dispatch.setFileNum(fileNum);
   			dispatch.setDispatchName(dispatchName);
   			dispatch.setReceiveDep(receiveDep);
   			dispatch.setContent(content);
   			// Takes the transactor ids as one string, unlike sendApplyContent's single int id.
   			dispatch.setTransactorIdList(idList);
            
            String[] fileArray = null;
        	String[] fileNameArray = null;
        	fileArray = new String[Global.attachmentNum];
        	fileNameArray = new String[Global.attachmentNum];
        	
            // Same attachment packing as sendApplyContent, based on the shared Variable selection
            // and the same size limit.
            int num = Variable.fileNum;
			for(int i = 0;i < num; ++i){
				File file = Variable.fileArray[i];
				
				fileArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}
           command.setItem(dispatch);
           command.setAttachmentNum(num);
           command.setPathArray(fileArray);
           command.setFileNameArray(fileNameArray);
            
           BaseCommand recvCommand = transport.submit(command);
           checkValid(recvCommand);
           DispatchCommand recvCmd = new DispatchCommand(recvCommand);
           result = recvCmd.getSendSubmit();
           
   		}catch(Exception e){
   			e.printStackTrace();
   		}
   		return result;
   }
   
   /**
    * 签发，返回 -1 表示失败
    */
   public int dispatchSign(long id, String auditing, String opinion)
   {
	   	int result = -1;
   		try{
   			DispatchCommand command = new DispatchCommand();
   			command.setCommand(DispatchCommand.CMD_DISPATCH_SIGN_FOR);
           
   			Dispatch dispatch = new Dispatch();
   			// Signing sends only the dispatch id, the auditing value and the opinion, plus any
   			// attachments packed below.
   			dispatch.setDispatchId(id);
   			dispatch.setAuditing(auditing);
   			dispatch.setOpinion(opinion);
   			
            String[] fileArray = null;
        	String[] fileNameArray = null;
        	fileArray = new String[Global.attachmentNum];
        	fileNameArray = new String[Global.attachmentNum];
        	
            // Attachments are packed here too, so a stale Variable.fileNum left over from another
            // screen would send those files with the signature.
            int num = Variable.fileNum;
			for(int i = 0;i < num; ++i){
				File file = Variable.fileArray[i];
				
				fileArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}
           command.setItem(dispatch);
           command.setAttachmentNum(num);
           command.setPathArray(fileArray);
           command.setFileNameArray(fileNameArray);
            
           BaseCommand recvCommand = transport.submit(command);
           checkValid(recvCommand);
           DispatchCommand recvCmd = new DispatchCommand(recvCommand);
           // The reply's sign result is returned as is; -1 means an exception occurred.
           result = recvCmd.getSignReult();
           
   		}catch(Exception e){
   			e.printStackTrace();
   		}
   		return result;
   }
   
   /**
    * 会签，返回 -1 表示失败
    */
   public int dispatchCounterSign(long id, String opinion, boolean isMessageHint)
   {
	   	int result = -1;
   		try{
   			DispatchCommand command = new DispatchCommand();
   			command.setCommand(DispatchCommand.CMD_DISPATCH_COUNTERSIGN);
           
   			Dispatch dispatch = new Dispatch();
   			// Countersigning identifies the item through the node field, not through setDispatchId
   			// as dispatchSign does.
   			dispatch.setNode(id);
   			dispatch.setOpinion(opinion);
   			// Whether the other party gets a message notice travels with the item.
   			dispatch.setIsMessageHint(isMessageHint);
   			
            String[] fileArray = null;
        	String[] fileNameArray = null;
        	fileArray = new String[Global.attachmentNum];
        	fileNameArray = new String[Global.attachmentNum];
        	
            int num = Variable.fileNum;
			for(int i = 0;i < num; ++i){
				File file = Variable.fileArray[i];
				
				fileArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}
           command.setItem(dispatch);
           command.setAttachmentNum(num);
           command.setPathArray(fileArray);
           command.setFileNameArray(fileNameArray);
            
           BaseCommand recvCommand = transport.submit(command);
           checkValid(recvCommand);
           DispatchCommand recvCmd = new DispatchCommand(recvCommand);
           // -1 only when an exception occurs; otherwise the reply's countersign result is passed
           // through.
           result = recvCmd.getCounterSignReult();
           
   		}catch(Exception e){
   			e.printStackTrace();
   		}
   		return result;
   }
   
    /**
     * 是否允许转发
     */
    public Boolean isAllowTranspond(Long node)
    {
    	Boolean result = false;
    	try{
    		DispatchCommand command = new DispatchCommand();
            command.setCommand(DispatchCommand.CMD_GET_DISPATCH_FORM_STATE_INFO);
            // The node id goes in the command's id slot of a form-state request, and only the
            // allow-forward flag is read from the reply.
            command.setId(node);
            BaseCommand recvCommand = transport.submit(command);
            checkValid(recvCommand);
            DispatchCommand recvCmd = new DispatchCommand(recvCommand);
            // Defaults to false when the request throws, so a failure looks the same as "not
            // allowed".
            result = recvCmd.getIsAllowTranspond();
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result;
    }
	   
   /**
    * 转发，返回 -1 表示失败
    */
   public int dispatchTranspond(long id, String transactorIdList, String opinion, boolean isMessageHint)
   {
	   	int result = -1;
   		try{
   			DispatchCommand command = new DispatchCommand();
   			command.setCommand(DispatchCommand.CMD_DISPATCH_TRANSPOND);
           
   			Dispatch dispatch = new Dispatch();
   			// Forwarding identifies the item by dispatch id and names the receivers in a
   			// transactor id list.
   			dispatch.setDispatchId(id);
   			dispatch.setTransactorIdList(transactorIdList);
   			dispatch.setOpinion(opinion);
   			dispatch.setIsMessageHint(isMessageHint);
   			
           // Unlike sign and countersign, no attachments are packed here, so any selected files
           // are not sent with a forward.
           command.setItem(dispatch);
            
           BaseCommand recvCommand = transport.submit(command);
           checkValid(recvCommand);
           DispatchCommand recvCmd = new DispatchCommand(recvCommand);
           result = recvCmd.getTranspondReult();
           
   		}catch(Exception e){
   			e.printStackTrace();
   		}
   		return result;
   }
    
   /**
    * 获取办理意见，失败时返回空串
    */
   public String getOpinion(long id,int nodeOwner)
   {
	   	// Starts as an empty string, so a failure returns "" and not null.
	   	String opinion = "";
  		try{
  			DispatchCommand command = new DispatchCommand();
  			command.setCommand(DispatchCommand.CMD_DISPATCH_OPINION);
          
  			// Item id and node owner use the id and idInt slots respectively.
  			command.setId(id);
  			command.setIdInt(nodeOwner);
  			
          BaseCommand recvCommand = transport.submit(command);
          checkValid(recvCommand);
          DispatchCommand recvCmd = new DispatchCommand(recvCommand);
          opinion = recvCmd.getOpinion();
          
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		return opinion;
  }
    
    /**
     *  获得发文部门列表
     * @return
     */
    public PageData getSendDepartmentList(int superId, int depth)
    {
    	// Null on exception; otherwise the department page parsed from the reply.
    	PageData item = null;
    	try{
	        DispatchCommand command = new DispatchCommand();
	        command.setCommand(DispatchCommand.CMD_GET_SEND_DEPARTMENT_LIST);
	        // The parent id goes in idInt and the tree depth in idInt2.
	        command.setIdInt(superId);
	        command.setIdInt2(depth);

	        BaseCommand recvCommand = transport.submit(command);
	        checkValid(recvCommand);
	        DispatchCommand recvCmd = new DispatchCommand(recvCommand);
	        item = recvCmd.getSendDepartmentList();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return item;
    }
    
    /**
     * 获得待办事宜列表/
     * @return
     */
    public PageData getPendingList(int pageSize,int pageNum)
    {
    	PageData item = null;
    	try{
	        DispatchCommand command = new DispatchCommand();
	        command.setCommand(DispatchCommand.CMD_DISPATCH_PENDING_LIST);
	        // Paging uses the dedicated pageSize and pageNum fields, unlike getApplyList, which
	        // sends only a size in idInt.
	        command.setPageSize(pageSize);
	        command.setPageNum(pageNum);
	        BaseCommand recvCommand = transport.submit(command);
	        checkValid(recvCommand);
	        DispatchCommand recvCmd = new DispatchCommand(recvCommand);
	        item = recvCmd.getPendingList();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return item;
    }

    /**
     * 获得待办/
     * @return
     */
    public Dispatch getPendingContent(Long itemId)
    {
    	// Null on exception; otherwise the Dispatch parsed from the reply.
    	Dispatch item = null;
    	try{
	        DispatchCommand command = new DispatchCommand();
	        command.setCommand(DispatchCommand.CMD_DISPATCH_PENDING_CONTENT);
	        // The item id goes in the command's id slot.
	        command.setId(itemId);
	        
	        BaseCommand recvCommand = transport.submit(command);
	        checkValid(recvCommand);
	        DispatchCommand recvCmd = new DispatchCommand(recvCommand);
	        item = recvCmd.getPendingContent();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return item;
    }
    
    /**
     * 待办信息保存
     * @return
     */
    public Boolean sendPendingInfo(Long id,
    		Long node,
    		int mode,
    		int execAction,
    		String opinion,
    		int transactorView,
    		String transactorIdList,
    		Boolean IsMessageHint)
    {
    	Boolean result = false;
    	try{
    		DispatchCommand command = new DispatchCommand();
            command.setCommand(DispatchCommand.CMD_DISPATCH_PENDING_INFO);
            
            Dispatch dispatch = new Dispatch();
            // Both the dispatch id and the node are set, so the server gets both the item and the
            // workflow step being processed.
            dispatch.setDispatchId(id);
            dispatch.setNode(node);
            dispatch.setMode(mode);
            // execAction and transactorView are passed through as plain ints; this method does not
            // check their values.
            dispatch.setExecAction(execAction);
            dispatch.setOpinion(opinion);
            dispatch.setTransactorView(transactorView);
            dispatch.setTransactorIdList(transactorIdList);
            dispatch.setIsMessageHint(IsMessageHint);

            String[] fileArray = null;
        	String[] fileNameArray = null;
        	fileArray = new String[Global.attachmentNum];
        	fileNameArray = new String[Global.attachmentNum];
        	
            // Same attachment packing as the other submit methods, based on the shared
            // Variable.fileNum and fileArray.
            int num = Variable.fileNum;
			for(int i = 0;i < num; ++i){
				File file = Variable.fileArray[i];
				
				fileArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}
            command.setItem(dispatch);
            command.setAttachmentNum(num);
            command.setPathArray(fileArray);
            command.setFileNameArray(fileNameArray);
            
            BaseCommand recvCommand = transport.submit(command);
            checkValid(recvCommand);
            DispatchCommand recvCmd = new DispatchCommand(recvCommand);
            // false is kept only if an exception prevents this line from running.
            result = recvCmd.getPendingInfo();
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return result;
    }
  
    /**
     * 附件列表
     * @param id
     * @return
     */
    public PageData getAttachmentList(Long id)
    { 
    	// Null on exception; otherwise the attachment page for the given id.
    	PageData item = null;
    	try{
    		DispatchCommand command = new DispatchCommand();
    		command.setCommand(DispatchCommand.CMD_DISPATCH_ATTACHMENT_LIST);
    		command.setId(id);
    		
    		BaseCommand recvCommand = transport.submit(command);
    		checkValid(recvCommand);
    		DispatchCommand recvCmd = new DispatchCommand(recvCommand);
    		item = recvCmd.getAttachmentList();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return item;
    }
    
    /**
     * 处理过程信息
     * @return
     */
    public PageData getProcessList(Long processId)
    {
    	// Null on exception; otherwise the page of processing steps for processId, which is sent
    	// in the id slot.
    	PageData item = null;
    	try{
    		DispatchCommand command = new DispatchCommand();
    		command.setCommand(DispatchCommand.CMD_DISPATCH_PROCESS_LIST);
    		command.setId(processId);
    		
    		BaseCommand recvCommand = transport.submit(command);
    		checkValid(recvCommand);
    		DispatchCommand recvCmd = new DispatchCommand(recvCommand);
    		item = recvCmd.getProcessList();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return item;
    }
    
    /**
     * 查询进入模块信息
     * @return
     */
    public PageData getSearchList(int pageSize,int pageNum)
    {
    	// Same paging fields as getPendingList, but for the search list command.
    	PageData item = null;
    	try{
    		DispatchCommand command = new DispatchCommand();
    		command.setCommand(DispatchCommand.CMD_DISPATCH_SEARCH_LIST);
    		command.setPageSize(pageSize);
    		command.setPageNum(pageNum);
    		
    		BaseCommand recvCommand = transport.submit(command);
    		checkValid(recvCommand);
    		DispatchCommand recvCmd = new DispatchCommand(recvCommand);
    		item = recvCmd.getSearchList();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return item;
    }
    
    /**
     * 撤回接口数据
     * @return
     */
    public Boolean recall(Long id)
    {
        // false on exception; otherwise the recall result read from the reply.
        Boolean item = false;
        try{
            DispatchCommand command = new DispatchCommand();
            command.setCommand(DispatchCommand.CMD_DISPATCH_RECALL);
            command.setId(id);
            BaseCommand recvCommand = transport.submit(command);
            checkValid(recvCommand);
            DispatchCommand recvCmd = new DispatchCommand(recvCommand);
            item = recvCmd.getRecall();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
    
    
    /**
     * 查询详情
     * @param id
     * @return
     */
    public SearchContent searchContent(Long id)
    {
        // Null on exception; otherwise the detail record read from the reply for the given id.
        SearchContent item = null;
        try{
            DispatchCommand command = new DispatchCommand();
            command.setCommand(DispatchCommand.CMD_DISPATCH_SEARCH_CONTENT);
            command.setId(id);
            BaseCommand recvCommand = transport.submit(command);
            checkValid(recvCommand);
            DispatchCommand recvCmd = new DispatchCommand(recvCommand);
            item = recvCmd.getSearchContent();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    
    /**
     * 监控办理接口
     * @return
     */
    public PageData getMonitorList(int pageSize,int pageNum)
    {
    	// Same paging fields as getPendingList, for the monitor list command; null on exception.
    	PageData item = null;
    	try{
    		DispatchCommand command = new DispatchCommand();
    		command.setCommand(DispatchCommand.CMD_DISPATCH_MONITOR_LIST);
    		command.setPageSize(pageSize);
    		command.setPageNum(pageNum);
    		
    		BaseCommand recvCommand = transport.submit(command);
    		checkValid(recvCommand);
    		DispatchCommand recvCmd = new DispatchCommand(recvCommand);
    		item = recvCmd.getMonitorList();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return item;
    }
    
}
