package oastub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in OA server: SMS (短信), commands 1102 (list: type 1 the caller's sent messages, type 2
 * those sent to the caller's phone), 1103 (one message; the caller's copy becomes 已处理) and 1104
 * (send to comma-separated phones, now or at "yyyy-MM-dd HH:mm"). A timed message waits (等待发送)
 * and reaches its receivers at its time. The panel's "message" count is the caller's 未处理.
 */
public class MessageModule implements OaServer.Module
{
	static class Sms
	{
		String id;
		Seed.Row sender; // null for a phone outside the system
		String senderPhone;
		List<String> phones;
		String content;
		String sendTime;
		final Set<String> handledBy = new HashSet<>(); // receivers' phones that opened it
	}

	private final List<Sms> all = new ArrayList<>();
	private int nextId;
	private Seed seed;

	@Override
	public void register(OaServer server)
	{
		seed = server.seed;
		for (Seed.Row r : seed.rows("sms"))
		{
			Seed.Row sender = r.num("senderId") > 0 ? seed.find("user", "id", r.str("senderId")) : null;
			add(r.str("id"), sender, sender != null ? sender.str("phone") : r.str("senderPhone"), r.str("recvPhone"),
					r.str("content"), r.str("sendTime"));
			nextId = Math.max(nextId, r.num("id"));
		}
		server.on(1102, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			int type = c.in.readInt();
			List<Sms> list = type == 1 ? sent(c.user) : received(c.user);
			List<Sms> page = list.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(pageSize).toList();
			c.out.writeInt(list.size()).writeInt(page.size());
			for (Sms m : page)
				write(c, m, type == 1);
			return 1;
		});
		server.on(1103, c -> {
			String id = c.in.readString();
			Sms m = all.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
			if (m == null)
				return 0;
			boolean mine = isSender(m, c.user);
			if (received(c.user).contains(m))
			{
				m.handledBy.add(c.user.str("phone"));
				mine = false;
			}
			write(c, m, mine);
			return 1;
		});
		server.on(1104, c -> {
			String content = c.in.readString();
			String time = c.in.readString();
			String phones = c.in.readString();
			boolean ok = !content.isBlank() && !phones.isBlank();
			if (ok)
				add(String.valueOf(++nextId), c.user, c.user.str("phone"), phones, content,
						time.isBlank() ? now() : time);
			c.out.writeBoolean(ok);
			return 1;
		});
		server.pending.put("message", user -> (int) received(user).stream()
				.filter(m -> !m.handledBy.contains(user.str("phone"))).count());
	}

	private void add(String id, Seed.Row sender, String senderPhone, String phones, String content, String time)
	{
		Sms m = new Sms();
		m.id = id;
		m.sender = sender;
		m.senderPhone = senderPhone;
		m.phones = Arrays.stream(phones.split(",")).map(String::trim).filter(p -> !p.isEmpty()).toList();
		m.content = content;
		m.sendTime = time;
		all.add(0, m);
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean due(Sms m)
	{
		return m.sendTime.compareTo(now()) <= 0;
	}

	private static boolean isSender(Sms m, Seed.Row user)
	{
		return m.sender != null && m.sender.str("id").equals(user.str("id"));
	}

	private List<Sms> sent(Seed.Row user)
	{
		return all.stream().filter(m -> isSender(m, user)).toList();
	}

	private List<Sms> received(Seed.Row user)
	{
		return all.stream().filter(m -> due(m) && m.phones.contains(user.str("phone"))).toList();
	}

	/** Message fields as MessageCommand reads them; state per side (sent: 发送成功/等待发送, received: 未处理/已处理). */
	private void write(OaServer.Call c, Sms m, boolean sentSide)
	{
		String state = sentSide ? (due(m) ? "发送成功" : "等待发送")
				: m.handledBy.contains(c.user.str("phone")) ? "已处理" : "未处理";
		String names = m.phones.stream().map(p -> {
			Seed.Row u = seed.find("user", "phone", p);
			return u != null ? u.str("name") : p;
		}).collect(Collectors.joining(","));
		c.out.writeString(m.id).writeInt(m.sender != null ? m.sender.num("id") : 0)
				.writeString(m.sender != null ? m.sender.str("name") : "").writeString(m.senderPhone)
				.writeString(m.content).writeString(m.sendTime).writeString(state)
				.writeString(String.join(",", m.phones)).writeString(names);
	}
}
