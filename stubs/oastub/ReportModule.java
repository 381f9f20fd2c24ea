package oastub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in OA server: work reports (commands 1121-1126). A report goes to the users it names; each
 * receiver reads it (1124) and may reply (1125) with attachments; 1126 lists the replies. A daily
 * report for a past day is late; a period in the future is refused as not yet due, one older than a
 * week as out of the allowed period.
 */
public class ReportModule implements OaServer.Module
{
	static class Report
	{
		long id;
		int senderId;
		int type;
		String period;
		String title;
		String content;
		List<Integer> receivers = new ArrayList<>();
		List<String[]> attachments = new ArrayList<>();
		Set<Integer> readBy = new HashSet<>();
		/** Each reply: replier id, time, content, ':'-joined attachment names and stored paths. */
		List<String[]> replies = new ArrayList<>();
		boolean late;
	}

	private final List<Report> reports = new ArrayList<>();

	@Override
	public void register(OaServer server)
	{
		Seed seed = server.seed;
		server.on(1121, c -> {
			Report r = new Report();
			r.senderId = c.user.num("id");
			r.type = c.in.readInt();
			r.period = c.in.readString();
			r.title = c.in.readString();
			for (String id : c.in.readString().split(","))
				if (!id.isBlank())
					r.receivers.add(Integer.parseInt(id.trim()));
			r.content = c.in.readString();
			int n = c.in.readInt();
			for (int i = 0; i < n; i++)
			{
				String name = c.in.readString();
				r.attachments.add(new String[] { name, server.store(name, c.in.readBytes(c.in.readInt())) });
			}
			int result = check(r);
			if (result == 0 || result == -2)
			{
				r.late = result == -2;
				r.id = reports.size() + 1;
				reports.add(r);
			}
			c.out.writeInt(result);
			return 1;
		});
		server.on(1122, c -> list(c, seed, r -> r.senderId == c.user.num("id"), true));
		server.on(1123, c -> list(c, seed, r -> r.receivers.contains(c.user.num("id")), false));
		server.on(1124, c -> {
			Report r = find(c.in.readLong());
			if (r == null)
				return 201;
			int me = c.user.num("id");
			if (r.receivers.contains(me))
				r.readBy.add(me);
			String sender = name(seed, r.senderId);
			c.out.writeString(sender + "_" + r.period).writeString(sender)
					.writeString(r.receivers.stream().map(id -> name(seed, id)).collect(Collectors.joining(",")))
					.writeString(r.period).writeString(r.content).writeInt(r.type)
					.writeString(r.attachments.stream().map(a -> a[0]).collect(Collectors.joining(":")))
					.writeString(r.attachments.stream().map(a -> a[1]).collect(Collectors.joining(":")));
			return 1;
		});
		server.on(1125, c -> {
			Report r = find(c.in.readLong());
			boolean ok = r != null && (r.receivers.contains(c.user.num("id")) || r.senderId == c.user.num("id"));
			String time = c.in.readString(), content = c.in.readString();
			c.in.readBoolean();
			List<String> names = new ArrayList<>(), paths = new ArrayList<>();
			for (int i = 0, n = c.in.readInt(); i < n; i++)
			{
				names.add(c.in.readString());
				paths.add(server.store(names.get(i), c.in.readBytes(c.in.readInt())));
			}
			if (ok)
				r.replies.add(new String[] { c.user.str("id"), time, content, String.join(":", names), String.join(":", paths) });
			c.out.writeBoolean(ok);
			return 1;
		});
		server.on(1126, c -> {
			Report r = find(c.in.readLong());
			List<String[]> replies = r == null ? List.of() : r.replies;
			c.out.writeInt(replies.size());
			for (int i = 0; i < replies.size(); i++)
			{
				String[] p = replies.get(i);
				c.out.writeLong(i + 1).writeInt(Integer.parseInt(p[0])).writeString(name(seed, Integer.parseInt(p[0])))
						.writeString(p[1]).writeString(p[2]).writeString(p[3]).writeString(p[4]);
			}
			return 1;
		});
	}

	/** 0 ok, -2 ok but late, 1 out of the allowed period, 2 not yet due, 3 the sender is a receiver. */
	private static int check(Report r)
	{
		if (r.receivers.contains(r.senderId))
			return 3;
		LocalDate today = LocalDate.now();
		LocalDate start = r.type == 2 ? LocalDate.parse(r.period + "-01") : LocalDate.parse(r.period.split("/")[0]);
		if (start.isAfter(today))
			return 2;
		if (start.isBefore(today.minusDays(r.type == 0 ? 7 : r.type == 1 ? 35 : 93)))
			return 1;
		return r.type == 0 && start.isBefore(today) ? -2 : 0;
	}

	private int list(OaServer.Call c, Seed seed, java.util.function.Predicate<Report> mine, boolean sent)
	{
		int type = c.in.readInt();
		int pageSize = c.in.readInt();
		int pageNum = c.in.readInt();
		List<Report> all = new ArrayList<>();
		for (int i = reports.size() - 1; i >= 0; i--)
			if (mine.test(reports.get(i)) && reports.get(i).type == type)
				all.add(reports.get(i));
		List<Report> page = UserModule.page(all, pageSize, pageNum);
		c.out.writeInt(all.size()).writeInt(page.size());
		for (Report r : page)
		{
			boolean read = sent ? !r.readBy.isEmpty() : r.readBy.contains(c.user.num("id"));
			c.out.writeLong(r.id).writeString(r.title);
			if (!sent)
				c.out.writeInt(r.senderId).writeString(name(seed, r.senderId));
			c.out.writeString(read ? "已阅读" : "未阅读").writeString(r.period).writeBoolean(!r.attachments.isEmpty());
			if (sent)
				c.out.writeBoolean(!r.replies.isEmpty());
			c.out.writeBoolean(r.late);
		}
		return 1;
	}

	private Report find(long id)
	{
		return id >= 1 && id <= reports.size() ? reports.get((int) id - 1) : null;
	}

	static String name(Seed seed, int userId)
	{
		Seed.Row u = seed.find("user", "id", userId);
		return u == null ? "" : u.str("name");
	}
}
