package oastub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in OA server: a small working replacement, written from the client's code, for the OA
 * server that this project can't have. One TCP port speaks the client's binary protocol (see Wire),
 * one connection a thread, one request at a time; sessions belong to the session code, not to the
 * socket. A second port (TCP port + 1) serves files over HTTP under /files/. Seed data comes from
 * seed.txt; everything else is made by requests and kept in memory. Each module of the app has its
 * own handler class, registered in modules().
 * Run: java oastub.OaServer [port]   (default 9100, HTTP on port + 1)
 */
public class OaServer
{
	public static final int DEFAULT_PORT = Integer.getInteger("oastub.port", 9100);

	/** One request: its reader, the reply body after the state, the session's user. */
	public static class Call
	{
		public Wire.In in;
		public final Wire.Out out = new Wire.Out();
		public Seed.Row user;
		public String session;
		public String host;
	}

	/** Handles one command; returns the reply's state (1 = success). */
	public interface Handler
	{
		int handle(Call call) throws Exception;
	}

	/** A module of the app: registers its commands. */
	public interface Module
	{
		void register(OaServer server);
	}

	private static OaServer running;

	public final int port;
	public final int httpPort;
	public Seed seed;
	/** Session code to logged-in user. */
	public final Map<String, Seed.Row> sessions = new ConcurrentHashMap<>();
	/** Session code to the time of its last request (the heartbeat keeps it fresh). */
	public final Map<String, Long> lastActive = new ConcurrentHashMap<>();
	/** Files served over HTTP, by path under /files/. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Pending counts shown by the panel (1009): notice, mail, message, dispatch, infoBack. */
	public final Map<String, ToIntFunction<Seed.Row>> pending = new HashMap<>();
	/** The latest notices for the panel (1009): {long id, String title, String time}. */
	public Function<Seed.Row, List<Object[]>> latestNotices = user -> new ArrayList<>();
	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final Map<Integer, Boolean> needsSession = new HashMap<>();
	private final ServerSocket serverSocket;
	private final HttpServer http;

	public OaServer(int port) throws IOException
	{
		this.port = port;
		this.httpPort = port + 1;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/files/", ex -> {
			// a URL path: %XX escapes are decoded, a "+" stays a plus
			String path = ex.getRequestURI().getPath().substring("/files/".length());
			byte[] body = files.get(path);
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream os = ex.getResponseBody())
				{
					os.write(body);
				}
			ex.close();
		});
		reset();
	}

	public static Module[] modules()
	{
		return new Module[] { new SystemModule(), new UserModule(), new NoticeModule(), new MailModule(),
				new MessageModule(), new ImModule(), new DocumentModule(), new DispatchModule(), new ScheduleModule(),
				new ReportModule(), new InfoBackModule() };
	}

	/** Starts the server once in this process (or returns the running one) on the default port. */
	public static synchronized OaServer start() throws IOException
	{
		if (running == null)
		{
			running = new OaServer(DEFAULT_PORT);
			running.listen();
		}
		return running;
	}

	/** Back to the seed data: no sessions, no stored items. */
	public synchronized void reset() throws IOException
	{
		seed = new Seed(httpBase("127.0.0.1"));
		sessions.clear();
		lastActive.clear();
		files.clear();
		handlers.clear();
		needsSession.clear();
		pending.clear();
		latestNotices = user -> new ArrayList<>();
		for (Module m : modules())
			m.register(this);
	}

	public String httpBase(String host)
	{
		return "http://" + host + ":" + httpPort;
	}

	/** A command that needs a live session (the 80-byte session block starts its body). */
	public void on(int command, Handler h)
	{
		handlers.put(command, h);
		needsSession.put(command, true);
	}

	/** A command sent before login, with no session block. */
	public void open(int command, Handler h)
	{
		handlers.put(command, h);
		needsSession.put(command, false);
	}

	/** Stores an uploaded file and returns its path under the file root. */
	public String store(String name, byte[] content)
	{
		String path = "upload/" + UUID.randomUUID().toString().substring(0, 8) + "/" + name;
		files.put(path, content);
		return path;
	}

	public void listen()
	{
		http.start();
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed())
			{
				try
				{
					Socket s = serverSocket.accept();
					Thread c = new Thread(() -> serve(s), "oastub-conn");
					c.setDaemon(true);
					c.start();
				} catch (IOException e)
				{
					// closed
				}
			}
		}, "oastub-accept");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s)
	{
		try (Socket socket = s)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true)
			{
				byte[] head = new byte[16];
				in.readFully(head);
				Wire.In h = new Wire.In(head);
				int length = h.readInt();
				h.readInt();
				int command = h.readInt();
				byte[] body = new byte[Math.max(0, length - 16)];
				in.readFully(body);
				byte[] reply = answer(command, body, socket.getLocalAddress().getHostAddress());
				out.write(Wire.packet(command, 2, reply));
				out.flush();
			}
		} catch (IOException e)
		{
			// the client closed or reset the connection
		}
	}

	/** The reply body for one request: int32 state, then what the handler wrote. */
	synchronized byte[] answer(int command, byte[] body, String host)
	{
		Handler h = handlers.get(command);
		Call call = new Call();
		call.in = new Wire.In(body);
		call.host = host;
		int state;
		try
		{
			if (h == null)
				state = 999;
			else if (needsSession.get(command) && (call.user = sessions.get(call.session = call.in.readSession())) == null)
				state = 101;
			else
			{
				if (call.user != null)
					lastActive.put(call.session, System.nanoTime());
				state = h.handle(call);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			state = 102;
		}
		return new Wire.Out().writeInt(state).writeBytes(call.out.toByteArray()).toByteArray();
	}

	public void close() throws IOException
	{
		serverSocket.close();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		OaServer server = new OaServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.listen();
		System.out.println("OA stand-in server on 127.0.0.1:" + server.port + ", files on " + server.httpBase("127.0.0.1") + "/files/");
		Thread.currentThread().join();
	}
}
