import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Build step: packs src/main/res, the assets and the manifest with aapt into the resource apk that
 * Robolectric loads, keeping every id of the committed R.java through a generated public.xml (for the
 * resources that exist) and ids.xml, writes Robolectric's test_config.properties and unpacks androidx.test:monitor's classes.jar.
 * Usage: java build/Resources.java BUILD_DIR (from the project root).
 */
public class Resources
{
	static final String PKG = "com.selritia.jxt_hbedu.client.activity";
	static final String R_JAVA = "src/main/java/com/selritia/jxt_hbedu/client/activity/R.java";
	static final Pattern VALUE = Pattern.compile(
			"<(string-array|integer-array|array|string|color|dimen|style|item|bool|integer|declare-styleable)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception
	{
		String target = args[0];
		File out = new File(target, "generated-res/values");
		out.mkdirs();
		// type -> (R name -> real name) of every resource that src/main/res defines
		Map<String, Map<String, String>> defined = new TreeMap<>();
		for (File dir : new File("src/main/res").listFiles())
		{
			// Drops the qualifier from the directory name, so "drawable-hdpi" counts as "drawable"
			// and "values-zh" as "values".
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles())
			{
				String text = type.equals("values") ? Files.readString(f.toPath(), StandardCharsets.UTF_8) : null;
				if (text == null)
				{
					// Any non-values file defines one resource named after the file, without its
					// extension or a ".9" nine-patch suffix: "bg.9.png" gives "bg".
					String name = f.getName().replaceAll("(\\.9)?\\.[^.]+$", "");
					defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
					continue;
				}
				Matcher m = VALUE.matcher(text);
				while (m.find())
				{
					Matcher n = NAME.matcher(m.group(2));
					if (!n.find())
						continue;
					String t = m.group(1);
					// An <item> counts only if it has a type attribute. Every kind of array shares
					// the R class "array".
					if (t.equals("item"))
					{
						Matcher tm = TYPE.matcher(m.group(2));
						if (!tm.find())
							continue;
						t = tm.group(1);
					}
					else if (t.endsWith("array"))
						t = "array";
					else if (t.equals("declare-styleable"))
						continue;
					// R field names have dots turned into underscores, so style "A.B" is
					// R.style.A_B. The map is keyed by the R name and keeps the real name for
					// public.xml.
					defined.computeIfAbsent(t, k -> new TreeMap<>()).put(n.group(1).replace('.', '_'), n.group(1));
				}
			}
		}
		StringBuilder ids = new StringBuilder("<resources>\n");
		StringBuilder pub = new StringBuilder("<resources>\n");
		String type = null;
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");
		// Reads R.java line by line with one field per line. A field belongs to the last class
		// header seen before it.
		for (String line : Files.readAllLines(new File(R_JAVA).toPath(), StandardCharsets.UTF_8))
		{
			Matcher c = cls.matcher(line);
			if (c.find())
			{
				type = c.group(1);
				continue;
			}
			Matcher f = field.matcher(line);
			if (!f.find() || type == null || type.equals("styleable"))
				continue;
			String name = f.group(1);
			Map<String, String> have = defined.getOrDefault(type, Map.of());
			// an id made only by @+id/ in a layout can't be pinned: every id is declared
			if (type.equals("id") && !have.containsKey(name))
				ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
			else if (!have.containsKey(name))
				continue;
			// Ids written to ids.xml are declared there, so they are pinned here too.
			pub.append("  <public type=\"").append(type).append("\" name=\"")
					.append(have.getOrDefault(name, name)).append("\" id=\"").append(f.group(2)).append("\"/>\n");
		}
		Files.writeString(new File(out, "ids.xml").toPath(), ids + "</resources>\n");
		Files.writeString(new File(out, "public.xml").toPath(), pub + "</resources>\n");

		// Absolute, so the path written into test_config.properties does not depend on the working
		// directory.
		File apk = new File(target, "resources.ap_").getAbsoluteFile();
		// The second -S is an overlay. --auto-add-overlay lets it add the ids that src/main/res
		// does not define.
		run("aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
				"-S", "src/main/res", "-S", target + "/generated-res", "-A", "src/main/assets",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
		// androidx.test:monitor comes as an .aar: its classes.jar goes on the test classpath
		try (ZipFile aar = new ZipFile(target + "/monitor/monitor.aar"))
		{
			Files.copy(aar.getInputStream(aar.getEntry("classes.jar")), new File(target, "monitor/classes.jar").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		File cfg = new File(target, "test-classes/com/android/tools/test_config.properties");
		cfg.getParentFile().mkdirs();
		Files.writeString(cfg.toPath(), "android_merged_manifest=" + new File("src/main/AndroidManifest.xml").getAbsolutePath()
				+ "\nandroid_resource_apk=" + apk.getPath() + "\nandroid_custom_package=" + PKG + "\n");
	}

	static void run(String... cmd) throws IOException, InterruptedException
	{
		// aapt's output goes to this console. A non-zero exit stops the build.
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("aapt failed");
	}
}
