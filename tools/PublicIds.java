/*
 * Copies a resource tree to an output folder and writes values/public.xml there, pinning each
 * resource found in the tree to the hex id an R.java file gives it. readR turns R files into a
 * type-to-name-to-id table. main walks the tree, and readValues and add gather the defined names
 * by type into one shared map. main then emits a public entry for each gathered name that R knows.
 * On a shared name the first R file wins; later ones only fill gaps.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: copies res/ to the build folder and writes values/public.xml there, so that aapt gives
 * every resource the id that the committed R class names for it.
 * Usage: java tools/PublicIds.java SRC_RES OUT_RES R.java [LIBRARY_R.java...] (a library R adds the names the
 * first lacks)
 */
public class PublicIds {
	static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
	static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
	static final Pattern VALUE = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|plurals|drawable|item)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
	static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws IOException {
		Path src = Paths.get(args[0]), out = Paths.get(args[1]);
		Map<String, Map<String, String>> ids = readR(Paths.get(args[2]));
		for (int i = 3; i < args.length; i++)
			for (Map.Entry<String, Map<String, String>> type : readR(Paths.get(args[i])).entrySet())
				type.getValue().forEach(ids.computeIfAbsent(type.getKey(), k -> new HashMap<>())::putIfAbsent);
		Map<String, Set<String>> defined = new TreeMap<>();
		Set<String> newIds = new LinkedHashSet<>();
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path target = out.resolve(src.relativize(f).toString());
				Files.createDirectories(target.getParent());
				Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				// Qualifiers are cut at the first dash, so "layout-land" and "values-v21" count as
				// "layout" and "values".
				String dir = f.getParent().getFileName().toString().split("-")[0];
				String file = f.getFileName().toString();
				if (dir.equals("values")) {
					readValues(new String(Files.readAllBytes(f), StandardCharsets.UTF_8), defined);
					continue;
				}
				// The name is the file name without its extension and an optional ".9", so
				// "drawable-hdpi/btn.9.png" yields drawable "btn".
				add(defined, dir, file.replaceFirst("(\\.9)?\\.[^.]+$", ""));
				if (file.endsWith(".xml")) {
					Matcher m = NEW_ID.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
					while (m.find()) {
						newIds.add(m.group(1));
						add(defined, "id", m.group(1));
					}
				}
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Ids created by @+id get an explicit item declaration, but only when R lists them.
		for (String id : newIds)
			if (ids.getOrDefault("id", new HashMap<>()).containsKey(id))
				xml.append("\t<item type=\"id\" name=\"").append(id).append("\"/>\n");
		for (Map.Entry<String, Set<String>> type : defined.entrySet())
			for (String name : type.getValue()) {
				// R field names use underscores for dots, so style "Theme.App" is looked up as
				// "Theme_App"; names R lacks get no entry.
				String id = ids.getOrDefault(type.getKey(), new HashMap<>()).get(name.replace('.', '_'));
				if (id != null)
					xml.append("\t<public type=\"").append(type.getKey()).append("\" name=\"").append(name)
							.append("\" id=\"").append(id).append("\"/>\n");
			}
		xml.append("</resources>\n");
		Files.createDirectories(out.resolve("values"));
		Files.write(out.resolve("values/public.xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Map<String, String>> readR(Path r) throws IOException {
		Map<String, Map<String, String>> ids = new HashMap<>();
		Map<String, String> current = null;
		// A class header opens a new table and each later hex int field goes into it; fields
		// before any header, and int[] fields, are skipped.
		for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line), f = FIELD.matcher(line);
			if (c.find())
				ids.put(c.group(1), current = new HashMap<>());
			else if (f.find() && current != null)
				current.put(f.group(1), f.group(2));
		}
		return ids;
	}

	static void readValues(String text, Map<String, Set<String>> defined) {
		Matcher m = VALUE.matcher(text);
		while (m.find()) {
			Matcher name = NAME.matcher(m.group(2));
			if (!name.find())
				continue;
			String type = m.group(1);
			// An item counts only with a type attribute, so a style's entries are skipped; every
			// array variant is filed as "array".
			if (type.equals("item")) {
				Matcher t = TYPE.matcher(m.group(2));
				if (!t.find())
					continue;
				type = t.group(1);
			} else if (type.endsWith("array")) {
				type = "array";
			}
			add(defined, type, name.group(1));
		}
	}

	static void add(Map<String, Set<String>> defined, String type, String name) {
		// The set keeps first-seen order and drops repeats, such as one name defined in several
		// qualified folders.
		defined.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(name);
	}
}
