/*
 * Lists the attachments of the Dispatch passed in the launching intent, downloads the tapped one
 * into a selritia folder on external storage and then opens it. onCreate binds a SimpleAdapter to
 * list and starts UpdateThread. That thread fetches the attachment page for the dispatch id, turns
 * each Attachment into a map holding its name, and signals UpdateHandler to refresh. A tap starts
 * DownloadThread, which checks that the name stays inside the folder, records the local path in
 * attachmentName and reports Download's result code to WarnHandler, where code 0 opens the file.
 * pageData and list must keep the same order, because a tap looks up the Attachment in pageData by
 * the row's position.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Attachment;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.CallOtherOpeanFile;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.io.Download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公文附件列表，用于下载附件
 */

public class DispatchTransactAttachmentActivity extends ListActivity {

    SimpleAdapter adapter;
    /**
     * Replaced on each tap, and DownloadThread dismisses whatever dialog the field holds when it
     * finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Holds one map per attachment under the key name, which matches the from array given to the
     * SimpleAdapter.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private Activity activity = this;
    DispatchService service = new DispatchService(activity); // 公文Service
    PageData pageData = new PageData(); // 用于存储分页信息
    UpdateHandler handler = new UpdateHandler(); // 更新显示信息
    WarnHandler wHandler = new WarnHandler();
    int pageNum = Global.pageNum; // 当前页码

    /**
     * DownloadThread sets this before the download, and openFile reads it on the main thread after
     * code 0, so it names the file requested last.
     */
    private String attachmentName = "";
    CallOtherOpeanFile openFile = new CallOtherOpeanFile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dispatch_transact_attachment);
        initView();
        initData();
    }

    private void initView() {
        // Binds each map's name entry to the item's name TextView. The adapter keeps a reference
        // to list itself, so later additions show after notifyDataSetChanged.
        adapter = new SimpleAdapter(this, list, R.layout.dispatch_transact_attachment_item, new String[]{"name"},
                new int[]{R.id.dispatch_transact_attachment_item_name});
        setListAdapter(adapter);
    }

    private void initData() {
        Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
        Thread thread = new UpdateThread();
        thread.start();
    }

    // 选中后下载并打开附件
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Attachment attachment = (Attachment) pageData.getList().get(position);
        // A null name or an empty path counts as missing, and then no dialog or thread is started.
        if (attachment.getName() == null || "".equals(attachment.getPath())) {
            Toast.makeText(activity, "附件不存在!", Toast.LENGTH_SHORT).show();
        } else {
            // Shown here on the main thread; DownloadThread dismisses it on both its paths.
            progressDialog = ProgressDialog.show(activity, "请稍候", "附件下载中！");
            Thread thread = new DownloadThread(attachment.getPath(), attachment.getName());
            thread.start();
        }

    }

    private void openFile() {
        // Opens the path that DownloadThread built. For example, the name report.doc gives the
        // external storage directory plus /selritia/report.doc.
        openFile.openFile(activity, new File(attachmentName));
    }

    /**
     * The base gets a trailing separator so that a name such as "../selritiaX" can't match by
     * prefix; resolving ".." and links through canonical paths does the rest. Any IO error counts
     * as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            // With base /sdcard/selritia, the name a.doc resolves to /sdcard/selritia/a.doc and
            // passes, while ../a.doc resolves to /sdcard/a.doc and fails.
            String basePath = base.getCanonicalPath() + File.separator;
            // A name that resolves to the folder itself, such as ".", also fails, because its
            // canonical path lacks the trailing separator that the base carries.
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Created on the main thread with the activity, and any message it gets refreshes the adapter
     * after list has changed.
     */
    class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }

    }

    class WarnHandler extends Handler {
        public void handleMessage(Message message) {
            // The codes are the values Download.DownFile returns, passed through by
            // DownloadThread, plus -1 for a name the folder check turns away. Only 0 opens the
            // file; 1 leaves the existing file unopened.
            switch (message.what) {
                case 0:
                    Toast.makeText(activity, "正在打开，请稍后...", Toast.LENGTH_LONG).show();
                    openFile();
                    break;
                case 1:
                    Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    class UpdateThread extends Thread {
        public void run() {
            // The dispatch extra must be present. If it is missing, getDispatchId throws on null.
            Dispatch dispatch = (Dispatch) DispatchTransactAttachmentActivity.this.getIntent().getSerializableExtra(
                    "dispatch");
            // The fetched items are added to pageData here on the worker thread and copied into
            // list on the main thread.
            pageData.addPageData(service.getAttachmentList(dispatch.getDispatchId()));
            // The adapter reads list, so it is filled on the main thread.
            runOnUiThread(new Runnable() { public void run() {
                for (int i = 0; i < pageData.getList().size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ((Attachment) pageData.getList().get(i)).getName());
                    list.add(map);
                }
            } });
            // Queued on the main looper after the runnable above, so the refresh sees the filled
            // list.
            handler.sendEmptyMessage(0);
            Utils.dismissProgressDialog();
        }
    }

    class DownloadThread extends Thread {
        String path;
        String name;

        public DownloadThread(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public void run() {
            File baseFolder = new File(Environment.getExternalStorageDirectory(), "selritia");
            // Turns away names that would resolve outside the selritia folder on external storage,
            // and reports it as a download failure.
            if (!isInsideFolder(baseFolder, new File(baseFolder, name))) {
                progressDialog.dismiss();
                wHandler.sendEmptyMessage(-1);
                return;
            }
            Download downloadAttachment = new Download();
            // The local path is recorded before the download so that openFile has it when code 0
            // arrives.
            attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + name;
            // Global.fileRoot is prefixed to the attachment's path, and the result code goes to
            // wHandler unchanged.
            int result = downloadAttachment.DownFile(Global.fileRoot + path, "selritia/", name);
            progressDialog.dismiss();
            wHandler.sendEmptyMessage(result);
        }
    }
}
