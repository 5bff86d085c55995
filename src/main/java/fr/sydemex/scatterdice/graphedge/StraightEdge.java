package fr.sydemex.scatterdice.graphedge;

import java.awt.Shape;

public class StraightEdge implements EdgeDrawingMethod {

	double pos1[] = new double[] {0,0,0};
	double pos2[] = new double[] {0,0,0};
	
	public EdgeDrawingMethod copy() {
		// Endpoints are not copied; the new edge sits at the origin until setExtremities is
		// called.
		return new StraightEdge();
	}
	
	public void setCoordinatesMapping(int coorXTemp, int coorYTemp, int coorZTemp, int signX, int signY, int signZ) {
		// Ignores this, since it doesn't use the angle of the lines to set the curvature
	}
	
	/**
	 * Values are copied, so later changes to the caller's arrays do not move the edge.
	 */
	public void setExtremities(double p1[], double p2[]) {
		Util.cp(p1, pos1);
		Util.cp(p2, pos2);
	}
	
	public void getPoint(double t, double pos[]) {		
		Util.avg(pos1, pos2, t, pos);
	}
	
	/**
	 * Uses the same 1000 scaling as SplineEdge.pick, and z is ignored.
	 */
	public boolean pick(Shape s) {
		
		/*
		 *  Only the endpoints are tested, 
		 *  not the whole line.
		 */
		
		if (s.contains(pos1[0]*1000, pos1[1]*1000) ||
				s.contains(pos2[0]*1000, pos2[1]*1000)) return true;
		else return false;
			
			
	}
}
