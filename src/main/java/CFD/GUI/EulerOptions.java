package CFD.GUI;

import CFD.Structures.Grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Options panel for the air flow. It pushes a Double[5] to its observers, laid out by the *_INDEX
 * constants, and it observes the Grid.
 */
public class EulerOptions extends Observable implements Observer {
	
	public EulerOptions() {	createView(); }

	// Update Method for observers
	public void update(Observable o, Object arg) {
		if (o instanceof Grid && arg instanceof Integer[])
		{
			// one entry per boundary (slot 4 of the message), each with its type from the grid
			bt = new Integer[((Integer[])arg)[4]];
			String[] names = new String[bt.length];
			for (int b = 0; b < bt.length; b++) {
				bt[b] = grid.getBoundaryType(b);
				names[b] = "Boundary " + b;
			}
			// A new model fires no action event, so selecting the first entry shows its type.
			boundaries.setModel(new DefaultComboBoxModel(names));
			if (bt.length > 0) boundaries.setSelectedIndex(0);
		}
	}
	
	/**
	 * Slot positions in the pushed array that observers read. The viscous and steady slots hold
	 * 1.0 for set and 0.0 for clear.
	 */
	public static final int MACH_INDEX = 0;
	public static final int ANGLE_INDEX = 1;
	public static final int REYNOLDS_INDEX = 2;
	public static final int VISCOUS_INDEX = 3;
	public static final int STEADY_INDEX = 4;
		
	/**
	 * Boundary type per entry of the boundaries combo box: 0 has no dof, 1 is outer, 2 is slip and
	 * 3 is zero.
	 */
	private Integer[] bt;				// array containing different boundary types
	private Grid grid;					// need to keep a pointer to the grid being used
	
	// View section!
	private JPanel view;					// the view used in the gui
	private JTextField machNumberField;		// Mach number field
		
	// this just gets the view and returns it to the outside world.
	public JPanel getView() { return view;	}
		
	// name shown in the panel's border
	public String getName() { return "Air Flow Parameters"; }
	
	// sets the grid being used
	public void set(Grid g) { grid = g;	}
		
	/**
	 * Each row is 2 grid units high. Labels span columns 0 to 15 and inputs span columns 16 to 19,
	 * and the radio buttons take all 20 columns.
	 */
	private void createView() {
		
		view = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		view.setLayout(layout);
		GridBagConstraints c;

		
		JLabel mach = new JLabel("Mach Number: ");
		c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 16;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(mach, c);
	    view.add(mach);
	    
	    // mach number field
	    machNumberField = new JTextField("0.5");
	    // Text fields are validated and pushed only when they lose focus, not on every keystroke.
	    machNumberField.addFocusListener(focusListener);
	    c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 16;
		c.gridy = 0;
		c.gridwidth = 4;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(machNumberField, c);
	    view.add(machNumberField);
	    
	    JLabel AoA = new JLabel("Angle of Attack");
	    c = new GridBagConstraints();
		c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 16;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(AoA, c);
	    view.add(AoA);
	    
	    AoAField = new JTextField("0.0");
	    AoAField.addFocusListener(focusListener);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 16;
		c.gridy = 2;
		c.gridwidth = 4;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(AoAField, c);
	    view.add(AoAField);
	    
	    JLabel viscous = new JLabel("Viscous");
	    viscous.setHorizontalTextPosition(SwingConstants.RIGHT);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 16;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(viscous, c);
	    view.add(viscous);
	    
	    viscousBox = new JCheckBox();
	    viscousBox.setSelected(false);
	    // The check box pushes right away through its action event.
	    viscousBox.addActionListener(buttonListener);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 16;
		c.gridy = 4;
		c.gridwidth = 4;
		c.gridheight = 2;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(viscousBox, c);
	    view.add(viscousBox);
	    
	    JLabel reynolds = new JLabel("Reynolds Number: ");
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 16;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(reynolds, c);
	    view.add(reynolds);
	    
	    reynoldsField = new JTextField("1000");
	    reynoldsField.addFocusListener(focusListener);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 16;
		c.gridy = 6;
		c.gridwidth = 4;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(reynoldsField, c);
	    view.add(reynoldsField);
	    
	    steadyButton = new JRadioButton("Steady State");
	    steadyButton.addActionListener(buttonListener);
	    steadyButton.setHorizontalTextPosition(SwingConstants.LEFT);
	    steadyButton.setSelected(true);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 8;
		c.gridwidth = 20;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(steadyButton, c);
	    view.add(steadyButton);
	    
	    timeButton = new JRadioButton("Time Accurate");
	    timeButton.addActionListener(buttonListener);
	    timeButton.setHorizontalTextPosition(SwingConstants.LEFT);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 20;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(timeButton, c);
	    view.add(timeButton);
	    
	    // Make the button group and add the buttons
	    ButtonGroup bg = new ButtonGroup();
	    // The group keeps only one button selected, but only the clicked button fires an action
	    // event. That is why each button has its own update method.
	    bg.add(steadyButton);
	    bg.add(timeButton);
	    
	    boundaries = new JComboBox();
	    boundaries.addActionListener(boundaryListener);
	    c = new GridBagConstraints();
	    c.weightx = 100;
		c.weighty = 100;
		c.gridx = 0;
		c.gridy = 12;
		c.gridwidth = 20;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(boundaries, c);
	    view.add(boundaries);
	    
	    outer = new JRadioButton("Outer");
	    slip = new JRadioButton("Slip");
	    zero = new JRadioButton("Zero");
	    // One group, so the selected type is the only one shown; each button takes a row.
	    ButtonGroup boundaryGroup = new ButtonGroup();
	    JRadioButton[] types = {outer, slip, zero};
	    for (int i = 0; i < types.length; i++) {
	    	types[i].addActionListener(boundaryListener);
	    	types[i].setHorizontalTextPosition(SwingConstants.LEFT);
	    	c = new GridBagConstraints();
	    	c.weightx = 100;
	    	c.weighty = 100;
	    	c.gridx = 0;
	    	c.gridy = 14 + 2 * i;
	    	c.gridwidth = 20;
	    	c.gridheight = 2;
	    	c.fill = GridBagConstraints.HORIZONTAL;
	    	layout.setConstraints(types[i], c);
	    	view.add(types[i]);
	    	boundaryGroup.add(types[i]);
	    }
	}
	
