package oastub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in OA server: schedules (日程安排) kept per user (1113 list by start date, 1114 detail,
 * 1115 add or, with an id, update, 1117 delete), schedule types (1116) and salary slips (1108) from
 * the seed data. Strings are stored and echoed as sent: the client finds its alarm rows by theme,
 * place and times.
 */
public class ScheduleModule implements OaServer.Module
{
	public static class Schedule
	{
		public long id;
		public int userId;
		public String theme, place, note, startTime, endTime;
		public int typeId;
		public boolean privacy, remind;
		public int remindTime;
	}

	/** The module of the last reset, for tests to look at what it holds. */
	public static ScheduleModule current;

	/** All stored schedules; seed rows first. */
	public final List<Schedule> schedules = new ArrayList<>();
	private long nextId = 1;

	@Override
	public void register(OaServer server)
	{
		current = this;
		Seed seed = server.seed;
		for (Seed.Row r : seed.rows("schedule"))
		{
			Schedule s = new Schedule();
			s.id = r.lng("id");
			s.userId = r.num("userId");
			s.theme = r.str("theme");
			s.place = r.str("place");
			s.note = r.str("note");
			s.startTime = r.str("startTime");
			s.endTime = r.str("endTime");
			s.typeId = r.num("typeId");
			s.privacy = true;
			schedules.add(s);
			nextId = Math.max(nextId, s.id + 1);
		}
		server.on(1113, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			String from = c.in.readString();
			String to = c.in.readString();
			List<Schedule> all = schedules.stream().filter(s -> s.userId == c.user.num("id"))
					.filter(s -> s.startTime.substring(0, 10).compareTo(from) >= 0
							&& s.startTime.substring(0, 10).compareTo(to) <= 0)
					.sorted(Comparator.comparing((Schedule s) -> s.startTime)).toList();
			List<Schedule> page = all.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(all.size()).writeInt(page.size());
			for (Schedule s : page)
				c.out.writeLong(s.id).writeString(s.theme).writeString(s.startTime).writeString(s.endTime);
			return 1;
		});
		server.on(1114, c -> {
			Schedule s = own(c, c.in.readLong());
			if (s == null)
				return 102;
			Seed.Row type = seed.find("scheduleType", "id", s.typeId);
			c.out.writeString(s.theme).writeString(s.place).writeString(s.startTime).writeString(s.endTime)
					.writeInt(s.typeId).writeString(type == null ? "" : type.str("name")).writeString(s.note)
					.writeBoolean(s.privacy).writeBoolean(s.remind).writeInt(s.remindTime);
			return 1;
		});
		server.on(1115, c -> {
			long id = c.in.readLong();
			Schedule s = id == 0 ? new Schedule() : own(c, id);
			if (s == null)
			{
				c.out.writeBoolean(false);
				return 1;
			}
			s.theme = c.in.readString();
			s.place = c.in.readString();
			s.note = c.in.readString();
			s.startTime = c.in.readString();
			s.endTime = c.in.readString();
			s.typeId = c.in.readInt();
			s.privacy = c.in.readBoolean();
			s.remind = c.in.readBoolean();
			s.remindTime = c.in.readInt();
			if (id == 0)
			{
				s.id = nextId++;
				s.userId = c.user.num("id");
				schedules.add(s);
			}
			c.out.writeBoolean(true);
			return 1;
		});
		server.on(1116, c -> {
			List<Seed.Row> types = seed.rows("scheduleType");
			c.out.writeInt(types.size());
			for (Seed.Row t : types)
				c.out.writeInt(t.num("id")).writeString(t.str("name"));
			return 1;
		});
		server.on(1117, c -> {
			Schedule s = own(c, c.in.readLong());
			c.out.writeBoolean(s != null && schedules.remove(s));
			return 1;
		});
		server.on(1108, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			List<Seed.Row> all = seed.rows("salary").stream().filter(r -> r.num("userId") == c.user.num("id"))
					.sorted(Comparator.comparing((Seed.Row r) -> r.str("putOutTime")).reversed()).toList();
			List<Seed.Row> page = all.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(all.size()).writeInt(page.size());
			for (Seed.Row r : page)
				c.out.writeLong(r.lng("userId")).writeString(r.str("content").replace("\\n", "\n"))
						.writeString(r.str("putOutTime"));
			return 1;
		});
	}

	/** The user's own schedule with that id, or null. */
	private Schedule own(OaServer.Call c, long id)
	{
		for (Schedule s : schedules)
			if (s.id == id && s.userId == c.user.num("id"))
				return s;
		return null;
	}
}
