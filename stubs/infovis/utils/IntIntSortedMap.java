// Stand-in for the missing infovis library: a sorted map from int to int.
package infovis.utils;

import java.util.TreeMap;

@SuppressWarnings("serial")
public class IntIntSortedMap extends TreeMap<Integer, Integer> {
}
