/*
 * Converts one semicolon-separated CSV of records into a graph written as GraphML. Two passes
 * share the id-to-vertex map: first, cells in the IndSource and IndCible columns create one vertex
 * per distinct leading integer id. Then each row becomes an edge between the vertices looked up
 * from fixed column positions, and the row's cells from column 2 on are copied onto that edge as
 * attributes.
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
import java.util.HashMap;

public class PascalParserEx01 {

	/**
	 * Zero-based positions read in the edge pass; those cells are parsed whole, so they must hold
	 * a plain integer matching an id from the first pass.
	 */
	private static int SRC_COL = 7;
	private static int TGT_COL = 8;
	
	private DefaultGraph graph;
	private StringColumn nameColumn;
	
	/**
	 * Maps the integer id to the vertex index.
	 */
	private HashMap<Integer, Integer> vertices = new HashMap<Integer, Integer>();
	
	public PascalParserEx01() {
		graph = new DefaultGraph();
		nameColumn = StringColumn.findColumn(graph
				.getVertexTable(), "name");
	}
	
	void loadFile(String filename) throws Exception {
		DefaultTable table = new DefaultTable();
		
		CSVTableReader reader = new CSVTableReader(new FileInputStream(
				filename), table);
		
		
		reader.setSeparator(';');
		reader.setTypeLinePresent(false);
		
		if (reader.load()) {
			System.out.println("DefaultTable loaded successfully");
			
			for (int col = 0; col < table.getColumnCount(); col++) {
				
				Column column = table.getColumnAt(col);
				
				if ("IndSource".equals(column.getName()) || "IndCible".equals(column.getName())) {
					RowIterator it = column.iterator();
					
					while (it.hasNext()) {
						int row = it.nextRow();
						
						String value = column.getValueAt(row);
						
						// Example: "12:Dupont" gives id 12, and the whole cell text becomes the
						// name; the first cell seen for an id sets the name.
						int nodeId = Integer.parseInt(value.trim().split(":")[0]) ;
						
						if (!vertices.containsKey(new Integer(nodeId))) {
							int v = graph.addVertex();
							vertices.put(new Integer(nodeId), new Integer(v));
							nameColumn.setExtend(v, value);
						}
					}
					
				}
			}
			
			Table edTable = graph.getEdgeTable();
			
			RowIterator it = table.iterator();
			
			while(it.hasNext()) {
				int row = it.nextRow();
				// An id with no vertex makes get return null, and unboxing then throws
				// NullPointerException.
				int src = vertices.get(Integer.valueOf((String) (table.getValueAt(row, SRC_COL)))) ;
				int tgt = vertices.get(Integer.valueOf((String) (table.getValueAt(row, TGT_COL)))) ;
				
				int e = graph.addEdge(src, tgt);
				
				// Columns 0 and 1 are not copied; acte_annee is stored as int, every other column
				// as a string edge attribute named after its header.
				for (int col = 2; col < table.getColumnCount(); col++) {
					
					Column column = table.getColumnAt(col);
					
					if ("acte_annee".equals(column.getName())) {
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
			GraphMLWriter writer = new GraphMLWriter(out, "Actes notari\u00e9s grecs", graph);
			return writer.write();
		}
	}
	
	public static void main(String[] args) throws Exception {
		
		PascalParserEx01 parser = new PascalParserEx01();
		
		parser.loadFile("data/Lambert_exemples/exemples_01_actesnotaries_grecs.csv");
		
		parser.saveFile("data/Lambert_exemples/exemples_01_actesnotaries.graphml");
	}
}
