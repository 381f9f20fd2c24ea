/*
 * Frames a message as a 16-byte header of four ints (total length, serial number, command id,
 * packet type) followed by a raw body, and converts between that frame and byte arrays. The
 * byte-array constructor reads the header through StreamReader and then slices out the body, while
 * toByteArray writes the same fields back in the same order through StreamWriter. Body and length
 * are coupled: setBody recomputes the length, and getPackageLength falls back to body length plus
 * 16 when no length is stored. The state code lives in a static field, so every instance shares
 * it.
 */
package com.selritia.jxt_hbedu.client.command;

import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;
import com.selritia.jxt_hbedu.client.util.io.TypeUtils;

public class BaseCommand implements Cloneable
{
	public final static int CMD_MOBILE_LOGIN = 1000;
	public final static int CMD_ACCOUNT_LOGIN = 1001;
	public final static int CMD_STATE = 1002;
	public final static int CMD_EXIT = 1003;

	/**
	 * Values for the fourth header int; the no-argument constructor marks new packets as requests.
	 */
	public final static int COMMAND_TYPE_REQUEST = 1;
	public final static int COMMAND_TYPE_RESPONSE = 2;

	public static final int DOCUMENT_AUTHORITY_LIMIT = 10;

	public static final int LOAD_ATTACHMENT_ERROR = 602;// 加载附件有一个错误
	
	public static final int RESPONSE_PARSE_ERROR = 201;//解析出错
	public static final int RESPONSE_COMM_ERROR = 202;//通讯错误	
	public static final int RESPONSE_NOT_EXISTS = 201;//消息不存在
	
	public static final int RESPONSE_FILE_SUFFIX_ERROR = 502;//上传附件类型不支持

	
	public final static int SocketDATA = 201;

	public final static int SERVICE_SAVE_DATA_ERROR = 601;
	
	// 公文编号已经存在
	public static final int DOCUMENT_NUM_EXIST = 701;

	// 用户未绑定部门
	public static final int USER_NOT_BIND_DEPARTMENT = 702;

	// 数据长度异常
	public static final int SocketDataLengthError = 201;

	public final static int RESPONSE_DATA_EMPTY = 501;
	
	public static final int RESPONSE_SUCCESS = 1;// 成功
	public static final int RESPONSE_RELOGIN = 101;// 登录失效
	public static final int RESPONSE_EXCEPTION = 102;// 系统异常

	public static final int RESPONSE_UNKNOW = 999;// 未知错误

	public final static int STATE_SUCCESS = 1;
	public final static int STATE_LOGOUT = 101;
	public final static int STATE_LOAD_DATA_ERROR = 102;
	public final static int STATE_UNKNOW = 999;

	// /////////////////////////////////////////////////////////////////////////

	// 登陆状态码
	private static String stateCode;

	private int packageLength;// 包的总长度（包头+包体）
	private int serialNum = 0;// 包的包号，用于区别不同的包
	private int command;// 请求协议值（即消息的id）
	private byte[] body;// 包内容（因为有可能是二进制，所以是字节数组）

	// 通信包类型(请求包，相应包)
	private int commandType;

	public BaseCommand()
	{
		setCommandType(BaseCommand.COMMAND_TYPE_REQUEST);
	}

	// 根据字节数组，生成实例对象
	public BaseCommand(byte[] by)
	{
		StreamReader reader = new StreamReader(by);
		// 依次读取，构成一个包头
		packageLength = reader.readInt();// 前4位字节是包总长度
		serialNum = reader.readInt();// 后4位字节是包编号
		command = reader.readInt();// 后4位字节是命令编号
		commandType = reader.readInt();// 后4位字节是通信包类型
		// A length below 16 would give a negative body size, and one above the array size would
		// read past the input. Example: a 20-byte array with packageLength 20 yields a 4-byte
		// body.
		if (packageLength < 16 || packageLength > by.length)
			throw new IllegalArgumentException("Invalid package length: "
					+ packageLength);
		// 以下代码是读取包体，包头长度为16字节，包体的长度等于Length-16
		body = reader.readBytes(packageLength - 16);// 读取字节组流中剩余长度的字节（剩余长度刚好是包体的内容），赋值给变量body
	}

