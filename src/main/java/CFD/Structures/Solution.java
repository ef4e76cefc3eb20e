package CFD.Structures;

import CFD.GUI.VisualizerOptions;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns each node's four conserved values into six display values and notifies observers with the
 * selected one.
 */
public class Solution extends Observable implements Observer
{
	public static final int DENSITY = 0;
	public static final int X_VELOCITY = 1;
	public static final int Y_VELOCITY = 2;
	public static final int ENERGY = 3;
	public static final int MACH = 4;
	public static final int PRESSURE = 5;
	public static final int NEQN = 4;

	@Override
	public void update(Observable object, Object arg)
	{
		if (object instanceof Grid)
		{
			if (arg instanceof Integer[])
			{
				// size must equal the length of the arrays passed to update divided by four.
				size = ((Integer[])arg)[0].intValue(); // number of nodes
				iter = 0;
			}
		}
		else if (object instanceof VisualizerOptions)
		{
			if (arg instanceof Object[])
			{
				Object[] o = (Object[])arg;
				// If the first element is an Integer, it selects the displayed variable
				// otherwise, throw it away
				if (o[0] instanceof Integer)
				{
					change(((Integer)o[0]).intValue());
				}
			}
		}
	}

	/**
	 * Input holds four values per node: rho, px, py, E. The MACH slot stores |p|/rho. P =
	 * (GAMMA-1)(E - 0.5|p|^2/rho); for example, rho=1, p=0, E=2.5 gives P=1.0.
	 */
	public void update(Double[] array)
	{
		sixValues = new Double[size*6];
		Double rho, px, py, E, Mach, P;
		rho = 0.0; px = 0.0; py = 0.0; E = 0.0; Mach = 0.0; P = 0.0;
		Double[] vec = new Double[size];
		max = 0;
		min = 0;
		for (int i = 0; i < size; i++)
		{
			rho = array[i*NEQN]; // Density
			E = array[i*NEQN+3]; // Energy

			// Momentums
			px = array[i*NEQN+1]; // X
			py = array[i*NEQN+2]; // Y

			Mach = Math.sqrt(Math.pow(px, 2) + Math.pow(py, 2))/rho; // Mach Number

			double kinetic_e = 0.5 * (px * px + py * py) / rho;
			P = ((E - kinetic_e) * (GAMMA - 1));

			sixValues[i*6+DENSITY] = rho;
			sixValues[i*6+X_VELOCITY] = px;
			sixValues[i*6+Y_VELOCITY] = py;
			sixValues[i*6+ENERGY] = E;
			sixValues[i*6+MACH] = Mach;
			sixValues[i*6+PRESSURE] = P;

			vec[i] = sixValues[i*6+variable];
			// A node can move only one of max or min per pass.
			if (vec[i] > vec[max])
			{
				max = i;
			}
			else if (vec[i] < vec[min])
			{
				min = i;
			}
		}

		iter++;
		setChanged();
		notifyObservers(vec);
	}

	public void exit()
	{
		// clean up here
	}

	/** Switches the displayed variable (0=rho, 1=px, 2=py, 3=E, 4=Mach, 5=P)
	 * and notifies observers with its values
	 */
	public void change(int variable)
	{
		// Make sure we're choosing a valid variable
		if (DENSITY <= variable && variable <= PRESSURE && variable != this.variable)
		{
			// This runs only for 0..5 and a changed variable. Before the first update there are no
			// values yet, so only the choice is kept for it.
			this.variable = variable;
			if (sixValues == null) return;
			Double[] data = new Double[size];
			for (int i = 0; i < size; i++)
			{
				data[i] = sixValues[i*6+this.variable];
			}

			setChanged();
			notifyObservers(data);
		}
	}

	public Double max()
	{
		// Uses the node index recorded by the last update.
		return sixValues[max*6+variable];
	}

	public Double min()
	{
		return sixValues[min*6+variable];
	}

	/* Specific Heat Ratio */
	public static double GAMMA = 1.4;

	private int variable; // 0=rho, 1=px, 2=py, 3=E, 4=Mach, 5=P
	private Double[] sixValues; // [numPts*6]; 0=rho, 1=px, 2=py, 3=E, 4=Mach, 5=P

	private int size; // number of points
	private int max = 0, min = 0; // store index of the max and min for later backtracking
	private int iter = 0;
}
