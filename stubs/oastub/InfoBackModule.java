package oastub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in OA server: the messages box (commands 1110-1112, 2154-2156). A message goes to the
 * users it names and to every user of the departments it names; each receiver reads it and
 * replies. An open reply is seen by all; a closed one by the message's sender and the replier.
 */
public class InfoBackModule implements OaServer.Module
{
	static class InfoBack
	{
		long id;
		int senderId;
		String topic;
		String content;
		String time;
		Set<Integer> people = new LinkedHashSet<>();
		Set<Integer> byDepartment = new LinkedHashSet<>();
		Set<Integer> readBy = new HashSet<>();
		List<Object[]> replies = new ArrayList<>();
	}

	private final List<InfoBack> messages = new ArrayList<>();

	@Override
	public void register(OaServer server)
	{
		Seed seed = server.seed;
		server.pending.put("infoBack", u -> (int) messages.stream()
				.filter(m -> receives(m, u.num("id")) && !m.readBy.contains(u.num("id"))).count());
		server.on(1112, c -> {
			InfoBack m = new InfoBack();
			m.senderId = c.user.num("id");
			for (String id : c.in.readString().split(","))
				if (!id.isBlank() && !id.trim().equals("-1"))
					m.people.add(Integer.parseInt(id.trim()));
			for (String dep : c.in.readString().split(","))
				if (!dep.isBlank())
					for (Seed.Row u : seed.rows("user"))
						if (u.str("departmentId").equals(dep.trim()) && !m.people.contains(u.num("id")))
							m.byDepartment.add(u.num("id"));
			m.topic = c.in.readString();
			m.content = c.in.readString();
			boolean ok = !(m.people.isEmpty() && m.byDepartment.isEmpty()) && !m.topic.isEmpty();
			if (ok)
			{
				m.time = now();
				m.id = messages.size() + 1;
				messages.add(m);
			}
			c.out.writeBoolean(ok);
			return 1;
		});
		server.on(1110, c -> {
			int me = c.user.num("id");
			List<InfoBack> all = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--)
				if (receives(messages.get(i), me))
					all.add(messages.get(i));
			List<InfoBack> page = UserModule.page(all, c.in.readInt(), c.in.readInt());
			c.out.writeInt(all.size()).writeInt(page.size());
			for (InfoBack m : page)
				c.out.writeLong(m.id).writeInt(m.people.contains(me) ? 0 : 1)
						.writeString(ReportModule.name(seed, m.senderId)).writeString(m.topic).writeString(m.time);
			return 1;
		});
		server.on(2156, c -> {
			List<InfoBack> all = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--)
				if (messages.get(i).senderId == c.user.num("id"))
					all.add(messages.get(i));
			List<InfoBack> page = UserModule.page(all, c.in.readInt(), c.in.readInt());
			c.out.writeInt(all.size()).writeInt(page.size());
			for (InfoBack m : page)
				c.out.writeLong(m.id).writeString(m.readBy.isEmpty() ? "未查看" : "已查看").writeString(m.topic)
						.writeString(m.time);
			return 1;
		});
		server.on(1111, c -> {
			InfoBack m = find(c.in.readLong());
			int me = c.user.num("id");
			if (m == null || !(receives(m, me) || m.senderId == me))
				return 201;
			if (receives(m, me))
				m.readBy.add(me);
			c.out.writeInt(m.senderId).writeString(ReportModule.name(seed, m.senderId)).writeString(m.topic)
					.writeString(m.content).writeString(m.time);
			return 1;
		});
		server.on(2154, c -> {
			InfoBack m = find(c.in.readLong());
			int me = c.user.num("id");
			List<Object[]> seen = new ArrayList<>();
			if (m != null)
				for (Object[] r : m.replies)
					if ((Boolean) r[1] || m.senderId == me || (Integer) r[0] == me)
						seen.add(r);
			c.out.writeInt(seen.size());
			for (Object[] r : seen)
				c.out.writeInt((Integer) r[0]).writeString(ReportModule.name(seed, (Integer) r[0]))
						.writeString((String) r[2]).writeString((String) r[3]);
			return 1;
		});
		server.on(2155, c -> {
			InfoBack m = find(c.in.readLong());
			boolean open = c.in.readBoolean();
			String content = c.in.readString();
			int me = c.user.num("id");
			if (m == null || !(receives(m, me) || m.senderId == me))
				return 201;
			m.replies.add(new Object[] { me, open, content, now() });
			return 1;
		});
	}

	private static boolean receives(InfoBack m, int userId)
	{
		return m.people.contains(userId) || m.byDepartment.contains(userId);
	}

	private InfoBack find(long id)
	{
		return id >= 1 && id <= messages.size() ? messages.get((int) id - 1) : null;
	}

	private static String now()
	{
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
