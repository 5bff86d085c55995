/*
 * Runs each converter's main method on the sample inputs under data, then reads the GraphML file
 * at the matching output path back with GraphMLReader. It checks vertex and edge counts and a few
 * typed cells in both tables. The paths are relative, so the tests must run with the project root
 * as the working directory.
 */
package fr.sydemex.scatterdice.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import infovis.Graph;
import infovis.column.CategoricalColumn;
import infovis.column.IntColumn;
import infovis.graph.io.GraphMLReader;

import java.io.FileInputStream;

import org.junit.Test;

/**
 * Runs each converter from the project root on the sample inputs in data/ and reads the GraphML it
 * wrote back.
 */
public class ConvertersTest {

	/**
	 * Parses the whole file at the path into a Graph holding a vertex table and an edge table.
	 */
	private static Graph read(String path) throws Exception {
		return new GraphMLReader(new FileInputStream(path)).read();
	}

	private static String name(Graph g, int vertex) {
		// The vertex's "name" cell as text, or null when the row is undefined.
		return g.getVertexTable().getColumn("name").getValueAt(vertex);
	}

	@Test
	public void ex01MakesOneEdgePerAct() throws Exception {
		PascalParserEx01.main(new String[0]);
		Graph g = read("data/Lambert_exemples/exemples_01_actesnotaries.graphml");
		assertEquals(6, g.getVerticesCount());
		assertEquals(6, g.getEdgesCount());
		// Edge 0 joins two vertices whose names carry a numeric id before the colon.
		assertEquals("12:Kallergis Georgios", name(g, g.getFirstVertex(0)));
		assertEquals("27:Vlastos Ioannis", name(g, g.getSecondVertex(0)));
		// The act's year is stored as an int in the edge table, not as text.
		assertEquals(1612, ((IntColumn) g.getEdgeTable().getColumn("acte_annee")).get(0));
	}

	@Test
	public void ex03JoinsChairsToIndividuals() throws Exception {
		PascalParserEx03.main(new String[0]);
		Graph g = read("data/Lambert_exemples/exemples_03_proffacm.graphml");
		// 6 individuals and 5 chairs; 5 links and 6 chair events
		assertEquals(11, g.getVerticesCount());
		assertEquals(11, g.getEdgesCount());
		// The last edge is expected to be a chair event: its first vertex is the chair and its
		// second the individual.
		int lastEdge = g.getEdgesCount() - 1;
		int chair = g.getFirstVertex(lastEdge);
		assertEquals("Pathologie generale", name(g, chair));
		assertEquals("CHAIRE", g.getVertexTable().getColumn("type").getValueAt(chair));
		assertEquals("INDIVIDU", g.getVertexTable().getColumn("type").getValueAt(g.getSecondVertex(lastEdge)));
		// "deb" holds the event's start year as an int.
		assertEquals(1839, ((IntColumn) g.getEdgeTable().getColumn("deb")).get(lastEdge));
		assertEquals(1801, ((IntColumn) g.getVertexTable().getColumn("annee_nais")).get(0));
	}

	@Test
	public void ex04CopiesLinkColumnsToEdges() throws Exception {
		PascalParserEx04.main(new String[0]);
		Graph g = read("data/Lambert_exemples/exemples_04_auteurahpml.graphml");
		assertEquals(6, g.getVerticesCount());
		assertEquals(6, g.getEdgesCount());
		// Row 1 is checked in both tables: the vertex count "eff_art", the edge year "Annee" and
		// the title text.
		assertEquals(31, ((IntColumn) g.getVertexTable().getColumn("eff_art")).get(1));
		assertEquals(1832, ((IntColumn) g.getEdgeTable().getColumn("Annee")).get(1));
		assertEquals("Rapport sur la voirie de Montfaucon", g.getEdgeTable().getColumn("titre").getValueAt(1));
	}

	@Test
	public void ex05MergesBothPeriodsIntoOneUndirectedGraph() throws Exception {
		PascalParserEx05.main(new String[0]);
		Graph g = read("data/Lambert_exemples/exemples_05_auteurahpml_mots.graphml");
		assertFalse(g.isDirected());
		// 5 authors and 6 words, "choléra" being met in both files
		assertEquals(11, g.getVerticesCount());
		// Eight author-to-word links in total across both input files.
		assertEquals(8, g.getEdgesCount());
		assertEquals("Villermé, Louis-René", name(g, 0));
		// The type column is categorical, so getValueAt returns the category name through its
		// format rather than the code.
		CategoricalColumn type = (CategoricalColumn) g.getVertexTable().getColumn("type");
		assertEquals("AUTEUR", type.getValueAt(g.getFirstVertex(5)));
		assertEquals("MOT", type.getValueAt(g.getSecondVertex(5)));
		assertEquals("choléra", name(g, g.getSecondVertex(5)));
		// The edge's "period" column holds a year as an int.
		assertEquals(1884, ((IntColumn) g.getEdgeTable().getColumn("period")).get(5));
	}

	@Test
	public void claireTagsEdgesWithTheirMatrix() throws Exception {
		// ClaireParser takes the data directory as its argument; the graph is read from
		// nord.graphml inside it.
		ClaireParser.main(new String[] { "data/nord" });
		Graph g = read("data/nord/nord.graphml");
		assertEquals(6, g.getVerticesCount());
		// Edges come in groups of 8, 6 and 5; the first edge's period is 1 and the last edge's is
		// 3.
		assertEquals(8 + 6 + 5, g.getEdgesCount());
		IntColumn period = (IntColumn) g.getEdgeTable().getColumn("period");
		assertEquals(1, period.get(0));
		assertEquals(3, period.get(g.getEdgesCount() - 1));
		assertEquals("Lille", name(g, 0));
		assertEquals(75795, ((IntColumn) g.getVertexTable().getColumn("population")).get(0));
	}
}
