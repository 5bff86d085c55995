package fr.sydemex.scatterdice.graphedge;

import static java.lang.Math.*;

import fr.sydemex.scatterdice.ScatterDicePanel;
import fr.sydemex.scatterdice.graphedge.JEdgeConfigurator.JDrawingConfigurator;
import fr.sydemex.scatterdice.graphedge.JEdgeConfigurator.JRealSlider;

import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Drawing links from nodes with a bezier curve.
 */
public class SplineEdge implements EdgeDrawingMethod, JEdgeConfigurator.Customizable {
	double bendAngle = Math.PI/3; // radians
	int bendAngleSign = 1;
	double bendFactor = 1;
	public final static int VERTICAL = 0;
	public final static int HORIZONTAL = 1;
	public final static int BOTH = 2;
	int orientation;
	int currentEdgeOrientation;
	int baseAxis;
	int bendAxis;
	int otherAxis;
	int baseSign;
	int bendSign;
	/**
	 * Four control points make a cubic Bezier curve, and each point has three coordinates.
	 */
	final int cn = 4;
	
	/**
	 * Row 0 is the start point and row 3 the end point; rows 1 and 2 are the tangent handles.
	 */
	protected double[][] cpoint = new double[cn][3];

	/*
	 * Working copy of the control points used while evaluating the curve.
	 */
	protected double[][] _cpoint = new double[cn][3];	
	
	public SplineEdge() {

	}
	
	/**
	 * The axis mapping is not carried over, so setCoordinatesMapping must be called on the copy
	 * before setExtremities.
	 */
	public EdgeDrawingMethod copy() {
		SplineEdge copy = new SplineEdge();
		copy.setBendingAmount(this.getBendingAmount());
		copy.setBendingAngle(this.getBendingAngle());		
		copy.setOrientation(this.getOrientation());
		return copy;
	}
	
	/**
	 * Orientation is still VERTICAL here, so x becomes the base axis, y the bend axis and z the
	 * other axis.
	 */
	public SplineEdge(double defaultAngle, double defaultCurvature) {
		setBendingAngle(defaultAngle);
		setBendingAmount(defaultCurvature);
		setCoordinatesMapping(0, 1, 2, 1, 1, 1);
	}
	
	/**
	 * VERTICAL takes the y argument as bend axis, while HORIZONTAL and BOTH take x. The z
	 * arguments are not read; the third axis is derived.
	 */
	public void setCoordinatesMapping(int x, int y, int z, int signx, int signy, int signz) {
		if (orientation == VERTICAL) {
			setBaseAxis(x);
			setBendAxis(y);
			setBendingAngleSign(signy);
			baseSign = signx;
			bendSign = signy;
			currentEdgeOrientation = VERTICAL;
		}
		else if (orientation == HORIZONTAL || orientation == BOTH) {
			setBaseAxis(y);
			setBendAxis(x);
			setBendingAngleSign(signx);
			baseSign = signy;
			bendSign = signx;
			currentEdgeOrientation = HORIZONTAL;
		}
	}
	
	public int getOrientation() {
		return orientation;
	}
	
	/**
	 * With BOTH the current orientation is left as is and chosen per edge in setExtremities.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (orientation != BOTH)
			setCurrentEdgeOrientation(orientation);
	}
	
	protected void setCurrentEdgeOrientation(int newOrientation) {
		if (currentEdgeOrientation != newOrientation) {
			switchOrientations();
		}
	}
	
	/**
	 * Swapping base and bend leaves otherAxis unchanged, since their sum stays the same.
	 */
	protected void switchOrientations() {
		currentEdgeOrientation = (currentEdgeOrientation == VERTICAL) ? HORIZONTAL : VERTICAL;
		int bend = bendAxis;
		setBendAxis(baseAxis);
		setBaseAxis(bend);
		bend = bendSign;
		bendSign = baseSign;
		baseSign = bend;
		setBendingAngleSign(bendSign);
	}
	
	private void setBendAxis(int axis) {
		this.bendAxis = axis;
		// Axes are 0, 1 and 2, so the third is 3 minus the other two: base 0 and bend 1 give 2.
		// This holds only once both axes are set and distinct.
		this.otherAxis = 3 - (bendAxis + baseAxis);
	}
	
