package oastub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in OA server: the seed data (seed.txt beside this file), read into tables of rows. A table
 * starts with a line "[name] column|column|...", then one row a line, fields split by '|'. "{http}"
 * in a field stands for the HTTP base address of this server.
 */
public class Seed
{
	/** One row of a table, read by column name. */
	public static class Row extends LinkedHashMap<String, String>
	{
		public String str(String column)
		{
			return get(column);
		}

		public int num(String column)
		{
			return Integer.parseInt(get(column));
		}

		public long lng(String column)
		{
			return Long.parseLong(get(column));
		}
	}

	private final Map<String, List<Row>> tables = new HashMap<>();

	public Seed(String httpBase) throws IOException
	{
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				Seed.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8)))
		{
			String[] columns = null;
			List<Row> rows = null;
			for (String line; (line = r.readLine()) != null;)
			{
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("["))
				{
					int end = line.indexOf(']');
					rows = tables.computeIfAbsent(line.substring(1, end), k -> new ArrayList<>());
					columns = line.substring(end + 1).strip().split("\\|");
					continue;
				}
				String[] f = line.split("\\|", -1);
				Row row = new Row();
				for (int i = 0; i < columns.length; i++)
					row.put(columns[i], i < f.length ? f[i].replace("{http}", httpBase) : "");
				rows.add(row);
			}
		}
	}

	public List<Row> rows(String table)
	{
		return tables.getOrDefault(table, List.of());
	}

	/** The first row of a table whose column holds the value, or null. */
	public Row find(String table, String column, Object value)
	{
		for (Row row : rows(table))
			if (String.valueOf(value).equals(row.get(column)))
				return row;
		return null;
	}
}
