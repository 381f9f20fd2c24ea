/*
 * Client mail operations: paged listing by type, fetching one mail, sending, deleting and
 * forwarding. Each method builds a MailCommand with a command code, submits it through this
 * instance's Transport, runs checkValid on the reply, and decodes it by wrapping it in a new
 * MailCommand. Send and Transpond take their attachments from static fields of Variable rather
 * than from parameters. The caller must therefore fill Variable.fileArray and Variable.fileNum
 * before calling, and for forwarding also Variable.pathNum and Variable.oldPath. Failures are
 * printed and mapped to defaults: null, false, 0 or -2.
 */
package com.selritia.jxt_hbedu.client.service.mail;

import android.app.Activity;
import android.util.Log;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.mail.MailCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.io.File;

public class MailService extends BaseService {
    Transport transport = new Transport();

    public MailService(Activity activity) {
        // Writes the static activity shared by every service, so the most recently constructed
        // service decides which Activity they all see.
        MailService.activity = activity;
    }

    /* 分页获得邮件列表 pageSize:每页的个数 pageNum:当前页数 type:邮件类型 */
    public PageData getList(int pageSize, int pageNum, int type) {
        PageData list = null;
        try {
            MailCommand sendCommand = new MailCommand();
            sendCommand.setCommand(MailCommand.CMD_MAIL_LIST);
            sendCommand.setPageSize(pageSize);
            sendCommand.setPageNum(pageNum);
            // type is passed through unchanged; which values are valid is decided by the receiving
            // side, not checked here.
            sendCommand.setType(type);
            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            MailCommand recvCommand = new MailCommand(baseCommand);
            list = recvCommand.getList();
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /* 根据邮件ID获得邮件 id 编号 */
    public Mail get(long id) {
        // Remains null only when an exception is caught; otherwise getItem's result is returned
        // from inside the try.
        Mail item = null;
        try {
            MailCommand sendCommand = new MailCommand();
            sendCommand.setCommand(MailCommand.CMD_MAIL_GET);
            sendCommand.setId(id);
            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            MailCommand recvCommand = new MailCommand(baseCommand);
            item = recvCommand.getItem();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /* 添加邮件 title：邮件主题 receiverList：收件人列表 content：正文*/
    public Boolean Send(String title, String receiverList, String content) {
        try {
            MailCommand sendCommand = new MailCommand();
            sendCommand.setCommand(MailCommand.CMD_MAIL_SEND);
            sendCommand.setTitle(title);


            // contentType starts at 0 and becomes 1 once any attachment name ends in .html or
            // .xml; after that the check is skipped, so later files cannot reset it. Example:
            // a.jpg, b.xml, c.png gives 0, then 1, then stays 1.
            int contentType = 0;    //内容类型
            // Both arrays have Global.attachmentNum slots while the loop runs Variable.fileNum
            // times. A fileNum larger than that throws ArrayIndexOutOfBoundsException, which the
            // catch turns into false. Slots past fileNum stay null.
            String[] pathArray = new String[Global.attachmentNum];
            String[] fileNameArray = new String[Global.attachmentNum];

            File file;
            int pathNum = Variable.fileNum;
            for (int i = 0; i < pathNum; i++) {
                file = Variable.fileArray[i];
                pathArray[i] = file.getPath();
                fileNameArray[i] = file.getName();
                if (contentType == 0) {
                    /*获取附件后缀*/
                    if (fileNameArray[i].endsWith(".html") || fileNameArray[i].endsWith(".xml")) {
                        contentType = 1;
                    }
                }
            }

            // The count sent is fileNum, not the array length, so only the first fileNum entries
            // of each array are filled.
            sendCommand.setAttachmentNum(pathNum);
            sendCommand.setPathArray(pathArray);
            sendCommand.setFileNameArray(fileNameArray);
            sendCommand.setReceiverList(receiverList);
            sendCommand.setContent(content);
            Log.e("fileStyle", ":" + contentType);
            sendCommand.setContentType(contentType);

            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            MailCommand recvCommand = new MailCommand(baseCommand);
            return recvCommand.getSendResult();
        } catch (Exception e) {
            e.printStackTrace();
            // Send returns false directly from the catch instead of through a result variable.
            return false;
        }
    }

    /* 删除邮件 id：邮件id */
    public int delete(long id) {

        // 0 is returned when the call fails before getDeleteResult runs.
        int deleteResult = 0;
        try {
            MailCommand sendCommand = new MailCommand();
            sendCommand.setCommand(MailCommand.CMD_MAIL_DELETE);
            sendCommand.setId(id);
            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            MailCommand recvCommand = new MailCommand(baseCommand);
            deleteResult = recvCommand.getDeleteResult();
            return deleteResult;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteResult;
    }

    /* 转发邮件 */
    public int Transpond(String title, String receiverList, String content) {
        try {
            MailCommand sendCommand = new MailCommand();
            sendCommand.setCommand(MailCommand.CMD_MAIL_TRANSPOND);
            sendCommand.setTitle(title);

            // Attachments kept from the mail being forwarded come from Variable.pathNum and
            // Variable.oldPath and are passed on as they are, separately from the new files
            // counted in Variable.fileNum.
            int oldPathNum = Variable.pathNum;  //旧附件数量
            int contentType = 0;    //内容类型
            String[] pathArray = new String[Global.attachmentNum];
            String[] fileNameArray = new String[Global.attachmentNum];

            File file;
            int pathNum = Variable.fileNum;   //新附件数量
            // Same scan as in Send: it fills path and name slots for each new file and sets
            // contentType to 1 at the first .html or .xml name.
            for (int i = 0; i < pathNum; i++) {
                file = Variable.fileArray[i];
                pathArray[i] = file.getPath();
                fileNameArray[i] = file.getName();
                if (contentType == 0) {
                    /*获取附件后缀*/
                    if (fileNameArray[i].endsWith(".html") || fileNameArray[i].endsWith(".xml")) {
                        contentType = 1;
                    }
                }
            }

            sendCommand.setOldPathNum(oldPathNum);
            sendCommand.setOldPathArrays(Variable.oldPath);
            sendCommand.setAttachmentNum(pathNum);
            sendCommand.setPathArray(pathArray);
            sendCommand.setFileNameArray(fileNameArray);
            sendCommand.setReceiverList(receiverList);
            sendCommand.setContent(content);
            sendCommand.setContentType(contentType);

            BaseCommand baseCommand = transport.submit(sendCommand);
            checkValid(baseCommand);
            MailCommand recvCommand = new MailCommand(baseCommand);
            int recvVal = recvCommand.getTranspondResult();
            return recvVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception is caught; a successful call returns the decoded value
        // from inside the try.
        return -2;
    }
}
