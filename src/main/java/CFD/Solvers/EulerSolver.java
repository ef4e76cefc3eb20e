package CFD.Solvers;

import CFD.GUI.EulerOptions;
import CFD.Structures.Grid;
import CFD.Structures.Solution;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Observes EulerOptions for flow parameters and Grid for mesh sizes, runs the native solver on a
 * SwingWorker thread, and notifies its own observers with the latest analysis array at each
 * refresh.
 */
public class EulerSolver extends Observable implements Observer
{
	public static final int CONVERGENCE_INDEX = 1;
	public static final int LIFT_INDEX = 2;
	public static final int DRAG_INDEX = 3;
	public static final int RATIO_INDEX = 4;

	private Grid grid;
	private Solution solution;
	private Worker iterator;
	private double[] currentAnalysis;

	/* C MEMORY POINTERS */
	private long[] cdata;

	/**
	 * The native library is loaded here so the native methods are bound before any start, iterate
	 * or update call.
	 */
	public EulerSolver()
	{
		loadLibrary();
	}

	public void set(Grid g)
	{
		if (g != null)
		{
			grid = g;
		}
	}

	public void set(Solution s)
	{
		if (s != null)
		{
			solution = s;
		}
	}

	public boolean isRunning()
	{
		return !paused;
	}

	public synchronized void run()
	{
		if (grid != null && solution != null)
		{
			// Native data and the worker are created only once per grid; later calls only set
			// running to resume. A new Grid size message clears started, so the next run reloads
			// the native data.
			if (!started)
			{
				// the worker and native data of an earlier grid go first
				if (iterator != null)
				{
					iterator.cancel(true);
					cleanup(cdata);
				}
				loadC();
				started = true;

				iterator = new Worker();
				iterator.execute(); // performs asynchronously on another thread
			}
			running = true;
		}
	}

	/**
	 * Must follow a run that created the worker, or iterator is null. The native data is released
	 * with cleanup before loadC allocates it again for the same grid. The lock waits for a step in
	 * progress, and the cancelled worker takes no step after it.
	 */
	public synchronized void restart()
	{
		running = false;
		iterator.cancel(true);
		iteration = 0;

		// Clean up pointers
		cleanup(cdata);

		// Re-initialize
		loadC();

		running = true;
		iterator = new Worker();
		iterator.execute(); // performs asynchronously on another thread
	}

	public void pause()
	{
		running = false;
	}

	public void exit()
	{
		// could clean up here
	}

	@Override
	public synchronized void update(Observable object, Object arg)
	{
		if (object instanceof EulerOptions)
		{
			// Slots 3 and 4 come in as Doubles and are truncated to ints by intValue.
			if (arg instanceof Double[]) // Mach, Angle, Reynolds number, viscous and unsteady flags
			{
				Double[] a = (Double[])arg;
				mach = a[EulerOptions.MACH_INDEX].doubleValue();
				angle = a[EulerOptions.ANGLE_INDEX].doubleValue();
				reynolds = a[EulerOptions.REYNOLDS_INDEX].doubleValue();
				viscous = a[EulerOptions.VISCOUS_INDEX].intValue();
				unsteady = a[EulerOptions.STEADY_INDEX].intValue();
				System.out.println("Unsteady: " + unsteady);

				// If the solution was already pre-started (hence the ".started" condition) and it is NOT paused,
				// then pause it to set the parameters for the solution
				if (started && running)
				{
					// The worker steps only while running is true and holds the lock while it steps,
					// so the native parameters never change under a step in progress.
					this.running = false;
					update(this.cdata, this.getParams());
					
					this.running = true;
				}
			}
			else if (arg instanceof Integer[])
			{
				// The boundary types reach the native solver at its next start.
				grid.setBoundaryTypes((Integer[])arg);
			}
		}
		else if (object instanceof Grid)
		{
			// The array holds node, triangle, quad, boundary face and boundary type counts, in
			// that order.
			if (arg instanceof Integer[])
			{
				started = false;
				Integer n[] = (Integer[])arg;
				nodes = n[0].intValue();
				triangles = n[1].intValue();
				quads = n[2].intValue();
				numBF = n[3].intValue();
				numBT = n[4].intValue();
			}
		}
	}

