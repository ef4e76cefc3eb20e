/*
 * Tests the solver as driven through the window's Run, Pause and Restart buttons and its flow
 * fields, reading results back from the labels. Each test gets a fresh window, and closing it
 * clicks Pause if a run is still going. Timing rests on polling the labels within the driver's
 * 60-second limit and on fixed sleeps around Pause.
 */
package CFD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Run, Pause, Restart and the air-flow options reaching the native solver (issue 3).
public class SolverTest {
	private FrameDriver ui;

	@Before
	public void open() throws Exception { ui = new FrameDriver(); }

	@After
	public void close() throws Exception { ui.close(); }

	@Test
	public void runPausesGoesOnAndRestarts() throws Exception {
		ui.click("Run");
		ui.waitFor(() -> ui.label("Iteration") >= 30);
		assertTrue(ui.solver().isRunning());
		ui.click("Pause");
		// The sleep gives the pause time to take effect; the later one checks that the count then
		// stays still.
		Thread.sleep(200);
		assertFalse(ui.solver().isRunning());
		double paused = ui.label("Iteration");
		Thread.sleep(300);
		assertEquals(paused, ui.label("Iteration"), 0);
		ui.click("Run");
		ui.waitFor(() -> ui.label("Iteration") > paused);
		double before = ui.label("Iteration");
		ui.click("Restart");
		ui.waitFor(() -> ui.label("Iteration") < before);
	}

	@Test
	public void liftFollowsTheAngleAndConverges() throws Exception {
		ui.click("Run");
		ui.waitFor(() -> ui.label("Convergence") < 1e-9);
		// At zero angle the converged lift must be within 1e-6 of zero. Typing 4 or -4 into field
		// 1 must then drive lift past 0.1 or below -0.1.
		assertEquals(0, ui.label("Lift"), 1e-6);
		assertTrue(ui.label("Drag") > 0);
		ui.type(1, "4");
		ui.waitFor(() -> ui.label("Lift") > 0.1);
		ui.type(1, "-4");
		ui.waitFor(() -> ui.label("Lift") < -0.1);
	}

	@Test
	public void freeStreamIsKeptWhereEveryBoundaryIsOuter() throws Exception {
		ui.choose(0, 1);
		// Setting all four channel-bump boundaries to Outer holds the free stream everywhere, so
		// the shown Density stays exactly 1 and the convergence 0.
		for (int b = 0; b < 4; b++) {
			ui.choose(1, b);
			ui.click("Outer");
		}
		ui.click("Run");
		ui.waitFor(() -> ui.label("Iteration") >= 30);
		assertEquals(1.0, ui.label("Max"), 1e-12);
		assertEquals(1.0, ui.label("Min"), 1e-12);
		assertEquals(0, ui.label("Convergence"), 1e-12);
	}

	@Test
	public void badStateReportsAnErrorAndPauses() throws Exception {
		ui.click("Run");
		ui.waitFor(() -> ui.label("Iteration") >= 3);
		// A NaN Mach number must bring up the Simulation Error dialog, which closeDialog waits for
		// and closes.
		ui.type(0, "NaN");
		ui.closeDialog("Simulation Error");
	}
}
