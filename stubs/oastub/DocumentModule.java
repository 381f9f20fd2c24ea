package oastub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in OA server: outgoing documents (发文, commands 2191-2198, 21911-21916). Document types come
 * from the seed (docType); a type is bound to a flow when it names a start node (docNode: successors,
 * multi/other/return rules, default members) or free (unbound). A sent document gets pending entries
 * (one a handler, its id is the client's curNode) and a history of done steps; handling removes the
 * handler's entry and makes the next ones. Body and attachments are stored and served over HTTP.
 */
public class DocumentModule implements OaServer.Module
{
	static final String[] PRIORITY = { "一般", "紧急", "特急" };

	static class Doc
	{
		long id, typeId;
		int creator, priority;
		String sendDep, copyDep, mainTopic, num, name, checkPeople, contentPath, applyTime, state;
		String opinions = "";
		List<String[]> attachments = new ArrayList<>();
	}

	/** A pending entry (transactType 1-4) or, once done, a history row (type 0). */
	static class Step
	{
		long id, docId, nodeId;
		int userId, type;
		String nodeName, time = "";
	}

	OaServer server;
	Seed seed;
	long nextId = 1;
	final List<Doc> docs = new ArrayList<>();
	final List<Step> pending = new ArrayList<>();
	final List<Step> history = new ArrayList<>();

	@Override
	public void register(OaServer server)
	{
		this.server = server;
		this.seed = server.seed;
		server.on(2191, c -> {
			List<Seed.Row> types = seed.rows("docType");
			c.out.writeInt(types.size());
			for (Seed.Row t : types)
				c.out.writeLong(t.lng("id")).writeString(t.str("name"));
			return 1;
		});
		server.on(2192, this::flow);
		server.on(21912, c -> {
			Seed.Row s = seed.rows("docSetting").get(0);
			c.out.writeBoolean(s.num("allowRecall") == 1).writeBoolean(s.num("sendMessageDefault") == 1)
					.writeString(s.str("transactOpinion")).writeString(s.str("signInOpinion"));
			return 1;
		});
		server.on(21916, c -> {
			c.in.readLong();
			Seed.Row n = node(c.in.readLong());
			c.out.writeBoolean(n != null && n.num("multi") == 1).writeBoolean(n != null && n.num("other") == 1)
					.writeBoolean(n != null && n.num("return") == 1);
			List<Integer> members = n == null ? List.of() : ids(n.str("members"));
			c.out.writeInt(members.size());
			for (int id : members)
				c.out.writeInt(id).writeString(userName(id));
			return 1;
		});
		server.on(2193, this::send);
		server.on(2194, c -> {
			int size = c.in.readInt(), num = c.in.readInt();
			List<Step> mine = new ArrayList<>(pending.stream().filter(p -> p.userId == me(c)).toList());
			java.util.Collections.reverse(mine);
			List<Step> page = UserModule.page(mine, size, num);
			c.out.writeInt(mine.size()).writeInt(page.size());
			for (Step p : page)
			{
				Doc d = doc(p.docId);
				c.out.writeLong(d.id).writeLong(p.id).writeInt(p.type).writeString(d.num)
						.writeString(PRIORITY[d.priority]).writeString(d.state).writeString(d.name)
						.writeString(d.applyTime);
			}
			return 1;
		});
		server.on(2195, c -> {
			Doc d = doc(c.in.readLong());
			if (d == null)
				return 999;
			c.out.writeString(d.sendDep).writeString(d.copyDep).writeString(d.num).writeString(d.name)
					.writeString(d.mainTopic).writeString(d.checkPeople).writeString(d.opinions)
					.writeString(d.contentPath).writeInt(d.attachments.size());
			for (String[] a : d.attachments)
				c.out.writeString(a[0]).writeString(a[1]);
			return 1;
		});
		server.on(2196, this::approve);
		server.on(21911, this::transact);
		server.on(21913, c -> {
			Step p = entry(c, c.in.readLong(), 2);
			if (p == null)
				return 10;
			String phrase = c.in.readString(), text = c.in.readString();
			boolean allowSame = c.in.readBoolean();
			int state = fields(c, doc(p.docId), allowSame);
			if (state != 1)
				return state;
			done(c, p, "会签", phrase, text);
			return 1;
		});
		server.on(21914, c -> {
			long docId = c.in.readLong();
			Step p = pending.stream().filter(s -> s.docId == docId && s.userId == me(c) && s.type == 3).findFirst()
					.orElse(null);
			if (p == null)
				return 10;
			String phrase = c.in.readString(), text = c.in.readString();
			attachments(c, doc(docId));
			done(c, p, "签收", phrase, text);
			return 1;
		});
		server.on(2197, c -> {
			long docId = c.in.readLong();
			List<Step> rows = new ArrayList<>(history.stream().filter(h -> h.docId == docId).toList());
			rows.addAll(pending.stream().filter(p -> p.docId == docId).toList());
			c.out.writeInt(rows.size());
			for (Step s : rows)
				c.out.writeLong(s.id).writeString(s.nodeName).writeString(s.time).writeString(userName(s.userId));
			return 1;
		});
		server.on(21915, this::giveBack);
		server.on(2198, c -> {
			int size = c.in.readInt(), num = c.in.readInt();
			int me = me(c);
			List<Doc> seen = new ArrayList<>(docs.stream().filter(d -> d.creator == me
					|| history.stream().anyMatch(h -> h.docId == d.id && h.userId == me)
					|| pending.stream().anyMatch(p -> p.docId == d.id && p.userId == me)).toList());
			java.util.Collections.reverse(seen);
			List<Doc> page = UserModule.page(seen, size, num);
			boolean allowRecall = seed.rows("docSetting").get(0).num("allowRecall") == 1;
			c.out.writeInt(seen.size()).writeInt(page.size());
			for (Doc d : page)
			{
				List<Step> now = pending.stream().filter(p -> p.docId == d.id).toList();
				c.out.writeLong(d.id).writeLong(now.isEmpty() ? 0 : now.get(0).id).writeString(d.name)
						.writeString(PRIORITY[d.priority]).writeString(d.applyTime)
						.writeString(now.stream().map(p -> userName(p.userId)).distinct()
								.collect(Collectors.joining(",")))
						.writeString(d.state).writeBoolean(d.creator == me && allowRecall
								&& history.stream().filter(h -> h.docId == d.id).count() == 1);
			}
			return 1;
		});
	}

	/** 2192: the flow of a new draft (0, typeId) or of a pending step (docId, curNode). */
	int flow(OaServer.Call c)
	{
		long docId = c.in.readLong(), second = c.in.readLong();
		Seed.Row type;
		long nodeId;
		if (docId == 0)
		{
			type = seed.find("docType", "id", second);
			if (type == null)
				return 999;
			nodeId = type.lng("flowStart");
		} else
		{
			Doc d = doc(docId);
			if (d == null)
				return 999;
			type = seed.find("docType", "id", d.typeId);
			Step p = pending.stream().filter(s -> s.id == second).findFirst().orElse(null);
			nodeId = p == null ? 0 : p.nodeId;
		}
		boolean bound = type.lng("flowStart") != 0;
		// the flow line: nodes along the first successors, the current one between <curNode> marks
		List<String> before = new ArrayList<>(), after = new ArrayList<>();
		String current = null;
		for (Seed.Row n = node(type.lng("flowStart")); bound && n != null; n = node(first(n)))
			if (n.lng("id") == nodeId)
				current = n.str("name");
			else
				(current == null ? before : after).add(n.str("name"));
		String line = current == null ? String.join(" → ", before)
				: (before.isEmpty() ? "" : String.join(" → ", before) + " → ") + "<curNode>" + current + "<curNode> → "
						+ (after.isEmpty() ? "结束" : String.join(" → ", after));
		Seed.Row n = bound ? node(nodeId) : null;
		List<Integer> next = n == null ? List.of() : ids(n.str("next"));
		c.out.writeBoolean(bound).writeString(line).writeLong(nodeId).writeInt(next.size());
		for (int id : next)
			c.out.writeLong(id).writeString(node(id).str("name"));
		return 1;
	}

	/** 2193: a new document, sent to its first handlers. */
	int send(OaServer.Call c)
	{
		Doc d = new Doc();
		d.typeId = c.in.readLong();
		d.priority = Math.max(0, Math.min(2, c.in.readInt()));
		int depId = c.in.readInt();
		c.in.readInt();
		d.sendDep = c.in.readString();
		d.copyDep = c.in.readString();
		d.mainTopic = c.in.readString();
		d.num = c.in.readString();
		d.name = c.in.readString();
		d.checkPeople = c.in.readString();
		long nextStep = c.in.readLong();
		List<Integer> handlers = ids(c.in.readString());
		c.in.readBoolean();
		boolean straight = c.in.readBoolean();
		boolean allowSame = c.in.readBoolean();
		String contentName = c.in.readString();
		byte[] content = c.in.readBytes(c.in.readInt());
		Seed.Row type = seed.find("docType", "id", d.typeId);
		if (type == null)
			return 999;
		if (seed.rows("denied").stream().anyMatch(r -> r.num("userId") == me(c) && r.str("code").equals("219002")))
			return 10;
		if (depId == 0)
			return 702;
		if (!allowSame && !d.num.isEmpty() && docs.stream().anyMatch(o -> o.num.equals(d.num)))
			return 701;
		boolean bound = type.lng("flowStart") != 0;
		if (!straight && (handlers.isEmpty() || bound && !allowed(node(type.lng("flowStart")), nextStep, handlers)))
			return 501;
		d.id = nextId++;
		d.creator = me(c);
		d.applyTime = now();
		d.contentPath = server.store(contentName, content);
		attachments(c, d);
		docs.add(d);
		Step draft = new Step();
		draft.docId = d.id;
		draft.userId = d.creator;
		draft.nodeId = bound ? type.lng("flowStart") : 0;
		draft.nodeName = bound ? node(draft.nodeId).str("name") : "拟稿";
		history(draft);
		if (straight)
			d.state = "已发文";
		else
		{
			d.state = "办理中";
			for (int h : handlers)
				pend(d, h, bound ? nextStep : 0, bound ? 0 : 1);
		}
		return 1;
	}

	/** 2196: approve a step of a bound flow and forward it to the next step's handlers. */
	int approve(OaServer.Call c)
	{
		Step p = entry(c, c.in.readLong(), -1);
		c.in.readLong();
		if (p == null || p.nodeId == 0)
			return 10;
		String phrase = c.in.readString(), text = c.in.readString();
		long nextStep = c.in.readLong();
		List<Integer> handlers = ids(c.in.readString());
		Doc d = doc(p.docId);
		Seed.Row n = node(p.nodeId);
		if (nextStep == 0 ? !ids(n.str("next")).isEmpty() : !allowed(n, nextStep, handlers))
			return 501;
		int state = fields(c, d, c.in.readBoolean());
		if (state != 1)
			return state;
		attachments(c, d);
		done(c, p, p.nodeName, phrase, text);
		for (int h : handlers)
			if (nextStep != 0)
				pend(d, h, nextStep, 0);
		if (pending.stream().anyMatch(s -> s.docId == d.id))
			d.state = "办理中";
		return 1;
	}

	/** 21911: transact a step of a free (unbound) document. */
	int transact(OaServer.Call c)
	{
		Step p = entry(c, c.in.readLong(), 1);
		c.in.readLong();
		if (p == null || p.nodeId != 0)
			return 10;
		String phrase = c.in.readString(), text = c.in.readString();
		int action = c.in.readInt();
		List<Integer> handlers = ids(c.in.readString());
		c.in.readBoolean();
		int type = action == 0 ? 1 : action == 6 ? 2 : action == 5 ? 3 : 0;
		if (action != 1 && action != 2 && (type == 0 || handlers.isEmpty()))
			return 501;
		Doc d = doc(p.docId);
		int state = fields(c, d, c.in.readBoolean());
		if (state != 1)
			return state;
		attachments(c, d);
		done(c, p, new String[] { "审批", "归档", "作废", "", "", "传阅", "会签" }[action], phrase, text);
		if (type == 0)
		{
			pending.removeIf(s -> s.docId == d.id);
			d.state = action == 1 ? "已归档" : "已作废";
		} else
		{
			for (int h : handlers)
				pend(d, h, 0, type);
			d.state = "办理中";
		}
		return 1;
	}

	/** 21915: give a document back to an earlier step (a row of 2197). */
	int giveBack(OaServer.Call c)
	{
		Step p = entry(c, c.in.readLong(), -1);
		long back = c.in.readLong();
		Step row = history.stream().filter(h -> p != null && h.id == back && h.docId == p.docId).findFirst()
				.orElse(null);
		if (p == null || row == null || p.nodeId != 0 && node(p.nodeId).num("return") != 1)
			return 10;
		pending.remove(p);
		Step done = new Step();
		done.docId = p.docId;
		done.userId = p.userId;
		done.nodeId = p.nodeId;
		done.nodeName = "退回(" + p.nodeName + ")";
		history(done);
		pend(doc(p.docId), row.userId, row.nodeId, row.nodeId == 0 ? 1 : 0);
		doc(p.docId).state = "已退回";
		return 1;
	}

	/** Reads the six editable fields of a handling request and stores them. */
	int fields(OaServer.Call c, Doc d, boolean allowSame)
	{
		String num = c.in.readString();
		if (!allowSame && !num.isEmpty() && docs.stream().anyMatch(o -> o != d && o.num.equals(num)))
			return 701;
		d.num = num;
		d.sendDep = c.in.readString();
		d.copyDep = c.in.readString();
		d.name = c.in.readString();
		d.mainTopic = c.in.readString();
		d.checkPeople = c.in.readString();
		return 1;
	}

	void attachments(OaServer.Call c, Doc d)
	{
		int m = c.in.readInt();
		for (int i = 0; i < m; i++)
		{
			String name = c.in.readString();
			d.attachments.add(new String[] { name, server.store(name, c.in.readBytes(c.in.readInt())) });
		}
	}

	/** A pending step done: opinion recorded, history row, entry gone; the document done when none is left. */
	void done(OaServer.Call c, Step p, String what, String phrase, String text)
	{
		Doc d = doc(p.docId);
		String opinion = (userName(p.userId) + " " + phrase + " " + text).trim();
		d.opinions = d.opinions.isEmpty() ? opinion : d.opinions + "；" + opinion;
		pending.remove(p);
		Step row = new Step();
		row.docId = p.docId;
		row.userId = p.userId;
		row.nodeId = p.nodeId;
		row.nodeName = what;
		history(row);
		if (pending.stream().noneMatch(s -> s.docId == d.id))
			d.state = "已完成";
	}

	/** A new pending entry; type 0 = by the node (4 when nothing follows it, else 1). */
	void pend(Doc d, int userId, long nodeId, int type)
	{
		if (seed.find("user", "id", userId) == null)
			return;
		Step p = new Step();
		p.id = nextId++;
		p.docId = d.id;
		p.userId = userId;
		p.nodeId = nodeId;
		Seed.Row n = node(nodeId);
		p.type = type != 0 ? type : ids(n.str("next")).isEmpty() ? 4 : 1;
		p.nodeName = n != null ? n.str("name") : type == 2 ? "会签" : type == 3 ? "传阅" : "审批";
		pending.add(p);
	}

	void history(Step row)
	{
		row.id = nextId++;
		row.time = now();
		history.add(row);
	}

	/** Whether the step may go from node n to next with these handlers. */
	boolean allowed(Seed.Row n, long next, List<Integer> handlers)
	{
		Seed.Row to = node(next);
		if (n == null || to == null || !ids(n.str("next")).contains((int) next) || handlers.isEmpty())
			return false;
		if (to.num("multi") != 1 && handlers.size() > 1)
			return false;
		return to.num("other") == 1 || ids(to.str("members")).containsAll(handlers);
	}

	/** The caller's pending entry by id (of the given type, or any when type is -1), or null. */
	Step entry(OaServer.Call c, long id, int type)
	{
		return pending.stream().filter(p -> p.id == id && p.userId == me(c) && (type == -1 || p.type == type))
				.findFirst().orElse(null);
	}

	Doc doc(long id)
	{
		return docs.stream().filter(d -> d.id == id).findFirst().orElse(null);
	}

	Seed.Row node(long id)
	{
		return seed.find("docNode", "id", id);
	}

	static long first(Seed.Row n)
	{
		String next = n.str("next");
		return next.isEmpty() ? 0 : Long.parseLong(next.split(",")[0]);
	}

	static List<Integer> ids(String s)
	{
		return Arrays.stream(s.split(",")).map(String::trim).filter(x -> x.matches("\\d+")).map(Integer::valueOf)
				.distinct().collect(Collectors.toList());
	}

	static int me(OaServer.Call c)
	{
		return c.user.num("id");
	}

	String userName(int id)
	{
		Seed.Row u = seed.find("user", "id", id);
		return u == null ? "" : u.str("name");
	}

	static String now()
	{
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