	// 复制另一个BaseCommand对象
	public BaseCommand(BaseCommand comm)
	{
		this.setPackageLength(comm.getPackageLength());
		this.setSerialNum(comm.getSerialNum());
		this.setCommand(comm.getCommand());
		this.setCommandType(comm.getCommandType());
		// Runs after setPackageLength, so the copied length is recomputed from the body (16 for
		// no body). The body array is shared, not copied.
		this.setBody(comm.getBody());
	}

	// 根据用户请求的内容，转换为字节数组，以便服务器端接收
	public byte[] toByteArray() throws Exception
	{
		// The header order here must match the order the byte-array constructor reads it.
		// Exceptions are printed and rethrown, so callers still see them.
		try
		{
			// 新建一个字节数组流
			StreamWriter stream = new StreamWriter();
			// 包头
			stream.writeInt(getPackageLength());
			stream.writeInt(getSerialNum());
			stream.writeInt(getCommand());
			stream.writeInt(getCommandType());
			// 将包体内容加入到字节数组流中
			if (body != null)
				stream.write(body);
			// 返回字节数组
			return stream.toByteArray();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	// 通信包类型（请求包、相应包）
	public int getCommandType()
	{
		return commandType;
	}

	public void setCommandType(int commandType)
	{
		this.commandType = commandType;
	}

	// 序列号
	public int getSerialNum()
	{
		return serialNum;
	}

	public void setSerialNum(int serialNum)
	{
		this.serialNum = serialNum;
	}

	// 请求协议值
	public int getCommand()
	{
		return command;
	}

	public void setCommand(int command)
	{
		this.command = command;
	}

	public String getStateCode()
	{
		return stateCode;
	}

	public void setStateCode(String stateCode)
	{
		// Writes the static field, so the value changes for every instance and feeds
		// getStockCodeByte.
		BaseCommand.stateCode = stateCode;
	}

	// 返回值(有的命令没自己的内容，返回值则取返回状态码)
	public int getResponeCode()
	{
		// Only non-request packets whose body has at least 4 bytes give a code, taken from the
		// first four body bytes. A request, or a 3-byte body, gives -1.
		if (commandType != BaseCommand.COMMAND_TYPE_REQUEST && body != null
				&& body.length >= 4)
			return TypeUtils.byte2int(body);
		return -1;
	}

	// 包的总长度（包头16字节）
	public int getPackageLength()
	{

		int length = packageLength;
		// Zero means no length was stored. Example: with a 10-byte body and no stored length the
		// result is 26.
		if (length == 0)
			length = (body == null ? 0 : body.length) + 16;
		return length;
	}

	public void setPackageLength(int packageLength)
	{
		// An explicit value is written as is by toByteArray even if it disagrees with the body,
		// and a later setBody replaces it.
		this.packageLength = packageLength;
	}

	// 包体
	public byte[] getBody()
	{
		return body;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
		// Overwrites any length set earlier; no body gives the bare 16-byte header.
		packageLength = (body == null ? 0 : body.length) + 16;
	}

	public byte[] getStockCodeByte()
	{
		byte[] bData = null;
		if (getStateCode() != null)
		{
			bData = TypeUtils.string2byte(getStateCode());
		}
		StreamWriter stream = new StreamWriter();
		// A missing state code is sent as a zero length prefix with no bytes after it.
		if (bData == null)
		{
			stream.writeInt(0);
		} else
		{
			stream.writeInt(bData.length);
			stream.write(bData);
		}
		// 补齐到80个字节
		while (stream.length() < 80)
		{
			// Pads with zero bytes up to 80. Example: a 6-byte encoding gives 4 + 6 = 10 bytes,
			// then 70 zeros. An encoding over 76 bytes gets no padding and the result exceeds 80.
			stream.write((byte) 0);
		}
		return stream.toByteArray();
	}

	// 结果状态
	public int getResultState()
	{
		// Applies the same test as getResponeCode and returns the same value for the same packet.
		if (getCommandType() != COMMAND_TYPE_REQUEST && getBody() != null
				&& getBody().length >= 4)
		{
			return TypeUtils.byte2int(getBody());
		}
		return -1;
	}
}
