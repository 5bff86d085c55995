package infovis.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PermutationTest {

	@Test
	public void removeThenInsertMovesOneEntryAndKeepsTheInverse() {
		Permutation p = new Permutation(5);
		int index = p.getDirect(1);
		p.remove(1);
		assertEquals(-1, p.getInverse(index));
		p.insert(3, index);
		int[] expected = { 0, 2, 3, 1, 4 };
		for (int position = 0; position < 5; position++) {
			assertEquals(expected[position], p.getDirect(position));
			assertEquals(position, p.getInverse(p.getDirect(position)));
		}
	}
}
