/*
 * Base class for the client services. It turns a reply's result state into a user-facing error on
 * the UI side. checkValid inspects a reply command and posts its state code to errorHandler. The
 * handler runs later on the looper it was created on and maps each code to a toast or an error
 * dialog. The fatal codes also stop ImTimerTask and clear the shared activity, which silences
 * every later message until a subclass sets it again.
 */
package com.selritia.jxt_hbedu.client.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selritia.jxt_hbedu.client.activity.system.ImTimerTask;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.util.Utils;

public class BaseService
{
    /**
     * Static, so one activity is shared by every service instance, and the most recent assignment
     * wins. DispatchService sets it in its constructor; the fatal branches below reset it to null.
     */
    public static Activity activity = null;
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the service. Messages posted by checkValid are handled there asynchronously,
     * after checkValid has already returned.
     */
    protected Handler errorHandler = new Handler(){  
        @Override
        public void handleMessage(Message msg)
        {
        	// With no activity there is nothing to show a message on, so the code is dropped
        	// silently; this also stops repeat dialogs after a fatal error.
        	if(BaseService.this.activity!=null){
        		if(BaseCommand.STATE_LOGOUT==msg.what){
        			Utils.error(BaseService.this.activity,"会话已经超时,请重新登录.");
                	ImTimerTask.stopTask();
        			BaseService.this.activity = null;
        		}else if(msg.what==BaseCommand.STATE_LOAD_DATA_ERROR){
        			Utils.showToast(BaseService.this.activity, "读取数据出错");
        			Log.i("log", "error end");
        		}else if(msg.what==BaseCommand.STATE_UNKNOW){
        			Utils.showToast(BaseService.this.activity, "加载数据失败.");
        		}else if(msg.what==BaseCommand.LOAD_ATTACHMENT_ERROR){
        			Utils.showToast(BaseService.this.activity, "读取附件数据出错.");
        		}else if(msg.what==BaseCommand.SERVICE_SAVE_DATA_ERROR){
        			Utils.showToast(BaseService.this.activity, "上传过程保存数据出错.");
        		}else if(msg.what==0){
        			
        			// Code 0 is what checkValid posts for a null reply. It is fatal like a logout:
        			// show a network-error dialog, stop the timer task and drop the activity.
        			Utils.error(BaseService.this.activity,"网络出现异常,请重新登录.");
                	ImTimerTask.stopTask();
        			BaseService.this.activity = null;
        		}else if(msg.what==501){
        			Utils.showToast(BaseService.this.activity, "请选择办理人");
        		}else if(msg.what==BaseCommand.RESPONSE_FILE_SUFFIX_ERROR){
        			Utils.showToast(BaseService.this.activity, "文件的后缀格式不允许.");
        		}else if(msg.what==BaseCommand.DOCUMENT_NUM_EXIST){
        			Utils.showToast(BaseService.this.activity, "文件号已存在");
        		}else if(msg.what==BaseCommand.DOCUMENT_AUTHORITY_LIMIT){
        			Utils.showToast(BaseService.this.activity, "权限不够");
        		}else if(msg.what==103){
        			Utils.showToast(BaseService.this.activity, "服务器保存数据出错");
        		}else if(msg.what==BaseCommand.USER_NOT_BIND_DEPARTMENT){
        			Utils.showToast(BaseService.this.activity, "用户没有绑定部门");
        		}else{
                	// Any code not matched above, such as an unrecognised server state, is treated
                	// as fatal and ends the session the same way as codes 0 and STATE_LOGOUT.
                	Utils.error(BaseService.this.activity,"出现异常,请重新登录.");
                	ImTimerTask.stopTask();
        			BaseService.this.activity = null;
        		}
        	}
        }                  
    };
    
    /**
     * Reports failures only and never throws or returns a status. A null reply posts 0, any state
     * other than STATE_SUCCESS posts that state, and a successful reply posts nothing. Callers
     * continue parsing the reply regardless.
     */
    public void checkValid(BaseCommand command){
    	if(command == null)
			errorHandler.sendEmptyMessage(0);
		else{
			int state = command.getResultState();
			Log.e("logState", "state:" + state);
			if(state != BaseCommand.STATE_SUCCESS)
				errorHandler.sendEmptyMessage(state);
		}
    }

}
