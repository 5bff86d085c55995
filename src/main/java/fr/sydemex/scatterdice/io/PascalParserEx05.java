/*
 * Builds a graph linking authors to words from two CSV files and writes it as GraphML. Each row
 * adds or reuses an author vertex keyed by its number, and a word vertex keyed by the word text.
 * It then adds an edge between them whose period comes from the row's Annee cell. Both loads share
 * the vertex map, so an author or a word that repeats across files stays one vertex.
 */
package fr.sydemex.scatterdice.io;

import infovis.column.AbstractIntColumn;
import infovis.column.CategoricalColumn;
import infovis.column.IntColumn;
import infovis.column.StringColumn;
import infovis.graph.DefaultGraph;
import infovis.graph.io.GraphMLWriter;
import infovis.table.DefaultTable;
import infovis.table.io.CSVTableReader;
import infovis.utils.RowIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class PascalParserEx05 {
	
	private DefaultGraph graph;
	private HashMap<String, Integer> vertices = new HashMap<String, Integer>();
	private StringColumn nameColumn;
	private CategoricalColumn typeColumn;
	private AbstractIntColumn period;
	
	public PascalParserEx05() {
		graph = new DefaultGraph(false);
		nameColumn = StringColumn.findColumn(graph
				.getVertexTable(), "name");
		// The type column is created and added to the vertex table explicitly; each vertex gets
		// AUTEUR or MOT.
		typeColumn = new CategoricalColumn("type");
		graph.getVertexTable().addColumn(typeColumn);
		period = IntColumn.findColumn(graph.getEdgeTable(), "period");
	}
	
	private int findVertex(String name) {

		if (vertices.containsKey(name))
			return vertices.get(name);

		int v = graph.addVertex();
		vertices.put(name, new Integer(v));
		nameColumn.setExtend(v, name);

		return v;
	}
	
	private void loadFile(String filename, int periode) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		// Column objects are obtained by header name before loading and read by row after it.
		StringColumn column_tgt = StringColumn.findColumn(table, "Mots");
		
		IntColumn column_src = IntColumn.findColumn(table, "num");
		
		StringColumn nom = StringColumn.findColumn(table, "Nom");
		
		StringColumn prenom = StringColumn.findColumn(table, "Prenom");
		
		StringColumn annee = StringColumn.findColumn(table, "Annee");
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setEncoding("iso-8859-1");
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			System.out.println("DefaultTable loaded successfully");
			
			RowIterator it = table.iterator();
			
			while (it.hasNext()) {
				int row = it.nextRow();
				
				// Authors and words share one map keyed by text, so a word equal to an author
				// number would map to that author's vertex.
				String name_src = column_src.getValueAt(row);
				int src = findVertex(name_src);
				typeColumn.setValueAt(src, "AUTEUR");
				
				String p = prenom.get(row);
				
				// "NSP" in Prenom gives just the surname; otherwise the name is "Nom, Prenom",
				// e.g. "Martin, Louis". The map stays keyed by the number.
				if (p.equals("NSP")) {
					p = nom.get(row);
				}
				else {
					p = nom.get(row) + ", " + p;
				}
				
				nameColumn.set(src, p);
				
				String name_tgt = column_tgt.getValueAt(row);
				int tgt = findVertex(name_tgt);
				// A repeated word keeps one vertex, and each row adds another edge to it.
				typeColumn.setValueAt(tgt, "MOT");
				int e = graph.addEdge(src, tgt);
				// The edge period takes the row's Annee cell through setValueOrNullAt.
				period.setValueOrNullAt(e, annee.get(row));
				
			}
		}
		else {
			System.out.println("DefaultTable not loaded successfully");
		}
	}
	
	/**
	 * The stream is closed by try-with-resources; main ignores the returned result.
	 */
	private boolean saveFile(String filename) throws Exception {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			GraphMLWriter writer = new GraphMLWriter(out, "Mots", graph);
			return writer.write();
		}
	}

	public static void main(String[] args) throws Exception {
		
		PascalParserEx05 parser = new PascalParserEx05();
		
		parser.loadFile("data/Lambert_exemples/exemples_05_auteurahpml_mots_18321840.csv", 1);
		
		parser.loadFile("data/Lambert_exemples/exemples_05_auteurahpml_mots_18821890.csv", 2);
		
		parser.saveFile("data/Lambert_exemples/exemples_05_auteurahpml_mots.graphml");
		
	}
}
