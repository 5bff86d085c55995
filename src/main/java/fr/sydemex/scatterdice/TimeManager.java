/*
 * Detects whether the graph's edges carry a time-like column and exposes that column's distinct
 * values as sorted periods. At construction, findPeriods scans the edge table, keeps the columns
 * that pass its tests and selects the first as current, which fills periods. hasTime reports
 * whether that happened, and setCurrentTimeColumn can later switch to another candidate.
 */
package fr.sydemex.scatterdice;

import cern.colt.list.DoubleArrayList;
import cern.colt.map.OpenDoubleIntHashMap;

import infovis.Column;
import infovis.Graph;
import infovis.Table;
import infovis.column.NumberColumn;
import infovis.utils.RowIterator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class deals with time series features of the ScatterPlotMatrix
 * 
 */
public class TimeManager {
	
	private Graph graph;
	private double[] periods;
	private NumberColumn[] possibleTimeColumn;
	private NumberColumn currentTimeColumn;

	TimeManager(ScatterPlot scatterPlot){
		graph=scatterPlot.getGraph();
		findPeriods();
	}
	
	public double[] getPeriods(){
		return periods;
	}
	
	public NumberColumn getCurrentTimeColumn(){
		return currentTimeColumn;
	}

	
	public boolean hasTime() {
		return periods!=null;
	}
	
	/**
	 * Find columns to consider for the time series flavor of the ScatterPLotMatrix
	 */
	private void findPeriods(){
		if(graph==null)
			return;
		
		ArrayList<NumberColumn> possibleColumns = new ArrayList<NumberColumn>();
		Table et = graph.getEdgeTable();
		for (int c=0;c<et.getColumnCount();c++){
			Column col = et.getColumnAt(c);
			// A candidate is a non-internal numeric edge column with at most 20 distinct values
			// whose name, prefixed by "e:", is also a vertex table column.
			if(! col.isInternal() ){
				if( col instanceof NumberColumn){
					
					NumberColumn ncol = (NumberColumn) col;
					OpenDoubleIntHashMap dist = computeDistribution(ncol);
					
					// does it have a reasonable number of values ?
					if(dist.size()<=20){
						String name = col.getName();
						if(graph.getVertexTable().getColumn("e:"+name)!=null){
							possibleColumns.add(ncol);
						}
					}
				}
			}
		}
		
		// With no candidate, periods stays null, so hasTime returns false.
		if(possibleColumns.isEmpty())
			return;

		possibleTimeColumn = new NumberColumn[possibleColumns.size()];
		possibleColumns.toArray(possibleTimeColumn);
		
		setCurrentTimeColumn(possibleTimeColumn[0]);
		
	}

	
	public void setCurrentTimeColumn(NumberColumn currentTimeColumn) {
		
		// Passing the current column again does nothing. A column not among the candidates,
		// compared by identity, throws.
		if(this.currentTimeColumn==currentTimeColumn)
			return;
		
		for(int i=0;i<possibleTimeColumn.length;i++){
			if(possibleTimeColumn[i]==currentTimeColumn){
				
				this.currentTimeColumn = currentTimeColumn;
				OpenDoubleIntHashMap dist = computeDistribution(currentTimeColumn);
				DoubleArrayList values = new DoubleArrayList(dist.size());
				// Arrays.sort then puts the keys in ascending order, so values 2001, 2000, 2001,
				// 2002 give periods {2000, 2001, 2002}.
				dist.keysSortedByValue(values);
				periods = values.elements();
				Arrays.sort(periods);
				
				return;
			}
		}
		
		throw new RuntimeException("Invalid time column");
	}
	
	/**
	 * Counts how often each value occurs across the column's rows; for 3, 5, 3 the map holds 3→2
	 * and 5→1. The map's size is the distinct-value count.
	 */
	public OpenDoubleIntHashMap computeDistribution(NumberColumn col) {
		OpenDoubleIntHashMap dist = new OpenDoubleIntHashMap();
        RowIterator iter = col.iterator();
        while (iter.hasNext()) {
            double v = col.getDoubleAt(iter.nextRow());
            if (dist.containsKey(v)) {
                dist.put(v, dist.get(v) + 1);
            } else {
                dist.put(v, 1);
            }
        }
		return dist;
	}
	
}