	/**
	 * Every NUM_SUB_ITER steps, publishes four values per node. For example, 100 nodes publish 400
	 * Doubles. process then runs on the Swing event thread.
	 */
	private class Worker extends SwingWorker<Void, Double[]>
	{
		@Override
		protected Void doInBackground()
		{
			while(!isCancelled())
			{
				try
				{
					Thread.sleep(WAIT_TIME); // Slow it down for visuals sake
				}
				catch (InterruptedException e) { }

				Double[] publish;
				// restart, run and update wait for a step in progress on the same lock
				synchronized (EulerSolver.this)
				{
					if (started && running && !isCancelled()) // if have mesh, is running and is not replaced
					{
						paused = false;
						iteration++;
						double[] cRVector = iterate(cdata); // calls C code to step it
						// With NUM_SUB_ITER = 3, iterations 3, 6, 9 and so on are published.
						if (iteration % NUM_SUB_ITER == 0) // number of sets of iterations before refresh
						{
							publish = new Double[nodes*Solution.NEQN];
							for (int i = 0; i < nodes*Solution.NEQN; i++)
							{
								publish[i] = new Double(cRVector[i]);
							}

							// This is set before publish, so process never finds it null.
							currentAnalysis = analysis(cdata);
							publish(publish);
						}
					}
				}

				if (!running)
				{
					paused = true;
				}
			} // End of while

			return null;
		}