	 // Handle text field foci
	private class TextFieldListener implements FocusListener {

		public void focusGained(FocusEvent e) {	}
		public void focusLost(FocusEvent e) {
			String machText = machNumberField.getText();
			String angleText = AoAField.getText();
			boolean steadySelected = steadyButton.isSelected();
			String reynoldsText = reynoldsField.getText();
			Double values[] = new Double[4];
			values[0] = Double.valueOf(machText);
			values[1] = Double.valueOf(angleText);
			if (steadySelected) values[2] = 1.0; 
			else values[2] = 0.0;
			values[3] = Double.valueOf(reynoldsText);
			updateReynolds();
			notifyObservers(values);
		}
	}
	
	// cheap little method to notify the observers of the current options
	private void pushOptions() {
		// The same array instance goes to every observer on every push, so an observer that keeps
		// values must copy them.
		push[MACH_INDEX] = mach;
		push[ANGLE_INDEX] = aoa;
		push[REYNOLDS_INDEX] = reynolds;
		if (viscousBoolean == true) push[VISCOUS_INDEX] = oneDouble;
		else push[VISCOUS_INDEX] = zeroDouble;
		if (steady == false) push[STEADY_INDEX] = zeroDouble;
		else push[STEADY_INDEX] = oneDouble;
		// java.util.Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(push);
	}
	   
	// if boundary types changed
	private void pushBoundaries() {
		setChanged();
		notifyObservers(bt);
	}
	
	// Check mach number and update if valid
	private void updateMach() {
		// Bad text puts back the last valid value and sets no change flag. Text such as "NaN" or
		// "Infinity" parses and is accepted.
		String s = machNumberField.getText();
		try {
			Double m = new Double(s);
			// Comparing with equals means re-entering the same value causes no push.
			if (!m.equals(mach)) {
				mach = m;
				changed = true;			// trigger a change announcment
			}
		}
		catch (NumberFormatException e) {
			machNumberField.setText(mach.toString());
		}
	}

	// Check AoA and update if valid
	private void updateAoA() {
		String s = AoAField.getText();
		try {
			Double a = new Double(s);
			if (!a.equals(aoa)) {
				aoa= a;
				changed = true;
			}
		}
		catch (NumberFormatException e) {
			AoAField.setText(aoa.toString());
		}
	}
	
	// Check viscosity boolean and update if valid
	private void updateViscous() {
		Boolean b = new Boolean(viscousBox.isSelected());
		if (!b.equals(viscousBoolean)) {
			viscousBoolean = b;
			changed = true;
			return;
		}
	}
	
	// Check reynolds number and update if valid
	private void updateReynolds() {
		String s = reynoldsField.getText();
		try {
			Double r = new Double(s);
			// Values below reynoldsMin are clamped to it, and NaN also lands here. For example,
			// entering 500 with a minimum of 1000 stores 1000 and shows "1000.0".
			if (r >= reynoldsMin) {			// see if its greater than the threshold
				if (!r.equals(reynolds)) {
					reynolds = r;
					changed = true;
				}
			}
			else {
				// reynolds is never below reynoldsMin, so a low entry always sets changed. This
				// happens even when reynolds already equals the minimum, which pushes unchanged
				// values.
				if (!(r.equals(reynolds))) {
					reynolds = reynoldsMin;
					reynoldsField.setText(reynolds.toString());
					changed = true;
				}
			}
		}
		catch (NumberFormatException e) {
			reynoldsField.setText(reynolds.toString());
		}
		// Prints on every call, including calls where parsing failed.
		System.out.println(reynolds);
	}
	
