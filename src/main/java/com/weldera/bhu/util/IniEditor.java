package com.weldera.bhu.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads, edits and writes the device configuration (monitor.cfg), an INI text in
 * Const.CHARACTER_FORMATER (GBK): "[section]" lines, each followed by "option=value" lines.
 * Spaces around names and values are dropped when reading. Lines starting with '#' or ';', blank
 * lines and lines before the first section are kept as they are, so a saved file differs from
 * the loaded one only in the values that were set. A changed option keeps its line up to the
 * value ("name = "); a new option is written as "option=value" after the last option of its
 * section, a new section at the end of the file. Names are matched exactly.
 */
public class IniEditor {

	/** One section: its name (null for the lines before the first section) and its lines. */
	private static class Section {
		String name;
		List<Line> lines = new ArrayList<Line>();

		Section(String name) {
			this.name = name;
		}
	}

	/** A text line; option is null for comments, blank and other lines. */
	private static class Line {
		String text;
		String option;
		String prefix;
		String value;
	}

	private final List<Section> sections = new ArrayList<Section>();

	public IniEditor() {
		sections.add(new Section(null));
	}

	/**
	 * Adds the sections and options of the stream. A section that appears twice is merged into
	 * the first one. Options before any section are kept as text only.
	 */
	public void load(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in, Const.CHARACTER_FORMATER));
		Section cur = sections.get(0);
		String text;
		while ((text = br.readLine()) != null) {
			String trimmed = text.trim();
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				String name = trimmed.substring(1, trimmed.length() - 1).trim();
				cur = find(name);
				if (cur == null) {
					cur = new Section(name);
					sections.add(cur);
				}
				continue;
			}
			Line line = new Line();
			line.text = text;
			int eq = text.indexOf('=');
			if (cur.name != null && eq > 0 && !trimmed.startsWith("#") && !trimmed.startsWith(";")) {
				int start = eq + 1;
				while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
					start++;
				}
				line.option = text.substring(0, eq).trim();
				line.prefix = text.substring(0, start);
				line.value = text.substring(start).trim();
				if (line.option.length() == 0) {
					line.option = null;
				}
			}
			cur.lines.add(line);
		}
	}

	/** The section names in file order. */
	public List<String> sectionNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (Section s : sections) {
			if (s.name != null) {
				names.add(s.name);
			}
		}
		return names;
	}

	public boolean hasSection(String section) {
		return find(section) != null;
	}

	/** Adds an empty section at the end, unless one of that name exists. */
	public void addSection(String section) {
		if (find(section) == null) {
			sections.add(new Section(section));
		}
	}

	/**
	 * The value of the option, or null when the section or the option is missing.
	 */
	public String get(String section, String option) {
		Line line = findLine(find(section), option);
		return line == null ? null : line.value;
	}

	/**
	 * Sets the option, adding it (and the section) when missing. A null value is written as an
	 * empty one.
	 */
	public void set(String section, String option, String value) {
		if (value == null) {
			value = "";
		}
		Section s = find(section);
		if (s == null) {
			s = new Section(section);
			sections.add(s);
		}
		Line line = findLine(s, option);
		if (line == null) {
			line = new Line();
			line.option = option;
			line.prefix = option + "=";
			int at = s.lines.size();
			// A new option goes after the last option, before trailing blank or comment lines.
			while (at > 0 && s.lines.get(at - 1).option == null) {
				at--;
			}
			s.lines.add(at, line);
		}
		line.value = value;
		line.text = line.prefix + value;
	}

	/**
	 * Writes the whole text to the file, creating its folder when needed.
	 */
	public void save(String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(file), Const.CHARACTER_FORMATER);
		try {
			for (Section s : sections) {
				if (s.name != null) {
					w.write("[" + s.name + "]\n");
				}
				for (Line line : s.lines) {
					w.write(line.text + "\n");
				}
			}
		} finally {
			w.close();
		}
	}

	private Section find(String name) {
		if (name == null) {
			return null;
		}
		for (Section s : sections) {
			if (name.equals(s.name)) {
				return s;
			}
		}
		return null;
	}

	private Line findLine(Section s, String option) {
		if (s == null || option == null) {
			return null;
		}
		for (Line line : s.lines) {
			if (option.equals(line.option)) {
				return line;
			}
		}
		return null;
	}
}
