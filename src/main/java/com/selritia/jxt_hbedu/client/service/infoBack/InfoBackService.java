/*
 * Client calls for information receipts: a teacher's paged receipt list and sent box, a single
 * receipt, sending a receipt message, a parent reply list and a parent reply. Every method builds
 * an InfoBackCommand with a command code, submits it through this instance's Transport, and reads
 * the result from a new InfoBackCommand wrapped around the reply. The list calls run checkValid on
 * the reply before decoding; the others decode it directly. Exceptions are printed and swallowed,
 * so callers can detect failure only through the default return value.
 */
package com.selritia.jxt_hbedu.client.service.infoBack;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.infoBack.InfoBackCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

// 类描述：信息回执service

public class InfoBackService extends BaseService {
    /**
     * One Transport per service instance; every call made on this instance goes through it.
     */
    Transport transport = new Transport();

    public InfoBackService(Activity activity) {
        // Sets the static activity shared by all services, replacing whatever an earlier service
        // stored.
        InfoBackService.activity = activity;
    }

    /*
     * 获取信息回执列表(老师)
     */
    public PageData getInfoBackList(int pageSize, int pageNum) {
        // Remains null when any step in the try throws, for example when checkValid rejects the
        // reply.
        PageData list = null;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_LIST);
            infoBackCommand.setPageSize(pageSize);
            infoBackCommand.setPageNum(pageNum);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            checkValid(recvCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            list = infoBackRecv.getList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     * 获取信息回执
     */
    public InfoBack getInfoBack(long infoBackId) {
        InfoBack item = null;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_GET);
            // The receipt id is the only request parameter, and the reply is decoded directly by
            // getItem; item stays null only if an exception is caught.
            infoBackCommand.setId(infoBackId);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            item = infoBackRecv.getItem();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /*
     * 信息回执下发消息
     */
    public Boolean sendMessage(String receiverIdStr, String departmentListStr, String topic, String content) {
        // Boxed Boolean that starts false; any exception in the try leaves it false.
        Boolean sendResult = false;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_UPDATE);
            // Receivers, departments, topic and content are set both on the command itself and on
            // the InfoBack item attached below, so both carry the same four values.
            infoBackCommand.setReceiverList(receiverIdStr);
            infoBackCommand.setDepartmentList(departmentListStr);
            infoBackCommand.setTopic(topic);
            infoBackCommand.setContent(content);
            InfoBack item = new InfoBack();
            item.setContent(content);
            item.setTopic(topic);
            item.setReceiverList(receiverIdStr);
            item.setDepartmentList(departmentListStr);
            infoBackCommand.setItem(item);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            sendResult = infoBackRecv.getSendResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendResult;
    }

    /*
     * 获取家长回复列表
     */
    public PageData getInfoBackReplyList(long infobackId) {
        PageData replyList = null;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            // Looks up replies by receipt id rather than by page, so no paging parameters are set.
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_GET_REPLY_LIST);
            infoBackCommand.setId(infobackId);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            checkValid(recvCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            replyList = infoBackRecv.getReplyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replyList;
    }

    /*
     *家长回复家长端
     */
    public int sendReply(long infoBackId, boolean open, String content) {
        // -1 marks a failed call; otherwise the value is whatever getReplyResult decodes from the
        // reply.
        int replyResult = -1;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_REPLY);
            InfoBack item = new InfoBack();
            item.setInfoBackId(infoBackId);
            // open is stored on the item exactly as the caller passes it.
            item.setOpen(open);
            item.setContent(content);
            infoBackCommand.setItem(item);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            replyResult = infoBackRecv.getReplyResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replyResult;
    }

    /*
     *获取发件箱列表
     */
    public PageData getSendList(int pageSize, int pageNum) {
        PageData sendList = null;
        try {
            InfoBackCommand infoBackCommand = new InfoBackCommand();
            // Takes the same paging parameters as getInfoBackList but uses a different command
            // code, and the page is read through getSendList.
            infoBackCommand.setCommand(InfoBackCommand.CMD_INFOBACK_GET_SEND_LIST);
            infoBackCommand.setPageSize(pageSize);
            infoBackCommand.setPageNum(pageNum);
            BaseCommand recvCommand = transport.submit(infoBackCommand);
            checkValid(recvCommand);
            InfoBackCommand infoBackRecv = new InfoBackCommand(recvCommand);
            sendList = infoBackRecv.getSendList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendList;
    }

}
