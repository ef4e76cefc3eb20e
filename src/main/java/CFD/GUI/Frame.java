package CFD.GUI;

import CFD.Solvers.EulerSolver;
import CFD.Structures.Grid;
import CFD.Structures.Solution;
import CFD.Visualizers.ColoredContourGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Top level application frame.
 *
 */

public class Frame extends JFrame {
	
	// attached applications
	private Grid grid;
	private Solution solution;
	private EulerSolver solver;
	private GridBagLayout layout;
	private SurfReader reader;
	private JPanel controller;
	private EulerOptions eulerOptions;
	private VisualizerOptions visOptions;
	private ColoredContourGraph graph;
	private JButton run, restart, pause, exit;
	
	/**
	 * Same shutdown order as the Exit button. JFrame runs window listeners before the
	 * EXIT_ON_CLOSE default, so this runs before the process ends.
	 */
	private class ClosingAdapter extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			solver.exit();
			solution.exit();
			grid.exit();
		}
	}
	
	// Constructor, initializes the documents and sets up the window.
	public Frame() {
		// create the main window
		super();
		setTitle("Interactive CFD Compressible Solver");
		// The 650x650 size is what the frame uses when it is not maximized.
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		Dimension size = new Dimension(650,650);
		this.setSize(size);
		layout = new GridBagLayout();
		this.setLayout(layout);
		// catch the window
		addWindowListener(new ClosingAdapter());
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// construct the components
		createComponents();
		
		// assemble the different documents separately
		assembleGUI();
		
		// do all the plumbing stuff here.
		createObservations();			// link the observer/observable stuff here.
		// Observers are linked before structures are shared, so notifications from the set calls
		// or later updates reach every listener.
		setupStructures();				// tell all views and nodes which structures to interact with.
		
		this.setVisible(true);			// make gui's visible
		// Runs last, after all links are in place and the window is showing.
		reader.populateCases();			// populate the grid choices

	}
	
	// The start: the window is built on the Swing event thread.
	public static void main(String[] args) {
		SwingUtilities.invokeLater(Frame::new);
	}
	
	// This simply creates the core components, the views
	private void createComponents() {
		grid = new Grid();
		solution = new Solution();
		solver = new EulerSolver();
		reader = new SurfReader();
		eulerOptions = new EulerOptions();
		visOptions = new VisualizerOptions();
		graph = new ColoredContourGraph();
	}
	
	// This method adds the visualizing components and nested panels
	private void assembleGUI() {
		
		// Add the surface reader view
		JPanel surfReaderView = reader.getView();	// assemble the surfreader default jpanels
		surfReaderView.setBorder(BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.GRAY,5), reader.getName()));
		GridBagConstraints c1 = new GridBagConstraints();
		// A weightx of 0 keeps the left column at its preferred width, so the graph takes all
		// extra width. The left panels split height by weighty 10, 15, 35 and 40.
		c1.weightx = 0;
	    c1.weighty = 10;
	    c1.gridx = 0;
	    c1.gridy = 0;
	    c1.gridwidth = 3;
	    c1.gridheight = 2;
	    c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.NORTHWEST;
	    layout.setConstraints(surfReaderView, c1);
	    this.add(surfReaderView);
	    
	    // Also add the controls to the window
	    controller = new JPanel();
	    // Must come after controller is created, because addControls adds the buttons to it.
	    addControls();
	    controller.setBorder(BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.GRAY,5), "Simulation Controls"));
	    c1 = new GridBagConstraints();
		c1.weightx = 0;
	    c1.weighty = 15;
	    c1.gridx = 0;
	    c1.gridy = 2;
	    c1.gridwidth = 3;
	    c1.gridheight = 2;
	    c1.fill = GridBagConstraints.BOTH;
	    layout.setConstraints(controller, c1);
	    this.add(controller);
	    
	    // Add the air flow options
	    JPanel eulerView = eulerOptions.getView();			// assemble the eulerOptions default jpanels
	    eulerView.setBorder(BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.GRAY,5), eulerOptions.getName()));
	    c1 = new GridBagConstraints();
	    c1.weightx = 0;
	    c1.weighty = 35;
	    c1.gridx = 0;
	    // Rows 4 and 5 hold nothing, and this panel covers rows 6 to 11.
	    c1.gridy = 6;
	    c1.gridwidth = 3;
	    c1.gridheight = 6;
	    c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.NORTHWEST;
	    layout.setConstraints(eulerView, c1);
	    this.add(eulerView);
	    
	    // Add the visualizer options
	    JPanel visView = visOptions.getView();			// assemble the visOptions default jpanels
	    visView.setBorder(BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.GRAY,5), visOptions.getName()));
	    c1 = new GridBagConstraints();
	    c1.weightx = 0;
	    c1.weighty = 40;
	    c1.gridx = 0;
	    c1.gridy = 12;
	    c1.gridwidth = 3;
	    c1.gridheight = 6;
	    c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.NORTHWEST;
	    layout.setConstraints(visView, c1);
	    this.add(visView);
	    
	    JPanel gView = graph.getView();			// assemble the graph default jpanels
		gView.setBorder(BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.GRAY,5), graph.getName()));
		c1 = new GridBagConstraints();
		c1.weightx = 100;
	    c1.weighty = 100;
	    c1.gridx = 3;
	    c1.gridy = 0;
	    c1.gridwidth = 10;
	    // Covers all 18 rows so the graph runs the full height beside the option panels.
	    c1.gridheight = 18;
	    c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.NORTHWEST;
	    layout.setConstraints(gView, c1);
	    this.add(gView);
	}
	
	// set up all communcations here.
	private void createObservations() {
		// first link options to visualizer / solver
		eulerOptions.addObserver(graph);
		// java.util.Observable notifies in reverse order of registration, so the solver hears
		// option changes before the graph does.
		eulerOptions.addObserver(solver);
		visOptions.addObserver(solution);
		visOptions.addObserver(solver);
		visOptions.addObserver(graph);
		// now link the structures
		grid.addObserver(eulerOptions);
		grid.addObserver(graph);
		grid.addObserver(solution);
		grid.addObserver(solver);
		solution.addObserver(visOptions);
		solution.addObserver(graph);
		solver.addObserver(visOptions);
	}
	
	// set up all links for data structures to draw from here
	private void setupStructures() {
		reader.set(grid);
		solver.set(grid);
		graph.set(grid);
		eulerOptions.set(grid);
		// and now for solutions
		solver.set(solution);
		graph.set(solution);
		visOptions.set(solution);
	}
	
	// draw some buttons and attach them to the little controller for the frame.
	private void addControls() {
		GridBagConstraints c;
		GridBagLayout layout = new GridBagLayout();

		run = new JButton("Run");
		run.addActionListener(controlListener);
		c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 5;
		c.gridheight = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(run, c);
		controller.add(run);
		
		restart = new JButton("Restart");
		restart.addActionListener(controlListener);
		c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 5;
		c.gridy = 0;
		c.gridwidth = 5;
		c.gridheight = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(restart, c);
		controller.add(restart);
		
		pause = new JButton("Pause");
		pause.addActionListener(controlListener);
		c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 5;
		c.gridheight = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(pause, c);
		controller.add(pause);
		
		exit = new JButton("Exit");
		exit.addActionListener(controlListener);
		c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 5;
		c.gridy = 2;
		c.gridwidth = 5;
		c.gridheight = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(exit, c);
		controller.add(exit);
	}
	
	private ActionListener controlListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			// Run button. when you press this button everything will happen.
			if (e.getSource() == run) {
				// change run button to disabled, others enabled
				run.setEnabled(false);
				restart.setEnabled(true);
				pause.setEnabled(true);
				// disable all options. we're running!
				reader.setActive(false);
				// The reader is set inactive before the solver starts. Nothing in this class sets
				// it active again, so the grid choice stays locked after the first run.
				solver.run();
			}
			else if (e.getSource() == restart) {
				// run button disabled, restart and pause enabled
				run.setEnabled(false);
				restart.setEnabled(true);
				pause.setEnabled(true);
				solver.restart();
			}
			else if (e.getSource() == pause) {
				// pause disabled, everything else enabled
				run.setEnabled(true);
				restart.setEnabled(true);
				// Pause enables Run again, but it does not re-enable the reader.
				pause.setEnabled(false);
				solver.pause();
			}
			else if (e.getSource() == exit) {
				// call start of app's exit code to handle the thread
				solver.exit();
				// Shuts down solver, then solution, then grid, the same order as ClosingAdapter.
				// System.exit does not fire windowClosing, so this shutdown does not run twice.
				solution.exit();
				grid.exit();
				// force a complete system jump.
				System.exit(0);
			}
		}
	};

}