		@Override
		protected void process(List<Double[]> list)
		{
			/* SUCCESS */
			if (currentAnalysis[EulerSolver.CONVERGENCE_INDEX] >= 0.0)
			{
				// Chunks can be coalesced, so only the newest state is shown and earlier ones are
				// dropped.
				final Double[] latestSolution = list.get(list.size() - 1); // Get the last iteration calculation
				solution.update(latestSolution);
				setChanged();
				notifyObservers(currentAnalysis);
			}
			else
			{
				pause(); // pause the application

				System.out.print("Waiting");
				while (!paused){ System.out.print("."); } // Hang until finished
				// Show error message
				JOptionPane.showMessageDialog(null, "The residual magnitude of the simulation is bad.\n" +
													"The simulation is ending...",
											  		"Simulation Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Flattens the grid into the arrays that start expects. tri and quad stay null when their
	 * count is zero. Element node indices are shifted by one, so triangle (0,1,2) is sent as
	 * 1,2,3.
	 */
	private void loadC()
	{
		// Coordinates are interleaved, with node n's x at 2n and y at 2n+1.
		double[] vCoord = new double[2*nodes];
		int[] tri = null;
		if (triangles > 0) tri = new int[3*triangles];
		int[] quad = null;
		if (quads > 0) quad = new int[4*quads];
		int[] bnFaces = new int[3*numBF];
		int[] bnNames = new int[numBT];

		double[] params = getParams();

		// Convert locally (Java)
		for (int n = 0; n < nodes; n++)
		{
			Double[] node = grid.getNode(n);
			vCoord[2*n] = node[0].doubleValue();
			vCoord[2*n+1] = node[1].doubleValue();
		}
		for (int t = 0; t < triangles; t++)
		{
			Integer[] triangle = grid.getTriangle(t);
			tri[3*t] = triangle[0].intValue() + 1;
			tri[3*t+1] = triangle[1].intValue() + 1;
			tri[3*t+2] = triangle[2].intValue() + 1;
		}
		for (int q = 0; q < quads; q++)
		{
			Integer[] quadrilateral = grid.getQuadrilateral(q);
			quad[4*q] = quadrilateral[0].intValue() + 1;
			quad[4*q+1] = quadrilateral[1].intValue() + 1;
			quad[4*q+2] = quadrilateral[2].intValue() + 1;
			quad[4*q+3] = quadrilateral[3].intValue() + 1;
		}
		for (int b = 0; b < numBF; b++)
		{
			Integer[] boundaryFace = grid.getBoundaryFace(b);
			// Boundary face entries are passed through without the +1 offset
			bnFaces[3*b] = boundaryFace[0].intValue();
			bnFaces[3*b+1] = boundaryFace[1].intValue();
			bnFaces[3*b+2] = boundaryFace[2].intValue();
		}
		for (int b = 0; b < numBT; b++)
		{
			bnNames[b] = grid.getBoundaryType(b);
		}

		System.out.println("Boundary Types");
		for (int i = 0; i < numBT; i++)
		{
			System.out.println(bnNames[i] + "");
		}

		/* CALL C */
		cdata = start(nodes, vCoord, triangles, tri, quads, quad, numBF, bnFaces,
					  numBT, bnNames, params);
	}

	private double[] getParams()
	{
		// The slot order is the layout that start and update read, so entries must not be
		// reordered.
		double[] params = new double[15];
		/* 0 */params[0] = 10000000;
		/* 1 */params[1] = order;
		/* 2 */params[2] = chi;
		/* 3 */params[3] = timeStep;
		/* 4 */params[4] = solvChoice;
		/* 5 */params[5] = unsteady;
		/* 6 */params[6] = nSubIter;
		/* 7 */params[7] = cfl;
		/* 8 */params[8] = tZero;
		/* 9 */params[9] = dt;
		/*10 */params[10] = mach;
		/*11 */params[11] = gamma;
		/*12 */params[12] = angle;
		/*13 */params[13] = viscous;
		/*14 */params[14] = reynolds;
		return params;
	}

	/**
	 * start returns the handle array that every other native call takes back.
	 */
	private static native long[] start(int numNodes, double[] vNodeCoordinates,
				int numTri, int[] tria, int numQuad, int [] quad, int numBndFaces,
				int[] bnFaces, int numBndNames, int[] bnNames, double[] params);
	private static native double[] iterate(long[] cdata);
	private static native void update(long[] cdata, double[] params);
	private static native double[] analysis(long[] cdata);
	private static native void cleanup(long[] cdata);

	/** Loads the libraries compiled with the code (specific to OS)
	 * Make sure these are named correctly, or you will get a failure
	 */
	private void loadLibrary()
	{
		// os.name is matched by substring. On Windows and Linux, an exact "x86" is tested before
		// any name containing "64", such as "amd64". Unmatched combinations show a dialog and
		// exit.
		String os = System.getProperty("os.name");
		String arch = System.getProperty("os.arch");

		if (os.contains("Windows"))
		{
			if (arch.equals("x86"))
			{
				System.loadLibrary("windows_x86");
			}
			else if (arch.contains("64"))
			{
				System.loadLibrary("windows_x64");
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Windows is ok, but architecture not supported.\n" + os + arch +
													"\nNow Exiting...", "Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		else if (os.contains("Linux"))
		{
			if (arch.equals("x86"))
			{
				System.loadLibrary("linux_x86");
			}
			else if (arch.contains("64"))
			{
				System.loadLibrary("linux_x64");
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Linux is ok, but architecture not supported.\n" + os + arch +
													"\nNow Exiting...", "Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		else if (os.contains("Mac"))
		{
			if (arch.contains("x86"))
			{
				System.loadLibrary("mac_x86");
			}
			else if (arch.contains("64"))
			{
				System.loadLibrary("mac_x64");
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Mac OS is ok, but architecture not supported.\n" + os + arch +
													"\nNow Exiting...", "Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(null, "OS Not Supported\nNow Exiting...\n" + os + " " + arch, "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	private int iteration = 0;
	private volatile boolean running = false;
	private boolean started = false; // set once the native data has been loaded for the current grid
	private int nodes, triangles, quads, numBF, numBT; // Grid fields

	/* DEFAULT VALUES */
	private int order = 2; // calculation order
	private double chi = 0.5; // upwinding choice
	private int timeStep = 1; // time step condition
	private int solvChoice = 2; // solver choice
	private int unsteady = 0; // Steady = 0, Unsteady = 1
	private int nSubIter = 1;
	private double cfl = 10.0;
	private double tZero = 0.0;
	private double dt = 0.001;
	private double mach = 0.50;
	private double gamma = 1.4;
	private double angle = 0.0;
	private int viscous = 0;
	private double reynolds = 1000.0;
	private volatile boolean paused = true;

	/* This value specifies the number of iterations before re-sending it to the GUI */
	private static final int NUM_SUB_ITER = 3;

	/* This value specifies the amount to wait between iterations */
	private static final int WAIT_TIME = 10;
}