	private void setBaseAxis(int axis) {
		this.baseAxis = axis;
		this.otherAxis = 3 - (bendAxis + baseAxis);
	}
	

	/**
	 * Defines the angle of the curve, in radians between 0 and Pi/2.
	 * @param bendAngle
	 */
	public void setBendingAngle(double bendAngle) {
		this.bendAngle = bendAngle;
	}
	
	public double getBendingAngle() {		 
		return bendAngle;
	}
	
	/** 
	 * Defines which way the line bends
	 */
	private void setBendingAngleSign(int sign) {
		bendAngleSign = sign;
	}
	
	/**
	 * Defines how much curvature the line has. 
	 * From -2 to 2. 
	 * From 0 to 1, meaning that the regression line always has enough
	 * curvature to not follow the starting point's dimension before 
	 * going to the finish point's dimension.
	 * From 1 to 2, the regression line follows the starting point's dimension
	 * for more than half of the distance.
	 * -1 to 0, meaning that the regression line always has enough
	 * curvature to not follow the finish point's dimension before 
	 * going to the starting point's dimension.
	 * From -2 to -1, the regression line follows the finish point's dimension
	 * for more than half of the distance
	 * @param bendFactor -2 to 2
	 */
	public void setBendingAmount(double bendFactor) {
		this.bendFactor = bendFactor;
	}
	
	public double getBendingAmount() {		 
		return bendFactor;
	}
	
	protected void setSpline(double x_coor[], double y_coor[]) {

	}
	
	/**
	 * Sets the values of the control points of the Bezier Spline
	 */
	public void setExtremities(double[] pos1, double[] pos2) {
		
		// Sets the control points based on the last set angle
		// and the points
		
		// with BOTH, bend along the axis with the smaller extent
		if (orientation == BOTH) {
			// On a tie, a bend axis of index 0 is switched away, so the choice depends only on the
			// endpoints and not on the previous edge. The switch persists into later calls.
			if (abs(pos1[baseAxis] - pos2[baseAxis]) == abs(pos1[bendAxis] - pos2[bendAxis])) {
				if (bendAxis == VERTICAL)
					switchOrientations();
			}
			else if (abs(pos1[baseAxis] - pos2[baseAxis]) < abs(pos1[bendAxis] - pos2[bendAxis]))
				switchOrientations();
		}
		
		// Distance in the base/other plane, ignoring the bend axis. Example: (0,0,0) to (3,5,4)
		// with base 0 and bend 1 gives sqrt(9+16) = 5.
		double baseDistance = sqrt((pos2[baseAxis] - pos1[baseAxis])*(pos2[baseAxis] - pos1[baseAxis]) + (pos2[otherAxis] - pos1[otherAxis])*(pos2[otherAxis] - pos1[otherAxis]));
		// With factor 1 the example gives 2.5; negative factors give a negative length.
		double tangentLength = baseDistance * bendFactor * 0.5;
		double bendAngle2 = bendAngle; 
		// Mirroring the angle keeps the base component positive and flips the bend component. With
		// angle PI/3 and factor -1, width is 1.25 and height -2.17; with factor 1 they are 1.25
		// and 2.17.
		if (bendFactor < 0)
			bendAngle2 = PI - bendAngle2;
	
		// Define the direction of the tangents
		double tangentWidth = tangentLength * cos(bendAngle2 * bendAngleSign); 
		double tangentHeight = tangentLength * sin(bendAngle2 * bendAngleSign);
		
		// Avoids dividing by zero; tangentLength is then 0, so base_t is 0 too.
		if (baseDistance == 0)
			baseDistance = 0.00001;
		// Equals bendFactor*0.5*cos(angle), so 1.25/5 = 0.25 in the example. At factor 1 and angle
		// 0 both handles meet at the midpoint, and above that they cross.
		double base_t = tangentWidth / baseDistance;

		cpoint[0][0] = pos1[0];
		cpoint[0][1] = pos1[1];
		cpoint[0][2] = pos1[2];	

		cpoint[1][baseAxis] = pos1[baseAxis] + (pos2[baseAxis] - pos1[baseAxis]) * base_t ;
		// Both handles take the same bend offset from their own end, so the curve bulges to one
		// side: (1.25, 2.17, 1) and (2.25, 7.17, 3) in the example.
		cpoint[1][bendAxis] = pos1[bendAxis] + tangentHeight;
		cpoint[1][otherAxis] = pos1[otherAxis] + (pos2[otherAxis] - pos1[otherAxis]) * base_t;
		
		cpoint[2][baseAxis] = pos2[baseAxis] - (pos2[baseAxis] - pos1[baseAxis]) * base_t;
		cpoint[2][bendAxis] = pos2[bendAxis] + tangentHeight;
		cpoint[2][otherAxis] =  pos2[otherAxis] - (pos2[otherAxis] - pos1[otherAxis]) * base_t;

		cpoint[3][0] = pos2[0];
		cpoint[3][1] = pos2[1];
		cpoint[3][2] = pos2[2];

	}
	
