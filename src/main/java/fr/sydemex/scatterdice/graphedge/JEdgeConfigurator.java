package fr.sydemex.scatterdice.graphedge;

import fr.sydemex.scatterdice.ScatterAxis;
import fr.sydemex.scatterdice.ScatterDicePanel;
import fr.sydemex.scatterdice.ScatterPlotMatrix;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A control panel that allows the user to change the parameters of the
 * EdgeRenderer associated with his/her ScatterPlotMatrix instance.
 * 
 * 
 */
public class JEdgeConfigurator extends JFrame implements Observer {
	/**
	 * Base class that handles drawing method specific settings.
	 * 
	 * @param <E>
	 */
	public static abstract class JDrawingConfigurator<E extends EdgeDrawingMethod> extends JSettingsPanel {
		/**
		 * A subclass of JSettingsPanel, so each drawing-method configurator lays out its controls
		 * as label/component rows.
		 */
		E method;
		ScatterDicePanel view;
		boolean commitEnabled = true;

		public JDrawingConfigurator(ScatterDicePanel view) {
			this.view = view;
		}

		public void setDrawingMethod(E m) {
			commitEnabled = false;
			method = m;
			update();
		}

		public E getDrawingMethod() {
			return method;
		}

		public void repaint() {
			if (view != null)
				view.repaint();
		}

		/**
		 * Widget listeners call commit(), so commits are blocked while doUpdate() writes values
		 * into the widgets. If doUpdate() throws, commits stay blocked.
		 */
		public void update() {
			commitEnabled = false;
			doUpdate();
			commitEnabled = true;
		}

		public void commit() {
			if (commitEnabled)
				doCommit();
		}

		public abstract void doUpdate(); // updates GUI from service classes

		public abstract void doCommit(); // updates service classes from GUI
	};

	/**
	 * A very simple JPanel that handles components with a label on the left
	 * side and a component (slider, combo box or JComponent) on the right side,
	 * just like in a setting dialog box for example.
	 */
	public static class JSettingsPanel extends JPanel {
		int rows = 0;

		public JSettingsPanel() {
			super(new SpringLayout());
		}

		/**
		 * rows counts label/component pairs, and the grid is rebuilt on each add. The 2-column
		 * grid assumes every child arrives through this method.
		 */
		public void add(String label, JComponent c) {
			add(new JLabel(label));
			add(c);
			rows++;
			SwingLayoutUtilities.makeCompactGrid(this, rows, 2, 6, 6, 6, 6);
		}
	};

	/**
	 * A simple JSlider subclass that handles real value between a given minimum
	 * and a given maximum.
	 */
	public static class JRealSlider extends JSlider {
		double min, max;

		public JRealSlider(double min, double max) {
			super(0, 1000);
			this.min = min;
			this.max = max;
			setPreferredSize(new Dimension(100, this.getPreferredSize().height));
		}

		public double getDoubleValue() {
			// The slider works in 0..1000 steps, so precision is (max - min) / 1000. For [0,1],
			// step 600 reads as 0.6.
			return min + (getValue() / 1000.0) * (max - min);
		}

		public void setDoubleValue(double value) {
			// Truncates, so with [0,1], 0.6009 becomes step 600. Requires max != min.
			setValue((int) ((value - min) / (max - min) * 1000.0));
		}
	}

	/**
	 * The parent panel
	 */
	ScatterDicePanel panel;

	/**
	 * General settings
	 */
	JComboBox coloring;
	JRealSlider contrast;
	JRealSlider quality;
	JComboBox transitions;

	/**
	 * Current drawing method
	 */
	JPanel drawingPanel;
	JComboBox method;
	JComponent drawingConfigurator; // The current drawing configurator
	JComponent emptyConfigurator;

	/**
	 * Rest
	 */
	JButton applyToAll;

	/**
	 * Blocks commit() while addComponents() or update() set widget values, because the listeners
	 * fire on programmatic changes too.
	 */
	private boolean commitEnabled = true;

	public JEdgeConfigurator(ScatterDicePanel mainpanel) {
		super("Links");
		panel = mainpanel;
		// Widgets must exist before update() writes into them. The observer is registered last, so
		// no notification reaches a half-built frame.
		addComponents();
		update();
		pack();
		setResizable(false);

		/**
		 * Whenever the current axis change, we must update the GUI
		 */
		if (panel != null)
			panel.getScatterPlot().addObserver(this);
	}

