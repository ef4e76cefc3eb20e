package CFD.Visualizers;

import CFD.Structures.Grid;
import CFD.Structures.Solution;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * Draws the grid's triangles and quads scaled to fit the panel, aspect ratio kept: the mesh lines
 * until a solution arrives, then each element filled with a colour from its nodes' mean value,
 * blue at solution.min() to red at solution.max().
 */
public class ColoredContourGraph implements Observer {
	
	private Grid grid;
	private Solution solution;
	private int nodes, triangles, quads;	// sizes of the loaded grid
	private Double[] values;				// one value per node, null until a solution arrives
	
	// View section!
	private JPanel view = new JPanel() {
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			draw(g);
		}
	};
	
	public JPanel getView() { return view; }
	
	public String getName() { return "Solution"; }
	
	public void set(Grid g) { grid = g; }
	
	public void set(Solution s) { solution = s; }
	
	// Update Method for observers
	public void update(Observable o, Object arg) {
		if (o instanceof Grid && arg instanceof Integer[]) {
			Integer[] n = (Integer[])arg;
			nodes = n[0];
			triangles = n[1];
			quads = n[2];
			values = null;
			view.repaint();
		}
		else if (o instanceof Solution && arg instanceof Double[]) {
			values = (Double[])arg;
			view.repaint();
		}
	}
	
	private void draw(Graphics g) {
		if (nodes == 0) return;
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (int n = 0; n < nodes; n++) {
			Double[] p = grid.getNode(n);
			xMin = Math.min(xMin, p[0]);
			xMax = Math.max(xMax, p[0]);
			yMin = Math.min(yMin, p[1]);
			yMax = Math.max(yMax, p[1]);
		}
		// Insets keep the drawing clear of the titled border.
		Insets in = view.getInsets();
		int w = view.getWidth() - in.left - in.right, h = view.getHeight() - in.top - in.bottom;
		double scale = Math.min(w / (xMax - xMin), h / (yMax - yMin));
		double x0 = in.left + (w - scale * (xMax - xMin)) / 2, y0 = in.top + (h + scale * (yMax - yMin)) / 2;
		double low = 0, range = 0;
		if (values != null) {
			low = solution.min();
			range = solution.max() - low;
		}
		for (int e = 0; e < triangles + quads; e++) {
			Integer[] element = e < triangles ? grid.getTriangle(e) : grid.getQuadrilateral(e - triangles);
			Polygon shape = new Polygon();
			double sum = 0;
			for (Integer n : element) {
				Double[] p = grid.getNode(n);
				// Screen y grows downwards, so it is flipped.
				shape.addPoint((int)Math.round(x0 + scale * (p[0] - xMin)), (int)Math.round(y0 - scale * (p[1] - yMin)));
				if (values != null) sum += values[n];
			}
			if (values != null) {
				double f = range > 0 ? (sum / element.length - low) / range : 0.5;
				g.setColor(Color.getHSBColor((float)(2.0 / 3.0 * (1 - f)), 1f, 1f));
				g.fillPolygon(shape);
			}
			else {
				g.setColor(Color.DARK_GRAY);
				g.drawPolygon(shape);
			}
		}
	}
}
