// Stand-in for the missing infovis library: maps positions to indices, with the inverse kept in step.
package infovis.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class Permutation {
	private final ArrayList<Integer> direct = new ArrayList<Integer>();
	private final int[] inverse;

	/** The identity of the given size. */
	public Permutation(int size) {
		inverse = new int[size];
		for (int i = 0; i < size; i++)
			direct.add(i);
		updateInverse();
	}

	public int getDirect(int position) {
		return direct.get(position);
	}

	/** The position of an index, or -1 while it is removed. */
	public int getInverse(int index) {
		return inverse[index];
	}

	/** Takes out the entry at a position; later entries move down by one. */
	public void remove(int position) {
		direct.remove(position);
		updateInverse();
	}

	/** Puts an index at a position; the entries from there move up by one. */
	public void insert(int position, int index) {
		direct.add(position, index);
		updateInverse();
	}

	private void updateInverse() {
		Arrays.fill(inverse, -1);
		for (int position = 0; position < direct.size(); position++)
			inverse[direct.get(position)] = position;
	}
}
