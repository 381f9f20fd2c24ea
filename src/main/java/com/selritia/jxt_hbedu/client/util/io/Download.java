/*
 * Fetches content over HTTP: download returns a URL's body as text, the file methods stream a
 * response into a file through FileUtil, and getImage decodes an image response into a Bitmap.
 * Paths given to FileUtil are joined as path plus name and resolved under the external storage
 * root. The file methods report by int: -2 when external storage is not mounted (DownFile and
 * DownFile2 check this), 1 when the download is skipped, 0 once FileUtil returns a written file,
 * and -1 for any other failure.
 */
package com.selritia.jxt_hbedu.client.util.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * @ClassName: Download
 * @Description: 下载相关
 */
public class Download {
	/**
	 * 获取超链接url的文本内容
	 * 
	 * @param urlStr
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			// readLine strips line endings, so the lines are joined with no separator; on an
			// exception the text read so far, possibly empty, is returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 * @param path
	 * @param fileName
	 */
	public int DownFile2(String urlStr, String path, StringBuffer fileName) {
		FileUtil fu = null;
		int state = -1;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return -2;
		}
		fu = new FileUtil();
		// An existing file is kept as is and reported with 1, and no request is made.
		if (fu.isFileExist(path + fileName)) {
			return 1;
		} else {
			InputStream is = null;
			try {
				URL url = new URL(urlStr);
				Log.e("encodePath", "->" + url);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				is = urlConn.getInputStream();
				File resultFile = fu.writeFile(path, fileName, is);
				if (resultFile != null) {
					state = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * 强制下载：下载前若已经存在，则先删除，保证文件的时时更改
	 * 
	 * @param urlStr
	 * @param path
	 * @param Name
	 */
	public int forceDownFile(String urlStr, String path, String Name) {
		int state = -1;
		FileUtil fu = new FileUtil();
		StringBuffer fileName = new StringBuffer(Name);
		// deleteFile also returns true when nothing is there, so 1 here means an existing file
		// could not be deleted, unlike the 1 from DownFile2.
		if (!fu.deleteFile(path + fileName)) {
			return 1;
		}
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
			File resultFile = fu.writeFile(path, fileName, is);
			if (resultFile != null) {
				state = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 * @param path
	 * @param fileName_init
	 */
	public int DownFile(String urlStr, String path, String fileName_init) {
		int state = -1;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return -2;
		}
		FileUtil fu = new FileUtil();
		// 获取下载文件名并从名称中分出前缀与后缀，为下载后文件自定义名称作准备
		StringBuffer fileName;
		String suffix = "";
		if (fileName_init.contains(".")) {
			// Splitting at the last dot keeps inner dots in the name: "a.b.pdf" gives name "a.b"
			// and suffix ".pdf"; a name with no dot gets an empty suffix.
			fileName = new StringBuffer(fileName_init.substring(0, fileName_init.lastIndexOf(".")));
			suffix = fileName_init.substring(fileName_init.lastIndexOf("."));
		} else
			fileName = new StringBuffer(fileName_init);
		Log.e("save", fileName + "||" + suffix);
		// 判断文件是否已存在，存在重新命名
		int nameCode = 1;
		// Suffixes accumulate on the same buffer: if report.pdf exists the name becomes report-1,
		// and if report-1.pdf also exists it becomes report-1-2.
		while (fu.isFileExist(path + fileName + suffix)) {
			fileName.append("-" + nameCode++);// 存在，则在后面改为-1、-2格式
		}
		fileName.append(suffix);
		// 构造欲下载文件对应的url路径，与下面的下载作准备(主要解决下载路径所含中文乱码的问题)
		String filePath = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
		String oldName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		String fileRoot;
		InputStream is = null;
		try {
			// URLEncoder writes a space as "+", which a URL path keeps as a plus; "%20" is a space.
			fileRoot = filePath + URLEncoder.encode(oldName, "UTF-8").replace("+", "%20");
			URL url = new URL(fileRoot);
			Log.e("fileRoot", "*>" + url);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
			File resultFile = fu.writeFile(path, fileName, is);
			if (resultFile != null) {
				state = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * @Title: getImage
	 * @Description: 下载展示图片
	 * @param Url
	 * @throws Exception
	 */
	public static Bitmap getImage(String Url) throws Exception {
		try {
			URL url = new URL(Url);
			// 取得HeaderField 判断图片是否存在
			String s = url.openConnection().getHeaderField(0);
			if (s.indexOf("200") >= 0) {
				return BitmapFactory.decodeStream(url.openStream());
			} else {
				throw new Exception("图片文件不存在或路径错误，错误代码：" + s);
			}
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
	}
}
