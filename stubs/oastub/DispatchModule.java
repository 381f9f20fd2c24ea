/*
 * Keeps sent dispatches and their open tasks in two in-memory lists, and one counter gives ids to
 * both, so no dispatch and node share an id. register binds each command to a handler that reads
 * its arguments from c.in in a fixed order, writes rows to c.out and returns a status, 1 on
 * success. Handling, countersigning or signing for a node closes it and opens the next nodes, and
 * the pending dispatch count reads that same node list.
 */
package oastub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in OA server: dispatches (公文). Types and send departments come from the seed; a sent
 * dispatch (21310) is kept in memory with its attachments (stored and served under the file root),
 * its process rows and its work items (nodes). A node is one user's open task on a dispatch: type 1
 * normal handling, 2 countersign, 3 sign-for. Commands 1200, 1202-1207, 21310-21316 and the
 * panel's dispatch count (1009).
 */
public class DispatchModule implements OaServer.Module
{
	static final String[] PRIORITIES = { "一般", "紧急", "特急" };
	static final String[] ACTIONS = { "审批", "会签", "传阅", "退回", "结束", "作废" };
	static final String[] VIEWS = { "同意", "已阅", "请传阅" };

	static class Dispatch
	{
		long id, typeId;
		int mode, priority;
		Seed.Row applicant;
		String sendDepartment, fileNum, title, receiveDep, content, applyTime, endTime = "", state = "办理中";
		final List<String[]> attachments = new ArrayList<>(); // name, path
		final List<String[]> process = new ArrayList<>(); // transactor, time, content
	}

	static class Node
	{
		long id;
		Dispatch dispatch;
		int owner, from, type;
		String senderOpinion = "";
		boolean open = true;
	}

	private final List<Dispatch> dispatches = new ArrayList<>();
	private final List<Node> nodes = new ArrayList<>();
	private long nextId = 1;
	private OaServer server;
	private Seed seed;

