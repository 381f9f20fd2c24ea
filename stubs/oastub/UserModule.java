package oastub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in OA server: units, departments, users and the current user's posts, rights and photo
 * (commands 262-265, 282, 283, 1007, 1008, 1013), from the seed data. Each user's photo is a small
 * PNG served at photo/&lt;id&gt;.png.
 */
public class UserModule implements OaServer.Module
{
	@Override
	public void register(OaServer server)
	{
		Seed seed = server.seed;
		for (Seed.Row u : seed.rows("user"))
			server.files.put(photo(u), png(u.num("id")));
		server.on(262, c -> {
			int id = c.in.readInt();
			Seed.Row u = id > 0 ? seed.find("user", "id", id) : c.user;
			Seed.Row dep = SystemModule.department(seed, u);
			c.out.writeInt(1).writeInt(dep.num("id")).writeString(dep.str("name")).writeInt(u.num("jobId"))
					.writeString(u.str("jobName"));
			return 1;
		});
		server.on(263, c -> {
			int id = c.in.readInt();
			Seed.Row u = id > 0 ? seed.find("user", "id", id) : c.user;
			List<String> flags = new ArrayList<>();
			for (String code : c.in.readString().split(","))
				flags.add(seed.rows("denied").stream().anyMatch(
						d -> d.str("userId").equals(u.str("id")) && d.str("code").equals(code.trim())) ? "0" : "1");
			c.out.writeString(String.join(",", flags));
			return 1;
		});
		server.on(264, c -> {
			Seed.Row u = seed.find("user", "id", c.in.readInt());
			c.out.writeString(u == null ? "" : photo(u));
			return 1;
		});
		server.on(265, c -> {
			c.out.writeInt(1);
			return 1;
		});
		server.on(1013, c -> {
			int id = c.in.readInt();
			int sign = c.in.readInt();
			List<Seed.Row> units;
			long superId = -1;
			if (sign == 1)
				units = seed.rows("unit").stream().filter(u -> u.num("parentId") == id).toList();
			else
			{
				Seed.Row unit = id == -1 ? seed.find("unit", "id", SystemModule.department(seed, c.user).str("unitId"))
						: seed.find("unit", "id", id);
				units = List.of(unit);
				superId = unit.lng("parentId");
			}
			c.out.writeInt((int) superId).writeInt(units.size()).writeInt(units.size());
			for (Seed.Row u : units)
				c.out.writeInt(u.num("id")).writeString(u.str("name"));
			return 1;
		});
		server.on(1007, c -> {
			int unitId = c.in.readInt();
			List<Seed.Row> deps = seed.rows("department").stream().filter(d -> d.num("unitId") == unitId).toList();
			c.out.writeInt(deps.size()).writeInt(deps.size());
			for (Seed.Row d : deps)
				c.out.writeInt(d.num("id")).writeString(d.str("name")).writeString(d.str("id"));
			return 1;
		});
		server.on(1008, c -> {
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			int depId = c.in.readInt();
			List<Seed.Row> users = seed.rows("user").stream().filter(u -> u.num("departmentId") == depId).toList();
			List<Seed.Row> page = page(users, pageSize, pageNum);
			c.out.writeInt(users.size()).writeInt(page.size());
			for (Seed.Row u : page)
				c.out.writeInt(u.num("id")).writeString(u.str("name")).writeString("0").writeString(u.str("phone"));
			Seed.Row dep = seed.find("department", "id", depId);
			c.out.writeInt(depId).writeString(dep == null ? "" : dep.str("name"));
			return 1;
		});
		server.on(282, c -> {
			int unitId = c.in.readInt();
			int depId = c.in.readInt();
			String content = c.in.readString();
			int pageSize = c.in.readInt();
			int pageNum = c.in.readInt();
			long system = SystemModule.systemOf(seed, c.user);
			List<Seed.Row> users = seed.rows("user").stream()
					.filter(u -> SystemModule.systemOf(seed, u) == system)
					.filter(u -> unitId <= 0 || within(seed, SystemModule.department(seed, u).num("unitId"), unitId))
					.filter(u -> depId <= 0 || u.num("departmentId") == depId)
					.filter(u -> content.isEmpty() || u.str("name").contains(content))
					.collect(Collectors.toList());
			List<Seed.Row> page = page(users, pageSize, pageNum);
			c.out.writeInt(users.size()).writeInt(page.size());
			for (Seed.Row u : page)
				c.out.writeInt(u.num("id")).writeString(u.str("name")).writeString("0").writeString(u.str("phone"))
						.writeString(SystemModule.department(seed, u).str("name")).writeString(u.str("jobName"))
						.writeString(photo(u));
			return 1;
		});
		server.on(283, c -> {
			Seed.Row u = seed.find("user", "id", c.in.readInt());
			if (u == null)
				return 501;
			c.out.writeString(u.str("name")).writeString(u.str("login")).writeString(u.str("sex"))
					.writeString(SystemModule.department(seed, u).str("name")).writeString(u.str("jobName"))
					.writeString(u.str("id")).writeString(u.str("phone")).writeString(u.str("phone"))
					.writeString(u.str("email")).writeString(u.str("employDate")).writeString(photo(u));
			return 1;
		});
	}

	/** Whether unit id lies in the subtree of unit root. */
	static boolean within(Seed seed, int id, int root)
	{
		for (Seed.Row u = seed.find("unit", "id", id); u != null; u = seed.find("unit", "id", u.str("parentId")))
			if (u.num("id") == root)
				return true;
		return false;
	}

	static <T> List<T> page(List<T> all, int pageSize, int pageNum)
	{
		return all.stream().skip((long) Math.max(pageNum - 1, 0) * pageSize).limit(Math.max(pageSize, 0)).toList();
	}

	static String photo(Seed.Row user)
	{
		return "photo/" + user.str("id") + ".png";
	}

	static byte[] png(int id)
	{
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(id / 7f, 0.6f, 0.8f));
		g.fillRect(0, 0, 32, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(img, "png", out);
		} catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