	public static void main(String args[]) {
		JEdgeConfigurator win = new JEdgeConfigurator(null);
		win.setDefaultCloseOperation(EXIT_ON_CLOSE);
		win.setVisible(true);
	}

	protected void addComponents() {
		commitEnabled = false;

		Container c = getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

		JSettingsPanel globalPanel = new JSettingsPanel();
		globalPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("General settings"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		c.add(globalPanel);

		contrast = new JRealSlider(0, 1);
		contrast.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				commit();
			}
		});
		globalPanel.add("Contrast:", contrast);

		quality = new JRealSlider(0, 1);
		quality.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				commit();
			}
		});
		globalPanel.add("Quality:", quality);

		coloring = new JComboBox(new String[] { "Average", "Gradient" });
		coloring.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				commit();
			}
		});
		globalPanel.add("Coloring:", coloring);

		transitions = new JComboBox(new String[] { "Straighten", "Interpolate", "3-D (test)", "Best" });
		transitions.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				commit();
			}
		});
		globalPanel.add("Transitions:", transitions);

		drawingPanel = new JPanel(new BorderLayout());
		drawingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Link drawing"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		c.add(drawingPanel);

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		drawingPanel.add(p, BorderLayout.NORTH);

		p.add(new JLabel("Method:   ")); // method selector
		// Combo indices are the positions in the factory's available-method array. commit() and
		// update() rely on this to map index to method and back.
		method = (panel == null) ? new JComboBox() : new JComboBox(getFactory().getAvailableMethods());
		method.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				commit();
			}
		});
		p.add(method);

		// Placeholder shown when the current method has no configurator. The window is packed once
		// and not resizable, so its preferred size fixes the space for configurators.
		drawingConfigurator = emptyConfigurator = new JComponent() {
			public Dimension getPreferredSize() {
				return new Dimension(200, 150);
			}
		};
		drawingPanel.add(emptyConfigurator, BorderLayout.CENTER);

		applyToAll = new JButton("Apply to all scatterplots");
		applyToAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyToAll();
			}
		});
		drawingPanel.add(applyToAll, BorderLayout.SOUTH);

		commitEnabled = true;
	}

	/**
	 * Every change event re-applies all four general settings, not only the widget that changed.
	 */
	protected void commit() {
		if (panel == null || !commitEnabled)
			return;

		panel.getScatterPlot().getEdgePlot().getEdgeRenderer().setQuality(quality.getDoubleValue());
		panel.getScatterPlot().getEdgePlot().getEdgeRenderer().setContrast(contrast.getDoubleValue());
		panel.getScatterPlot().getEdgePlot().getEdgeRenderer().setColorGradient(coloring.getSelectedIndex() == 1);
		// The selected index is passed directly as the animation method code, so the item order
		// must match the animator's codes.
		panel.getScatterPlot().getEdgePlot().getEdgeAnimator().setAnimationMethod(transitions.getSelectedIndex());

		ScatterPlotMatrix matrix = panel.getScatterPlotMatrix();
		ScatterAxis curX = matrix.getAxisAtColumn(matrix.getPosX());
		ScatterAxis curY = matrix.getAxisAtRow(matrix.getPosY());
		int currentMethod = getFactory().getMethodIndex(matrix.getEdgeDrawingFactory().getDrawingMethod(curX, curY));

		// The method for the current axis pair is replaced only when the selection differs. The
		// nested update() blocks commits, so its widget writes do not recurse back into here.
		if (currentMethod != method.getSelectedIndex()) {
			matrix.getEdgeDrawingFactory().setDrawingMethod(curX, curY,
					getFactory().getAvailableMethods()[method.getSelectedIndex()]);
			panel.getScatterPlot().setEdgeDrawingMethod(matrix.getEdgeDrawingFactory().getDrawingMethod(curX, curY));
			update(); // updates the configurator for the current drawing method
		}

		if (panel != null)
			panel.repaint();
	}

	/**
	 * Copies current drawing settings to all scatterplots.
	 */
	protected void applyToAll() {
		if (panel == null || !commitEnabled)
			return;

		ScatterPlotMatrix matrix = panel.getScatterPlotMatrix();
		ScatterAxis curX = matrix.getAxisAtColumn(matrix.getPosX());
		ScatterAxis curY = matrix.getAxisAtRow(matrix.getPosY());
		EdgeDrawingMethod model = matrix.getEdgeDrawingFactory().getDrawingMethod(curX, curY);

		ArrayList<ScatterAxis> axes = matrix.getAxes();

		// Visits every ordered axis pair, diagonal included. Each pair gets its own copy(), so the
		// pairs do not share one instance.
		for (ScatterAxis x : axes) {
			for (ScatterAxis y : axes) {
				// Identity comparison; the current pair keeps the model instance itself.
				if (x == curX && y == curY)
					continue;

				EdgeDrawingMethod copy = model.copy();
				matrix.getEdgeDrawingFactory().setDrawingMethod(x, y, copy);
				panel.getScatterPlot().setEdgeDrawingMethod(model); // the current pair's
				update(); // updates the configurator for the current drawing
							// method
			}
		}

		if (panel != null)
			panel.repaint();
	}

	protected void update() {
		if (panel == null)
			return;

		// The setters below fire the listeners, and commit() would otherwise write partly
		// refreshed values back to the renderer.
		commitEnabled = false;

		// Updates general settings
		quality.setDoubleValue(panel.getScatterPlot().getEdgePlot().getEdgeRenderer().getQuality());
		contrast.setDoubleValue(panel.getScatterPlot().getEdgePlot().getEdgeRenderer().getContrast());
		coloring.setSelectedIndex(panel.getScatterPlot().getEdgePlot().getEdgeRenderer().isColorGradient() ? 1 : 0);
		transitions.setSelectedIndex(panel.getScatterPlot().getEdgePlot().getEdgeAnimator().getAnimationMethod());

		// Updates specific drawing method settings
		ScatterPlotMatrix matrix = panel.getScatterPlotMatrix();
		ScatterAxis curX = matrix.getAxisAtColumn(matrix.getPosX());
		ScatterAxis curY = matrix.getAxisAtRow(matrix.getPosY());
		// getMethodIndex() must return a valid combo index for the current pair's method.
		method.setSelectedIndex(getFactory().getMethodIndex(matrix.getEdgeDrawingFactory().getDrawingMethod(curX, curY)));

		// Updates the drawing configurator of the new method
		EdgeDrawingMethod m = matrix.getEdgeDrawingFactory().getDrawingMethod(curX, curY);
		if (m instanceof Customizable) {
			setDrawingConfigurator(((Customizable) m).getConfigurator(panel));
		} else {
			setDrawingConfigurator(null);
		}

		commitEnabled = true;
	}

	/**
	 * Sets a configurator in the configurator panel. If c is null, an empty
	 * panel is used as configurator.
	 * 
	 * @param c
	 *            the new configurator to set.
	 */
	protected void setDrawingConfigurator(JComponent c) {
		if (c == null)
			c = emptyConfigurator;

		drawingPanel.remove(drawingConfigurator); // removes the old
		// With BorderLayout, an add with no constraint is placed in CENTER. Index 1 keeps it
		// between the method row and the apply button.
		drawingPanel.add(c, 1); // adds the new
		// Needed because the swap happens after the frame is shown.
		drawingPanel.validate(); // relayout
		drawingPanel.repaint(); // repaint

		drawingConfigurator = c;
	}

	/**
	 * 
	 * @return the EdgeDrawingFactory associated with the current scatterplot
	 *         matrix.
	 */
	public EdgeDrawingFactory getFactory() {
		return panel.getScatterPlotMatrix().getEdgeDrawingFactory();
	}

	/**
	 * Used by the scatterplot to notify this object that it needs updating from
	 * the current config.
	 */
	@Override
	public void update(Observable observable, Object obj) {
		// Called on scatter plot notifications, for example when the current axes change, so the
		// widgets follow the active pair.
		update();
	}

	/**
	 * A drawing method implementing this supplies its own settings panel for the "Link drawing"
	 * box; other methods get the empty placeholder.
	 */
	public static interface Customizable {
		public JComponent getConfigurator(final ScatterDicePanel view);
	}
}