	@Override
	public void register(OaServer server)
	{
		this.server = server;
		this.seed = server.seed;
		server.pending.put("dispatch", user -> (int) nodes.stream().filter(n -> n.open && n.owner == user.num("id")).count());
		server.on(1200, c -> {
			c.in.readInt();
			List<Seed.Row> types = seed.rows("dispatchType");
			c.out.writeInt(types.size()).writeInt(types.size());
			for (Seed.Row t : types)
				c.out.writeLong(t.lng("id")).writeInt(t.num("mode")).writeString(t.str("name"));
			return 1;
		});
		server.on(21315, c -> {
			c.in.readInt();
			c.in.readInt();
			List<Seed.Row> deps = seed.rows("sendDepartment");
			c.out.writeInt(deps.size());
			for (Seed.Row d : deps)
				c.out.writeLong(d.lng("num")).writeString(d.str("name"));
			return 1;
		});
		server.on(21310, c -> {
			Dispatch d = new Dispatch();
			d.typeId = c.in.readLong();
			d.priority = c.in.readInt();
			d.mode = c.in.readInt();
			c.in.readInt(); // departmentId
			c.in.readInt(); // jobId
			d.sendDepartment = c.in.readString();
			d.fileNum = c.in.readString();
			d.title = c.in.readString();
			d.receiveDep = c.in.readString();
			d.content = c.in.readString();
			List<Integer> ids = ids(c.in.readString());
			if (seed.rows("denied").stream().anyMatch(r -> r.str("userId").equals(c.user.str("id")) && r.str("code").equals("213001")))
				return 10;
			if (ids.isEmpty())
				return 501;
			if (!d.fileNum.isEmpty() && dispatches.stream().anyMatch(o -> o.fileNum.equals(d.fileNum)))
				return 701;
			readAttachments(c, d);
			d.id = nextId++;
			d.applicant = c.user;
			d.applyTime = now();
			dispatches.add(0, d);
			d.process.add(new String[] { c.user.str("name"), d.applyTime, "发文" });
			for (int id : ids)
				open(d, id, c.user.num("id"), 1, "");
			return 1;
		});
		server.on(1202, c -> {
			int size = c.in.readInt(), page = c.in.readInt();
			List<Node> mine = nodes.stream().filter(n -> n.open && n.owner == c.user.num("id"))
					.sorted((a, b) -> Long.compare(b.id, a.id)).toList();
			List<Node> rows = page(mine, size, page);
			c.out.writeInt(mine.size()).writeInt(rows.size());
			for (Node n : rows)
				c.out.writeLong(n.dispatch.id).writeLong(n.id).writeInt(n.dispatch.mode).writeInt(n.type)
						.writeInt(n.dispatch.priority).writeString(n.dispatch.title).writeString(n.dispatch.applyTime);
			return 1;
		});
		server.on(1203, c -> {
			Dispatch d = find(c.in.readLong());
			if (d == null)
				return 103;
			String deps = ids(d.receiveDep).stream().map(id -> seed.find("department", "id", id))
					.filter(r -> r != null).map(r -> r.str("name")).collect(Collectors.joining(","));
			c.out.writeString(d.content).writeString(d.sendDepartment).writeString(d.fileNum).writeString(deps);
			return 1;
		});
		server.on(1204, c -> {
			Dispatch d = find(c.in.readLong());
			long nodeId = c.in.readLong();
			c.in.readInt(); // mode
			int action = c.in.readInt();
			String opinion = c.in.readString();
			int view = c.in.readInt();
			List<Integer> ids = ids(c.in.readString());
			c.in.readBoolean(); // SMS hint
			Node node = nodes.stream().filter(n -> n.id == nodeId && n.open && n.owner == c.user.num("id")
					&& n.dispatch == d).findFirst().orElse(null);
			if (node == null || action < 0 || action >= ACTIONS.length)
				return 103;
			if (action <= 2 && ids.isEmpty())
				return 501;
			node.open = false;
			d.process.add(new String[] { c.user.str("name"), now(),
					ACTIONS[action] + " " + (view >= 0 && view < VIEWS.length ? VIEWS[view] + " " : "") + opinion });
			readAttachments(c, d);
			int me = c.user.num("id");
			if (action == 0)
				open(d, ids.get(0), me, 1, "");
			else if (action == 1)
				ids.forEach(id -> open(d, id, me, 2, ""));
			else if (action == 2)
				ids.forEach(id -> open(d, id, me, 3, opinion));
			else if (action == 3)
				open(d, node.from, me, 1, "");
			else
			{
				d.state = action == 4 ? "已结束" : "已作废";
				d.endTime = now();
				if (action == 5)
					nodes.stream().filter(n -> n.dispatch == d).forEach(n -> n.open = false);
			}
			c.out.writeBoolean(true);
			return 1;
		});
		server.on(1205, c -> {
			Dispatch d = find(c.in.readLong());
			List<String[]> rows = d == null ? List.of() : d.attachments;
			c.out.writeInt(rows.size()).writeInt(rows.size());
			for (int i = 0; i < rows.size(); i++)
				c.out.writeString(rows.get(i)[0]).writeString(rows.get(i)[1]).writeInt(i + 1);
			return 1;
		});
		server.on(1206, c -> {
			Dispatch d = find(c.in.readLong());
			List<String[]> rows = d == null ? List.of() : d.process;
			c.out.writeInt(rows.size()).writeInt(rows.size());
			for (int i = 0; i < rows.size(); i++)
				c.out.writeLong(i + 1).writeString(rows.get(i)[0]).writeString(rows.get(i)[1]).writeString(rows.get(i)[2]);
			return 1;
		});
		server.on(1207, c -> {
			int size = c.in.readInt(), page = c.in.readInt();
			int me = c.user.num("id");
			List<Dispatch> mine = dispatches.stream().filter(d -> d.applicant.num("id") == me
					|| nodes.stream().anyMatch(n -> n.dispatch == d && n.owner == me)).toList();
			List<Dispatch> rows = page(mine, size, page);
			c.out.writeInt(mine.size()).writeInt(rows.size());
			for (Dispatch d : rows)
			{
				String handlers = nodes.stream().filter(n -> n.dispatch == d && n.open).map(n -> name(n.owner))
						.collect(Collectors.joining(","));
				if (handlers.isEmpty())
					handlers = d.process.get(d.process.size() - 1)[0];
				boolean recall = d.applicant.num("id") == me && nodes.stream().noneMatch(n -> n.dispatch == d && !n.open);
				c.out.writeLong(d.id).writeInt(d.mode).writeString(d.title).writeString(d.applyTime).writeString(handlers)
						.writeString(d.state).writeString(PRIORITIES[d.priority]).writeBoolean(recall);
			}
			return 1;
		});
		server.on(21311, c -> {
			Dispatch d = find(c.in.readLong());
			String auditing = c.in.readString();
			String opinion = c.in.readString();
			Node node = nodes.stream().filter(n -> n.dispatch == d && n.open && n.type == 3 && n.owner == c.user.num("id"))
					.findFirst().orElse(null);
			if (node == null)
				return 103;
			node.open = false;
			d.process.add(new String[] { c.user.str("name"), now(), "签收 " + auditing + " " + opinion });
			readAttachments(c, d);
			return 1;
		});
		server.on(21312, c -> {
			long nodeId = c.in.readLong();
			String opinion = c.in.readString();
			c.in.readBoolean(); // SMS hint
			Node node = nodes.stream().filter(n -> n.id == nodeId && n.open && n.type == 2 && n.owner == c.user.num("id"))
					.findFirst().orElse(null);
			if (node == null)
				return 103;
			node.open = false;
			node.dispatch.process.add(new String[] { c.user.str("name"), now(), "会签 " + opinion });
			readAttachments(c, node.dispatch);
			// the last countersign hands the dispatch back to the one who asked for it
			if (nodes.stream().noneMatch(n -> n.dispatch == node.dispatch && n.open && n.type == 2 && n.from == node.from))
				open(node.dispatch, node.from, c.user.num("id"), 1, "");
			return 1;
		});
		server.on(21313, c -> {
			Dispatch d = find(c.in.readLong());
			int me = c.user.num("id");
			c.out.writeBoolean(d != null && (d.applicant.num("id") == me
					|| nodes.stream().anyMatch(n -> n.dispatch == d && n.owner == me)));
			return 1;
		});
		server.on(21314, c -> {
			Dispatch d = find(c.in.readLong());
			List<Integer> ids = ids(c.in.readString());
			String opinion = c.in.readString();
			if (ids.isEmpty())
				return 100;
			if (d == null)
				return 103;
			ids.forEach(id -> open(d, id, c.user.num("id"), 3, opinion));
			d.process.add(new String[] { c.user.str("name"), now(), "转发 " + opinion });
			return 1;
		});
		server.on(21316, c -> {
			Dispatch d = find(c.in.readLong());
			int owner = c.in.readInt();
			c.out.writeString(nodes.stream().filter(n -> n.dispatch == d && n.open && n.owner == owner && n.type == 3)
					.map(n -> n.senderOpinion).findFirst().orElse(""));
			return 1;
		});
	}

	private void open(Dispatch d, int owner, int from, int type, String senderOpinion)
	{
		Node n = new Node();
		n.id = nextId++;
		n.dispatch = d;
		n.owner = owner;
		n.from = from;
		n.type = type;
		n.senderOpinion = senderOpinion;
		nodes.add(n);
	}

	private void readAttachments(OaServer.Call c, Dispatch d)
	{
		int count = c.in.readInt();
		for (int i = 0; i < count; i++)
		{
			String name = c.in.readString();
			byte[] body = c.in.readBytes(c.in.readInt());
			d.attachments.add(new String[] { name, server.store(name, body) });
		}
	}

	private Dispatch find(long id)
	{
		return dispatches.stream().filter(d -> d.id == id).findFirst().orElse(null);
	}

	private String name(int userId)
	{
		Seed.Row u = seed.find("user", "id", userId);
		return u == null ? "" : u.str("name");
	}

	static List<Integer> ids(String list)
	{
		return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Integer::valueOf).toList();
	}

	static <T> List<T> page(List<T> all, int size, int page)
	{
		return all.stream().skip((long) Math.max(page - 1, 0) * size).limit(size).toList();
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
