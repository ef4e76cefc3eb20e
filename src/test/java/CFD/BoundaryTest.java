/*
 * Tests the boundary chooser and its Outer, Slip and Zero buttons through the real window. One
 * test shows that, with viscosity on, switching boundary 0 from Slip to Zero and restarting raises
 * the converged drag. The other loads a small case whose boundary 0 has type 0 and checks that the
 * buttons are disabled for it.
 */
package CFD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

// The boundaries box and its Outer, Slip and Zero buttons (issue 4).
public class BoundaryTest {
	private FrameDriver ui;
	private File single;

	@After
	public void close() throws Exception {
		ui.close();
		if (single != null) single.delete();
	}

	private double convergedDrag() throws Exception {
		// Polls for up to the driver's 60 seconds.
		ui.waitFor(() -> ui.label("Convergence") < 1e-9);
		return ui.label("Drag");
	}

	@Test
	public void zeroWallRaisesTheViscousDrag() throws Exception {
		ui = new FrameDriver();
		assertTrue(ui.button("Slip").isSelected());
		// Selecting boundary 1 moves the buttons to its type, Outer.
		ui.choose(1, 1);
		assertTrue(ui.button("Outer").isSelected());
		ui.onEdt(() -> { ui.all(JCheckBox.class).get(0).doClick(); return null; });	// Viscous
		ui.click("Run");
		double slip = convergedDrag(), iterations = ui.label("Iteration");
		ui.choose(1, 0);
		ui.click("Zero");
		ui.click("Restart");
		// The count dropping below the slip run's final iteration shows that the restart took
		// effect before convergence is awaited again.
		ui.waitFor(() -> ui.label("Iteration") < iterations);
		assertTrue(convergedDrag() > slip + 0.01);
	}

	@Test
	public void boundaryWithoutDofDisablesTheButtons() throws Exception {
		// The zz- prefix sorts this case after the shipped ones, making it chooser entry 2. Its
		// header gives 3 nodes, 1 triangle, 0 quads, 3 faces and 2 types, with boundary 0 typed 0
		// and boundary 1 typed 1.
		single = FrameDriver.writeCase("zz-single.txt", "3 1 0 3 2\n0 0\n1 0\n0 1\n0 1 2\n0 1 0\n1 2 1\n2 0 0\n0\n1\n");
		ui = new FrameDriver();
		ui.choose(0, 2);
		assertFalse(ui.button("Outer").isEnabled());
		assertFalse(ui.button("Zero").isEnabled());
		ui.choose(1, 1);
		assertTrue(ui.button("Outer").isEnabled());
		assertTrue(ui.button("Outer").isSelected());
		// The two types in the header give two boundary entries.
		assertEquals(2, ui.all(JComboBox.class).get(1).getItemCount());
	}
}