	/**
	 * Returns the position of the point at parameter t
	 */
	public void getPoint(double t, double pos[]) {		
		
		// Works on a copy so that cpoint survives evaluation.
		for (int i = 0; i<cn; i++)
			Util.cp(cpoint[i], _cpoint[i]);
		
		// Each pass blends adjacent points and leaves the curve point in _cpoint[0]; t = 0 gives
		// the start, t = 1 the end.
		for (int j=cn-1; j>0; j--) {
			for (int i=0; i<j; i++) {
				_cpoint[i][0] = (1-t)*_cpoint[i][0] + t*_cpoint[i+1][0];
				_cpoint[i][1] = (1-t)*_cpoint[i][1] + t*_cpoint[i+1][1];
				_cpoint[i][2] = (1-t)*_cpoint[i][2] + t*_cpoint[i+1][2];          
			}
		}

		Util.cp(_cpoint[0], pos);
	}
	
	/**
	 * One panel is shared by all instances and keeps the view it was first built with; later calls
	 * only retarget and refresh it.
	 */
	static JDrawingConfigurator<SplineEdge> configurator = null;
	
	/**
	 * Returns the configuration panel that allows the interactive edition and configuration
	 * of this class
	 *
	 * @param view The main display in order to make it update
	 * @return The configuration object
	 */
	public JComponent getConfigurator(final ScatterDicePanel view) {
			
		if (configurator == null) {
			configurator = new JDrawingConfigurator<SplineEdge>(view) {
				final JComboBox direction;
				final JRealSlider curvature;
				final JRealSlider angle;
				
				{
					// Item order must match VERTICAL, HORIZONTAL, BOTH, because the selected index
					// is used as the orientation.
					direction = new JComboBox(new String[] {"Vertical", "Horizontal", "Both"});
					direction.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							commit();
						}
					});
					add("Direction:", direction);
					
					// Slider ranges match the documented bending amount and angle ranges.
					curvature = new JRealSlider(-2.0, 2.0);
					curvature.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							commit();
						}
					});
					add("Curvature:", curvature);
					
					angle = new JRealSlider(0.0, PI / 2.0);
					angle.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							commit();
						}
					});
					add("Angle:", angle);
				}
				
				@Override
				public void doUpdate() {
					direction.setSelectedIndex(getDrawingMethod().getOrientation());
					curvature.setDoubleValue(getDrawingMethod().bendFactor);
					angle.setDoubleValue(getDrawingMethod().bendAngle);
				}

				@Override
				public void doCommit() {
					getDrawingMethod().setOrientation(direction.getSelectedIndex());
					getDrawingMethod().setBendingAmount(curvature.getDoubleValue());
					getDrawingMethod().setBendingAngle(angle.getDoubleValue());
					this.repaint();
				}				
			};
		}
		
		configurator.setDrawingMethod(this);
		configurator.update();
		return configurator; 
	}
	

	/**
	 * Endpoints are scaled by 1000 before testing, so s is in that scaled space; z is ignored.
	 */
	public boolean pick(Shape s) {
		double x1 = cpoint[0][0];
		double y1 = cpoint[0][1];
		double x2 = cpoint[3][0];
		double y2 = cpoint[3][1];
		/*
		 *  Only the endpoints are tested, 
		 *  not the whole line.
		 */
		
		if (s.contains(x1*1000, y1*1000) ||
				s.contains(x2*1000, y2*1000)) return true;
		else return false;
			
			
	}

}
