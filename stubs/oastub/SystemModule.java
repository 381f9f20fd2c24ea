package oastub;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in OA server: login, session, areas and systems, file root, version, current user and the
 * panel's pending counts (commands 1001-1006, 1009, 1011, 1012).
 */
public class SystemModule implements OaServer.Module
{
	/** Version offered by 1004; a test may raise it to offer an update. */
	public static int versionCode = 1;

	@Override
	public void register(OaServer server)
	{
		Seed seed = server.seed;
		server.files.put("apk/OA.apk", "stand-in apk".getBytes());
		server.open(1001, c -> {
			long sysId = c.in.readLong();
			String login = c.in.readString();
			String password = c.in.readString();
			Seed.Row user = seed.find("user", "login", login);
			boolean ok = user != null && user.str("password").equals(password)
					&& systemOf(seed, user) == sysId;
			String code = ok ? UUID.randomUUID().toString().replace("-", "").substring(0, 24) : "";
			if (ok)
				server.sessions.put(code, user);
			c.out.writeBoolean(ok).writeString(code);
			return 1;
		});
		server.on(1002, c -> 1);
		server.on(1003, c -> {
			server.sessions.remove(c.session);
			return 1;
		});
		server.on(1004, c -> {
			c.out.writeInt(versionCode).writeString(server.httpBase(c.host) + "/files/apk/OA.apk");
			return 1;
		});
		server.on(1005, c -> {
			c.out.writeString(server.httpBase(c.host) + "/files");
			return 1;
		});
		server.on(1006, c -> {
			Seed.Row dep = department(seed, c.user);
			Seed.Row unit = seed.find("unit", "id", dep.str("unitId"));
			c.out.writeInt(c.user.num("id")).writeString(c.user.str("name")).writeInt(dep.num("id"))
					.writeString(dep.str("name")).writeInt(unit.num("id")).writeString(unit.str("name"))
					.writeString(c.user.str("phone"));
			return 1;
		});
		server.on(1009, c -> {
			for (String kind : new String[] { "notice", "mail", "message", "dispatch", "infoBack" })
				c.out.writeInt(server.pending.containsKey(kind) ? server.pending.get(kind).applyAsInt(c.user) : 0);
			List<Object[]> notices = server.latestNotices.apply(c.user);
			for (int i = 0; i < 3; i++)
			{
				Object[] n = i < notices.size() ? notices.get(i) : new Object[] { 0L, "", "" };
				c.out.writeLong((Long) n[0]).writeString((String) n[1]).writeString((String) n[2]);
			}
			return 1;
		});
		server.open(1011, c -> {
			long parent = c.in.readLong();
			List<Seed.Row> areas = seed.rows("area").stream().filter(a -> a.lng("parentId") == parent).toList();
			c.out.writeLong(parent).writeInt(areas.size());
			for (Seed.Row a : areas)
				c.out.writeLong(a.lng("id")).writeString(a.str("name"));
			return 1;
		});
		server.open(1012, c -> {
			long area = c.in.readLong();
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			List<Seed.Row> systems = seed.rows("system").stream().filter(s -> s.lng("areaId") == area).toList();
			List<Seed.Row> page = systems.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(systems.size()).writeInt(page.size());
			for (Seed.Row s : page)
				c.out.writeLong(s.lng("id")).writeString(s.str("name")).writeString(s.str("site"))
						.writeString(s.str("modules"));
			return 1;
		});
	}

	static Seed.Row department(Seed seed, Seed.Row user)
	{
		return seed.find("department", "id", user.str("departmentId"));
	}

	static long systemOf(Seed seed, Seed.Row user)
	{
		return seed.find("unit", "id", department(seed, user).str("unitId")).lng("systemId");
	}
}