	// update whether or not this system is timeaccurate
	private void updateSteady() {
		Boolean s = new Boolean(steadyButton.isSelected());
		if (s.equals(steady)) {
			steady = !s;
			changed = true;
			return;
		}
	}
	
	// update if I am timeaccurate
	private void updateTimeAccurate() {
		Boolean t = new Boolean(timeButton.isSelected());
		if (t.equals(!steady)) {
			steady = t;
			changed = true;
			return;
		}
	}
	
	// mach number field
	// stored as Double objects so .equals() can be used for comparison
	private Double mach = new Double(0.5);
	private Double oneDouble = new Double(1.0);
	private Double zeroDouble = new Double(0.0);
	
	// Angle of Attack field
	private JTextField AoAField;
	private Double aoa = new Double(0.0);
	
	// viscosity boolean
	private JCheckBox viscousBox;
	private Boolean viscousBoolean = new Boolean(false);
	
	// reynolds number field
	private JTextField reynoldsField;
	private Double reynolds = new Double(1000);
	/**
	 * Lower bound for the Reynolds number. There is no upper bound.
	 */
	private Double reynoldsMin = new Double(1000);			// TODO: figure out what possible reynolds numbers would be too large
	
	// this array is reused on every push so no new is called.
	private Double push[] = new Double[5];
	
	// to know if a variable has changed (no need to do stuff every time everything is updated
	// this is a catchall on everything except for the 'other' variables
	private boolean changed = false;
	
	// steady/time accurate button
	private JRadioButton steadyButton;
	private JRadioButton timeButton;
	private boolean steady = false;
	
	// extra bits for boundaries
	private JComboBox boundaries;
	private JRadioButton outer;
	private JRadioButton slip;
	private JRadioButton zero;
	
	// from now on there will be callbacks. thats one way to handle the
	// numerous and slightly differing thigns to handle
	private FocusListener focusListener = new FocusListener() {
		public void focusLost(FocusEvent e) {
			if (e.getSource() == machNumberField) updateMach();
			else if (e.getSource() == AoAField) updateAoA();
			else if (e.getSource() == reynoldsField) updateReynolds();
			// One flag is shared by all checks, so it is cleared after each push to let the next
			// event start clean.
			if (changed == true) 					// from other checks
			{
				pushOptions();
				changed = false;
			}
		}
		public void focusGained(FocusEvent e) {			
		}
	};
		
	/**
	 * Same pattern as the focus listener: run the update for the clicked control, then push once
	 * if anything changed.
	 */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == viscousBox) {
				updateViscous();
				if (changed == true)
				{
					pushOptions();
					changed = false;
				}
			}
			else if (e.getSource() == steadyButton) {
				updateSteady();
				if (changed == true)
				{
					pushOptions();
					changed = false;
				}
			}
			else if (e.getSource() == timeButton) {
				updateTimeAccurate();
				if (changed == true)
				{
					pushOptions();
					changed = false;
				}
			}	
		}		
	};
			
	private ActionListener boundaryListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == boundaries) {
				// check the boundary conditions, if it is supported
				// (i.e. > 0 dof) enable the radio buttons, if not, disable
				// them, then select the button matching the boundary type
				int index = boundaries.getSelectedIndex();
				// This needs a selection, because getSelectedIndex returns -1 on an empty combo
				// box.
				int bound = bt[index];
				// A type of 0 disables the three buttons and keeps their old selection. A type
				// outside 0 to 3 enables them but selects none.
				if (bound == 0) {
					outer.setEnabled(false);
					slip.setEnabled(false);
					zero.setEnabled(false);
					return;		// special case, it has 0 dof
				}
				else {
					outer.setEnabled(true);
					slip.setEnabled(true);
					zero.setEnabled(true);
				}
				switch (bound) {
					case 1:
						outer.setSelected(true);
						break;
					case 2:
						slip.setSelected(true);
						break;
					case 3:
						zero.setSelected(true);
						break;
				}
			}
			else if (e.getSource() == outer) {
				int index = boundaries.getSelectedIndex();
				// Records the chosen type for the boundary currently selected in the combo box.
				bt[index] = 1;
				pushBoundaries();
			}
			else if (e.getSource() == slip) {
				int index = boundaries.getSelectedIndex();
				bt[index] = 2;
				pushBoundaries();
			}
			else if (e.getSource() == zero) {
				int index = boundaries.getSelectedIndex();
				bt[index] = 3;
				pushBoundaries();
			}
		}				
	};
}
