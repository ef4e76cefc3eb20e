package CFD.GUI;

import CFD.Structures.Grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Grid chooser. Lists the case files of the grids/ folder and loads the chosen one into the Grid.
 * A case file is plain text: a header with the node, triangle, quad, boundary face and boundary
 * type counts, then the rows in that order (x y; three node numbers; four node numbers; node,
 * node and boundary number; one type), node and boundary numbers 0-based.
 */
public class SurfReader {
	
	public SurfReader() { createView(); }
	
	private Grid grid;					// the grid the cases are loaded into
	private File folder = new File("grids");
	
	// View section!
	private JPanel view;
	private JComboBox<String> cases;
	
	public JPanel getView() { return view; }
	
	public String getName() { return "Grid"; }
	
	public void set(Grid g) { grid = g; }
	
	// enables or disables the choice of grid
	public void setActive(boolean active) { cases.setEnabled(active); }
	
	private void createView() {
		view = new JPanel();
		cases = new JComboBox<String>();
		view.add(cases);
	}
	
	// lists the case files and loads the first
	public void populateCases() {
		String[] names = folder.list();
		if (names == null) names = new String[0];
		Arrays.sort(names);
		for (String name : names) cases.addItem(name);
		// Added after the items, so filling the box loads nothing twice.
		cases.addActionListener(caseListener);
		if (names.length > 0) load(names[0]);
	}
	
	// reads one case file; on any failure the Grid stays as it was
	private void load(String name) {
		// The root locale reads a dot as the decimal mark whatever the machine's language.
		try (Scanner in = new Scanner(Files.newBufferedReader(new File(folder, name).toPath())).useLocale(Locale.ROOT)) {
			Double[][] nodes = new Double[in.nextInt()][];
			Integer[][] triangles = new Integer[in.nextInt()][];
			Integer[][] quads = new Integer[in.nextInt()][];
			Integer[][] faces = new Integer[in.nextInt()][];
			Integer[] types = new Integer[in.nextInt()];
			for (int n = 0; n < nodes.length; n++) nodes[n] = new Double[] {in.nextDouble(), in.nextDouble()};
			readRows(in, triangles, 3);
			readRows(in, quads, 4);
			readRows(in, faces, 3);
			for (int b = 0; b < types.length; b++) types[b] = in.nextInt();
			grid.load(nodes, triangles, quads, faces, types);
		}
		catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(view, "Cannot read the case " + name + ":\n" + e,
					"Grid Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private static void readRows(Scanner in, Integer[][] rows, int width) {
		for (int r = 0; r < rows.length; r++) {
			rows[r] = new Integer[width];
			for (int i = 0; i < width; i++) rows[r][i] = in.nextInt();
		}
	}
	
	private ActionListener caseListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			load((String)cases.getSelectedItem());
		}
	};
}
