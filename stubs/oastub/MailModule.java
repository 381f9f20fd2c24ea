package oastub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in OA server: mail (1105 list, 1106 detail, 1107 send, 1127 delete, 2125 forward). Mails are
 * kept in memory with a read and a deleted state per receiver; attachments sent inline are stored
 * and served over HTTP, their paths joined with ':'. The panel's mail count is the unread inbox.
 */
public class MailModule implements OaServer.Module
{
	public static class Mail
	{
		public long id;
		public int senderId;
		public String title, content, time;
		public int contentType;
		public List<Integer> receivers = new ArrayList<>();
		public List<String> attachments = new ArrayList<>();
		public Set<Integer> read = new HashSet<>();
		public Set<Integer> deleted = new HashSet<>();
		public boolean senderDeleted;
	}

	/** The module of the server last reset, for tests to look at what it holds. */
	public static MailModule current;

	/** All mails, oldest first. */
	public final List<Mail> mails = new ArrayList<>();
	private long nextId = 1;
	private Seed seed;

	@Override
	public void register(OaServer server)
	{
		seed = server.seed;
		current = this;
		server.pending.put("mail", u -> (int) inbox(u.num("id")).stream().filter(m -> !m.read.contains(u.num("id"))).count());
		server.on(1105, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			int type = c.in.readInt();
			int me = c.user.num("id");
			List<Mail> all = type == 1 ? inbox(me) : outbox(me);
			List<Mail> page = all.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(all.size()).writeInt(page.size());
			for (Mail m : page)
				c.out.writeLong(m.id).writeInt(m.senderId).writeString(name(m.senderId)).writeString(m.title)
						.writeString(state(m, me)).writeString(m.time).writeString(names(m.receivers));
			return 1;
		});
		server.on(1106, c -> {
			long id = c.in.readLong();
			int me = c.user.num("id");
			Mail m = mails.stream().filter(x -> x.id == id && (x.senderId == me || x.receivers.contains(me)))
					.findFirst().orElse(null);
			if (m == null)
				return 102;
			if (m.receivers.contains(me))
				m.read.add(me);
			c.out.writeInt(m.senderId).writeString(name(m.senderId)).writeString(m.title).writeString(state(m, me))
					.writeString(m.time).writeString(names(m.receivers))
					.writeString(m.receivers.stream().map(String::valueOf).collect(Collectors.joining(",")))
					.writeString(m.content).writeInt(m.contentType).writeString(String.join(":", m.attachments))
					.writeString("").writeString("");
			return 1;
		});
		server.on(1107, c -> {
			Mail m = read(server, c, false);
			c.out.writeBoolean(m != null);
			return 1;
		});
		server.on(2125, c -> read(server, c, true) != null ? 1 : 102);
		server.on(1127, c -> {
			long id = c.in.readLong();
			int me = c.user.num("id");
			boolean done = false;
			for (Mail m : mails)
				if (m.id == id)
				{
					if (m.receivers.contains(me) && !m.deleted.contains(me))
						done = m.deleted.add(me);
					else if (m.senderId == me && !m.senderDeleted)
						done = m.senderDeleted = true;
				}
			c.out.writeInt(done ? 1 : 0);
			return 1;
		});
	}

	/** Reads a send (1107) or forward (2125, with the kept attachment paths) and stores the mail. */
	private Mail read(OaServer server, OaServer.Call c, boolean forward)
	{
		Mail m = new Mail();
		m.senderId = c.user.num("id");
		m.title = c.in.readString();
		String receivers = c.in.readString();
		m.content = c.in.readString();
		m.contentType = c.in.readInt();
		if (forward)
			for (int i = c.in.readInt(); i > 0; i--)
			{
				String path = c.in.readString();
				if (server.files.containsKey(path))
					m.attachments.add(path);
			}
		for (int i = c.in.readInt(); i > 0; i--)
		{
			String name = c.in.readString();
			m.attachments.add(server.store(name, c.in.readBytes(c.in.readInt())));
		}
		for (String r : receivers.split(","))
			if (!r.isBlank() && seed.find("user", "id", r.trim()) != null && !m.receivers.contains(Integer.valueOf(r.trim())))
				m.receivers.add(Integer.valueOf(r.trim()));
		if (m.receivers.isEmpty() || m.title.isEmpty())
			return null;
		m.id = nextId++;
		m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		mails.add(m);
		return m;
	}

	/** The user's inbox, newest first. */
	private List<Mail> inbox(int me)
	{
		return newestFirst(mails.stream().filter(m -> m.receivers.contains(me) && !m.deleted.contains(me)).toList());
	}

	/** The user's outbox, newest first. */
	private List<Mail> outbox(int me)
	{
		return newestFirst(mails.stream().filter(m -> m.senderId == me && !m.senderDeleted).toList());
	}

	private static List<Mail> newestFirst(List<Mail> list)
	{
		List<Mail> r = new ArrayList<>(list);
		Collections.reverse(r);
		return r;
	}

	/** The receiver's own state, or for the sender how many receivers have read it. */
	private static String state(Mail m, int me)
	{
		if (m.receivers.contains(me))
			return m.read.contains(me) ? "已阅读" : "未阅读";
		long read = m.receivers.stream().filter(m.read::contains).count();
		return read == 0 ? "未阅读" : read == m.receivers.size() ? "已阅读" : "部分阅读";
	}

	private String name(int id)
	{
		Seed.Row u = seed.find("user", "id", id);
		return u == null ? "" : u.str("name");
	}

	private String names(List<Integer> ids)
	{
		return ids.stream().map(this::name).collect(Collectors.joining(","));
	}
}
