/*
 * Builds a graph of individuals and chairs from three CSV files and writes it as GraphML. The
 * calls must follow main's order. loadNodesAttributes creates INDIVIDU vertices keyed by name and
 * fills their attributes. loadLinks adds plain edges between names already in the map, and
 * loadChaires adds CHAIRE vertices, each joined by an edge to a known individual, with attributes
 * on that edge. The later two loads look individuals up in the shared map, so they depend on the
 * first.
 */
package fr.sydemex.scatterdice.io;

import infovis.Column;
import infovis.Table;
import infovis.column.AbstractIntColumn;
import infovis.column.IntColumn;
import infovis.column.StringColumn;
import infovis.graph.DefaultGraph;
import infovis.graph.io.GraphMLWriter;
import infovis.table.DefaultTable;
import infovis.table.io.CSVTableReader;
import infovis.utils.RowIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PascalParserEx03 {

	/**
	 * Capacity of the row-to-vertex array; an attribute file with more rows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int SIZE = 246;
	
	private DefaultGraph graph;
	private HashMap<String, Integer> vertices = new HashMap<String, Integer>();
	private StringColumn nameColumn;
	/**
	 * Holds "INDIVIDU" or "CHAIRE" for each vertex.
	 */
	private StringColumn typeColumn;
	
	public PascalParserEx03() {
		graph = new DefaultGraph();
		nameColumn = StringColumn.findColumn(graph
				.getVertexTable(), "name");
		typeColumn = StringColumn.findColumn(graph
			.getVertexTable(), "type");
	}
	
	private int findVertex(String name) {

		if (vertices.containsKey(name))
			return vertices.get(name);

		int v = graph.addVertex();
		vertices.put(name, new Integer(v));
		nameColumn.setExtend(v, name);

		return v;
	}
	
	private void loadNodesAttributes(String filename) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			System.out.println("DefaultTable loaded successfully");
			
			Table vtTable = graph.getVertexTable();
			
			int mapping[] = new int[SIZE];
			
			Arrays.fill(mapping, -1);
			
			for (int col = 0; col < table.getColumnCount(); col++) {
				
				Column column = table.getColumnAt(col);
				
				// Prints each header name to standard output.
				System.out.println(column.getName());
				
				// The name column (empty header or "nind") must precede the attribute columns,
				// which read the mapping filled here.
				if (column.getName().isEmpty() || "nind".equals(column.getName())) {					
					RowIterator it = column.iterator();					
					while (it.hasNext()) {
						int row = it.nextRow();						
						String name = column.getValueAt(row);						
						int v = findVertex(name);
						// If the same name later appears as a chair, findVertex returns this
						// vertex and loadChaires overwrites the type with CHAIRE.
						typeColumn.setExtend(v, "INDIVIDU");
						mapping[row] = v;
					}
				} else if ("annee_nais".equals(column.getName())
						|| "annee_deces".equals(column.getName())) {					
					// Birth and death years become int vertex attributes; all other columns become
					// string attributes.
					AbstractIntColumn c = IntColumn.<AbstractIntColumn>findColumn(vtTable, column.getName());					
					RowIterator it = column.iterator();					
					while (it.hasNext()) {
						int row = it.nextRow();						
						int v = mapping[row];						
						if (v == -1) {
							System.err.println("No vertex assigned for row " + row);
							continue;
						}						
						c.setValueOrNullAt(v, column.getValueAt(row));
					}
				} else {
					
					StringColumn c = StringColumn.<StringColumn> findColumn(vtTable,
							column.getName());
					
					RowIterator it = column.iterator();					
					while (it.hasNext()) {
						int row = it.nextRow();						
						int v = mapping[row];						
						// Rows that no name column reached are reported and skipped.
						if (v == -1) {
							System.err.println("No vertex assigned for row " + row);
							continue;
						}						
						c.setValueOrNullAt(v, column.getValueAt(row));
					}
				}
			}
		}
		else {
			System.out.println("DefaultTable not loaded successfully");
		}
	}
	
	private void loadLinks(String filename) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {			
			System.out.println("DefaultTable loaded successfully");
			
			RowIterator it = table.iterator();
			
			while(it.hasNext()) {
				int row = it.nextRow();
				
				// Columns 0 and 1 hold source and target names; a name not in the map gives null,
				// and unboxing throws NullPointerException.
				int src = vertices.get(table.getValueAt(row, 0));
				int tgt = vertices.get(table.getValueAt(row, 1));
				
				graph.addEdge(src, tgt);
			}
		}
		else {
			System.out.println("DefaultTable not loaded successfully");
		}
	}
	
	private void loadChaires(String filename) throws Exception {
		
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			
			System.out.println("DefaultTable loaded successfully");
			
			// The chair name is found by its header, not by position.
			Column cc = table.getColumn("chaire");
			
			Table edTable = graph.getEdgeTable();
			
			RowIterator it = table.iterator();
			
			while (it.hasNext()) {
				int row = it.nextRow();
				
				String name = cc.getValueAt(row);
				
				int src = findVertex(name);
				typeColumn.setExtend(src, "CHAIRE");
				
				// The individual in column 0 must already exist, or unboxing null throws
				// NullPointerException.
				int tgt = vertices.get(table.getValueAt(row, 0));
				
				int e = graph.addEdge(src, tgt);
				
				// Columns 0 and 1 are skipped; deb and fin are stored as int, every other column
				// as a string edge attribute.
				for (int col = 2; col < table.getColumnCount(); col++) {
					
					Column column = table.getColumnAt(col);
					
					if ("deb".equals(column.getName()) || "fin".equals(column.getName())) {
						AbstractIntColumn c = IntColumn.<AbstractIntColumn>findColumn(edTable, column.getName());
						c.setValueOrNullAt(e, column.getValueAt(row));
					}
					else {
						StringColumn c = StringColumn.<StringColumn> findColumn(edTable,
								column.getName());
						c.setValueOrNullAt(e, column.getValueAt(row));
					}
				}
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
			GraphMLWriter writer = new GraphMLWriter(out, "Professeurs Medecine", graph);
			return writer.write();
		}
	}
	
	public static void main(String[] args) throws Exception {
		
		PascalParserEx03 parser = new PascalParserEx03();
		
		parser.loadNodesAttributes("data/Lambert_exemples/exemples_03_proffacm_dico.csv");
		
		parser.loadLinks("data/Lambert_exemples/exemples_03_proffacm_liens.csv");
		
		parser.loadChaires("data/Lambert_exemples/exemples_03_proffacm_individu_evenements.csv");
		
		parser.saveFile("data/Lambert_exemples/exemples_03_proffacm.graphml");
	}
}
