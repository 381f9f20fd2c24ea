package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in OA server: notices (公告) of the user's system with a per-user read state (1100 list,
 * 1101 detail, which marks the notice read), and the panel's notice count and latest notices (1009).
 */
public class NoticeModule implements OaServer.Module
{
	/** Ids of the notices each user (by id) has opened. */
	private final Map<Integer, Set<Long>> read = new HashMap<>();

	@Override
	public void register(OaServer server)
	{
		Seed seed = server.seed;
		for (Seed.Row n : seed.rows("notice"))
			for (String path : paths(n))
				server.files.put(path, ("附件 " + path + " of notice " + n.str("id")).getBytes(StandardCharsets.UTF_8));
		server.on(1100, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			List<Seed.Row> all = visible(seed, c.user);
			List<Seed.Row> page = all.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(all.size()).writeInt(page.size());
			for (Seed.Row n : page)
				c.out.writeLong(n.lng("id")).writeString(n.str("title")).writeString(n.str("time"))
						.writeBoolean(isRead(c.user, n));
			return 1;
		});
		server.on(1101, c -> {
			long id = c.in.readLong();
			Seed.Row n = visible(seed, c.user).stream().filter(r -> r.lng("id") == id).findFirst().orElse(null);
			if (n == null)
				return 999;
			read.computeIfAbsent(c.user.num("id"), k -> new HashSet<>()).add(id);
			c.out.writeString(n.str("title")).writeString(n.str("time")).writeString(n.str("author"))
					.writeString(n.str("attachment")).writeString(n.str("content").replace("\\n", "\r\n"))
					.writeInt(n.num("format")).writeString("通知").writeString("一般");
			return 1;
		});
		server.pending.put("notice", user -> (int) visible(seed, user).stream().filter(n -> !isRead(user, n)).count());
		server.latestNotices = user -> {
			List<Object[]> latest = new ArrayList<>();
			for (Seed.Row n : visible(seed, user))
				latest.add(new Object[] { n.lng("id"), n.str("title"), n.str("time") });
			return latest;
		};
	}

	private boolean isRead(Seed.Row user, Seed.Row notice)
	{
		return read.getOrDefault(user.num("id"), Set.of()).contains(notice.lng("id"));
	}

	/** The notices of the user's system, newest first. */
	private static List<Seed.Row> visible(Seed seed, Seed.Row user)
	{
		long system = SystemModule.systemOf(seed, user);
		return seed.rows("notice").stream().filter(n -> n.lng("systemId") == system)
				.sorted(Comparator.comparing((Seed.Row n) -> n.str("time")).reversed()).toList();
	}

	/** The attachment files of a notice: its attachment paths, or its content for format 2. */
	static List<String> paths(Seed.Row n)
	{
		String s = n.num("format") == 2 ? n.str("content") : n.str("attachment");
		return s.isEmpty() ? List.of() : List.of(s.split(":"));
	}
}
