/*
 * Shows a variable chooser above seven labels and sits between the solver and the views. As an
 * Observable it passes each chooser selection on to its own observers; as an Observer it rewrites
 * its labels when a Solution or an EulerSolver notifies it. A Solution notice refreshes only Max
 * and Min, and reads them through the Solution given to set rather than from the notice, so set
 * must be called before that Solution first notifies. An EulerSolver notice fills the other five
 * labels from fixed slots of its array.
 */
package CFD.GUI;

import CFD.Solvers.EulerSolver;
import CFD.Structures.Solution;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Display options. Choosing a variable notifies the observers with Object[]{Integer index}, in
 * Solution's order; the labels show the shown variable's range and the solver's analysis.
 */
public class VisualizerOptions extends Observable implements Observer {
	
	public VisualizerOptions() { createView(); }
	
	private Solution solution;
	
	// View section!
	private JPanel view;
	private JComboBox<String> variables;
	private JLabel max, min, iteration, convergence, lift, drag, ratio;
	
	public JPanel getView() { return view; }
	
	public String getName() { return "Display Options"; }
	
	public void set(Solution s) { solution = s; }
	
	// Update Method for observers
	public void update(Observable o, Object arg) {
		// Any other pairing of source and argument type is ignored, so a notice with the wrong
		// array type changes no label.
		if (o instanceof Solution && arg instanceof Double[]) {
			max.setText("Max: " + solution.max());
			min.setText("Min: " + solution.min());
		}
		else if (o instanceof EulerSolver && arg instanceof double[]) {
			double[] a = (double[])arg;
			// Slot 0 carries the iteration count as a double; the cast drops the fraction, so
			// 120.0 shows as 120.
			iteration.setText("Iteration: " + (long)a[0]);
			convergence.setText("Convergence: " + a[EulerSolver.CONVERGENCE_INDEX]);
			lift.setText("Lift: " + a[EulerSolver.LIFT_INDEX]);
			drag.setText("Drag: " + a[EulerSolver.DRAG_INDEX]);
			ratio.setText("Lift/Drag: " + a[EulerSolver.RATIO_INDEX]);
		}
	}
	
	// One column: the combo box, then a label a row.
	private void createView() {
		view = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		view.setLayout(layout);
		
		// Observers get only the index, 0 for Density through 5 for Pressure, so reordering these
		// names changes what each index means to them.
		variables = new JComboBox<String>(new String[] {"Density", "X Momentum", "Y Momentum", "Energy", "Mach", "Pressure"});
		variables.addActionListener(variableListener);
		max = new JLabel("Max: ");
		min = new JLabel("Min: ");
		iteration = new JLabel("Iteration: ");
		convergence = new JLabel("Convergence: ");
		lift = new JLabel("Lift: ");
		drag = new JLabel("Drag: ");
		ratio = new JLabel("Lift/Drag: ");
		JComponent[] rows = {variables, max, min, iteration, convergence, lift, drag, ratio};
		for (int r = 0; r < rows.length; r++) {
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 100;
			c.weighty = 100;
			c.gridx = 0;
			c.gridy = r;
			c.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints(rows[r], c);
			view.add(rows[r]);
		}
	}
	
	private ActionListener variableListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Observable sends nothing from notifyObservers unless setChanged was called first.
			setChanged();
			notifyObservers(new Object[] {Integer.valueOf(variables.getSelectedIndex())});
		}
	};
}
