/*
 * Wraps the private-chat requests. Each method fills an ImCommand with a command code and its
 * parameters, submits it through this instance's Transport, and passes the reply to checkValid. It
 * then decodes the reply by wrapping the returned BaseCommand in a new ImCommand. Any exception is
 * printed and swallowed, so the caller gets the default: null for the list or false for a send.
 */
package com.selritia.jxt_hbedu.client.service.im;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.im.ImCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class ImService extends BaseService {
    Transport transport = new Transport();

    public ImService(Activity activity) {
        // activity is reached through the class name, so it is a static field shared by every
        // service; constructing any service replaces the Activity the others see.
        ImService.activity = activity;
    }
    //获取私聊列表
    public PageData getImList(int pageSize, int pageNum) {

        // Stays null if submit, checkValid or decoding throws, so callers must handle a null page.
        PageData list = null;
        try {
            ImCommand sendCommand = new ImCommand();
            sendCommand.setCommand(ImCommand.CMD_IM_LIST);
            sendCommand.setPageSize(pageSize);
            sendCommand.setPageNum(pageNum);
            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            ImCommand recvCommand = new ImCommand(baseCommand);
            list = recvCommand.getImList();

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    //发送私聊
    public boolean sendTalk(int recvId, String content, String time) {
        boolean sendResult = false;
        try {
            ImCommand sendCommand = new ImCommand();
            Im item = new Im();
            item.setReceiverId(recvId);
            item.setContent(content);
            // The time string is passed through as given; no format is checked here.
            item.setTime(time);
            sendCommand.setItem(item);
            sendCommand.setCommand(ImCommand.CMD_IM_TALK);
            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            ImCommand recvCommand = new ImCommand(baseCommand);
            sendResult = recvCommand.sendResult();
            return sendResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendResult;
    }


}
