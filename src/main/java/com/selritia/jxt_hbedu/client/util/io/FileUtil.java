package com.selritia.jxt_hbedu.client.util.io;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @ClassName: FileUtil
 * @Description: 文件操作相关函数
 */
public class FileUtil {
	/**
	 * Every path passed to this class is relative to this root. Callers must not pass absolute
	 * paths.
	 */
	private String sdcardPath = Environment.getExternalStorageDirectory() + "/";

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 */
	public File createFile(String fileName) {
		File file = new File(sdcardPath + fileName);
		try {
			// A failure to create the file is only logged, and the File object is still returned.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 创建目录
	 * 
	 * @param dirName
	 */
	public File createDir(String dirName) {
		File dir = new File(sdcardPath + dirName);
		dir.mkdirs();

		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 */
	public Boolean isFileExist(String fileName) {
		File file = new File(sdcardPath + fileName);

		return file.exists();
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 */
	public Boolean deleteFile(String fileName) {
		// Returns true when the file is absent, so callers can treat "gone" as success.
		File file = new File(sdcardPath + fileName);
		if (file.exists()) {
			return file.delete();
		}
		return true;
	}

	/**
	 * 将输入流写入指定路径的文件
	 * 
	 * @param path
	 * @param fileName
	 * @param is
	 */
	public File writeFile(String path, StringBuffer fileName, InputStream is) {
		createDir(path);
		// createDir takes the directory path as is, so path should end with a separator before
		// fileName is appended.
		File file = createFile(path + fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int temp;
			byte[] bt = new byte[1024];
			while ((temp = is.read(bt)) != -1) {
				os.write(bt, 0, temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A copy cut off partway is no download: the part is removed and null tells the caller.
			file.delete();
			return null;
		} finally {
			// The file is closed whether or not the copy ended.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}
}
