/*
 * Tests the window title, the grid chooser's sorted listing and loading, and the handling of an
 * unreadable case. The first case loads while the window is built, before the driver attaches its
 * observer, so gridMessages records only the later loads. A broken case must show the Grid Error
 * dialog and leave the earlier grid in place with no notice sent.
 */
package CFD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// The window, the grid chooser and the display choice (issue 2).
public class FrameTest {
	private FrameDriver ui;
	private File broken;

	@After
	public void close() throws Exception {
		if (ui != null) ui.close();
		if (broken != null) broken.delete();
	}

	@Test
	public void opensOnTheFirstCaseAndLoadsTheOther() throws Exception {
		ui = new FrameDriver();
		assertEquals("Interactive CFD Compressible Solver", ui.frame.getTitle());
		List<Object> cases = ui.onEdt(() -> {
			List<Object> items = new ArrayList<Object>();
			JComboBox<?> chooser = ui.all(JComboBox.class).get(0);
			for (int i = 0; i < chooser.getItemCount(); i++) items.add(chooser.getItemAt(i));
			return items;
		});
		assertEquals(List.of("airfoil-naca0012.txt", "channel-bump.txt"), cases);
		// the first case is loaded: its last triangle joins nodes of the 200
		assertTrue(ui.grid().getTriangle(319)[2] < 200);
		ui.choose(0, 1);
		// Channel-bump counts in notice order: 217 nodes, 0 triangles, 180 quads, 72 boundary
		// faces and 4 types.
		assertArrayEquals(new Integer[] {217, 0, 180, 72, 4}, (Integer[])ui.gridMessages.get(0));
		assertArrayEquals(new Integer[] {1, 2, 0}, ui.grid().getBoundaryFace(1));
		// a display variable chosen before any solution throws nothing
		ui.choose(2, 5);
	}

	@Test
	public void brokenCaseShowsItsMessageAndKeepsTheGrid() throws Exception {
		// The second node row has x where a number belongs, so the scanner throws before grid.load
		// is reached.
		broken = FrameDriver.writeCase("zz-broken.txt", "3 1 0 0 0\n0 0\n1 x\n");
		ui = new FrameDriver();
		// invokeLater is used because the modal error dialog would block an invokeAndWait call
		// until the dialog closed, leaving the test unable to close it.
		SwingUtilities.invokeLater(() -> ui.all(JComboBox.class).get(0).setSelectedIndex(2));
		ui.closeDialog("Grid Error");
		assertTrue(ui.gridMessages.isEmpty());
		// An x of 1.0 comes from the first case still loaded; the broken file's node 0 has an x of
		// 0.
		assertEquals(Double.valueOf(1.0), ui.grid().getNode(0)[0]);
	}
}
