// Stand-in for the missing infovis library: loads a CSV file whose first line names the columns.
package infovis.table.io;

import infovis.Column;
import infovis.Table;
import infovis.column.CategoricalColumn;
import infovis.column.DoubleColumn;
import infovis.column.IntColumn;
import infovis.column.LongColumn;
import infovis.column.StringColumn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class CSVTableReader {
	private final InputStream in;
	private final Table table;
	private char separator = ',';
	private String encoding = "UTF-8";

	public CSVTableReader(InputStream in, Table table) {
		this.in = in;
		this.table = table;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** Only files without a line of types under the header are read. */
	public void setTypeLinePresent(boolean present) {
		if (present)
			throw new UnsupportedOperationException("type lines are not read");
	}

	/**
	 * Reads the file and closes the stream. A column already in the table under a header name is
	 * filled in its own type; the others are created by createColumn. Empty cells stay undefined.
	 * Returns false when the stream cannot be read or has no header line.
	 */
	public boolean load() {
		String[] header;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding))) {
			String line = reader.readLine();
			if (line == null)
				return false;
			header = split(line);
			while ((line = reader.readLine()) != null)
				if (!line.trim().isEmpty())
					rows.add(split(line));
		} catch (IOException e) {
			System.err.println("CSV not loaded: " + e);
			return false;
		}
		// Looked up before any column is added, so two equal header names make two columns.
		Column[] existing = new Column[header.length];
		for (int col = 0; col < header.length; col++)
			existing[col] = table.getColumn(header[col]);
		for (int col = 0; col < header.length; col++) {
			ArrayList<String> values = new ArrayList<String>();
			for (String[] cells : rows)
				values.add(col < cells.length && !cells[col].isEmpty() ? cells[col] : null);
			if (existing[col] != null)
				fill(existing[col], values);
			else
				table.addColumn(createColumn(header[col], values));
		}
		return true;
	}

	/** Splits a line on the separator; in a "quoted" cell separators are text and "" is a quote. */
	private String[] split(String line) {
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted && ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				cell.append('"');
				i++;
			} else if (ch == '"') {
				quoted = !quoted;
			} else if (ch == separator && !quoted) {
				cells.add(cell.toString().trim());
				cell.setLength(0);
			} else {
				cell.append(ch);
			}
		}
		cells.add(cell.toString().trim());
		return cells.toArray(new String[0]);
	}

	/**
	 * A new column holding the values (null = undefined), typed by them: all ints give an
	 * IntColumn, all numbers a DoubleColumn, all ISO dates (yyyy-MM-dd) a LongColumn of epoch
	 * milliseconds (UTC) with that DateFormat; other text gives a CategoricalColumn when some value
	 * repeats, else a StringColumn. GraphMLReader types its string attributes with it as well.
	 */
	public static Column createColumn(String name, List<String> values) {
		HashSet<String> distinct = new HashSet<String>();
		int defined = 0;
		for (String v : values)
			if (v != null) {
				distinct.add(v);
				defined++;
			}
		if (defined > 0) {
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			date.setLenient(false);
			date.setTimeZone(TimeZone.getTimeZone("UTC"));
			LongColumn dates = new LongColumn(name);
			dates.setFormat(date);
			for (Column c : new Column[] { new IntColumn(name), new DoubleColumn(name), dates })
				if (fill(c, values))
					return c;
		}
		Column c = distinct.size() < defined ? new CategoricalColumn(name) : new StringColumn(name);
		fill(c, values);
		return c;
	}

	/** Sets each row from its text; false when some text did not fit the column's type. */
	private static boolean fill(Column c, List<String> values) {
		boolean fits = true;
		for (int row = 0; row < values.size(); row++) {
			c.setValueOrNullAt(row, values.get(row));
			fits &= values.get(row) == null || !c.isValueUndefined(row);
		}
		return fits;
	}
}
