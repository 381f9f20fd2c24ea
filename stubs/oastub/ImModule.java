package oastub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in OA server: instant chat (commands 1118-1120). Online users are the users with a live
 * session; a message sent with 1119 waits in the receiver's queue until his next poll (1120) takes it.
 */
public class ImModule implements OaServer.Module
{
	/** The module of the last reset, so a test can see what the server holds. */
	public static volatile ImModule current;

	/** Receiver's user id to his waiting messages: {senderId, senderName, content, time}. */
	public final Map<Integer, List<Object[]>> queues = new HashMap<>();

	@Override
	public void register(OaServer server)
	{
		current = this;
		Seed seed = server.seed;
		server.on(1118, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			TreeMap<Integer, Seed.Row> online = new TreeMap<>();
			for (Seed.Row u : server.sessions.values())
				if (u.num("id") != c.user.num("id"))
					online.put(u.num("id"), u);
			List<Seed.Row> page = online.values().stream().skip((long) Math.max(pageNum - 1, 0) * pageSize)
					.limit(pageSize).toList();
			c.out.writeInt(online.size()).writeInt(page.size());
			for (Seed.Row u : page)
				c.out.writeInt(u.num("id")).writeString(u.str("name")).writeString(u.str("jobName"))
						.writeString(SystemModule.department(seed, u).str("name"));
			return 1;
		});
		server.on(1119, c -> {
			int receiverId = c.in.readInt();
			String content = c.in.readString();
			String time = c.in.readString();
			boolean ok = seed.find("user", "id", receiverId) != null;
			if (ok)
				queues.computeIfAbsent(receiverId, k -> new ArrayList<>())
						.add(new Object[] { c.user.num("id"), c.user.str("name"), content, time });
			c.out.writeBoolean(ok);
			return 1;
		});
		server.on(1120, c -> {
			List<Object[]> waiting = queues.remove(c.user.num("id"));
			if (waiting == null)
				waiting = List.of();
			c.out.writeInt(waiting.size());
			for (Object[] m : waiting)
				c.out.writeInt((Integer) m[0]).writeString((String) m[1]).writeString((String) m[2])
						.writeString((String) m[3]);
			return 1;
		});
	}
}
