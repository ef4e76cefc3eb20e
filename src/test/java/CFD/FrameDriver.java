package CFD;

import CFD.GUI.Frame;
import CFD.Solvers.EulerSolver;
import CFD.Structures.Grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the real Frame as the start builds it: finds its controls in the component tree and
 * uses them on the Swing event thread.
 */
public class FrameDriver {
	public Frame frame;
	public final List<Object> gridMessages = new ArrayList<Object>();

	public FrameDriver() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame = new Frame());
		// The Frame keeps its Grid to itself; the test listens to it beside the views.
		grid().addObserver((o, arg) -> gridMessages.add(arg));
	}

	public Grid grid() throws Exception { return (Grid)field("grid"); }

	public EulerSolver solver() throws Exception { return (EulerSolver)field("solver"); }

	// the Frame keeps its parts to itself
	private Object field(String name) throws Exception {
		Field f = Frame.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(frame);
	}

	public <T> T onEdt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try { result[0] = c.call(); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		@SuppressWarnings("unchecked") T t = (T)result[0];
		return t;
	}

	// the components of one type, in the order the Frame adds them
	public <T extends Component> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(frame.getContentPane(), type, found);
		return found;
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) collect((Container)child, type, found);
		}
	}

	public AbstractButton button(String text) {
		for (AbstractButton b : all(AbstractButton.class)) if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	public void click(String text) throws Exception { onEdt(() -> { button(text).doClick(); return null; }); }

	// 0 the grid chooser, 1 the boundaries, 2 the display variables
	public void choose(int combo, int index) throws Exception {
		onEdt(() -> { all(JComboBox.class).get(combo).setSelectedIndex(index); return null; });
	}

	// 0 Mach, 1 angle of attack, 2 Reynolds: typed, then left as a user would
	public void type(int field, String text) throws Exception {
		onEdt(() -> {
			JTextField t = all(JTextField.class).get(field);
			t.setText(text);
			for (FocusListener l : t.getFocusListeners()) l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
			return null;
		});
	}

	// the number a label shows after its name, NaN before it shows one
	public double label(String name) throws Exception {
		return onEdt(() -> {
			for (JLabel l : all(JLabel.class))
				if (l.getText().startsWith(name + ": ")) {
					String v = l.getText().substring(name.length() + 2);
					return v.isEmpty() ? Double.NaN : Double.valueOf(v);
				}
			throw new AssertionError("no label " + name);
		});
	}

	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	// waits for the shown dialog with this title and closes it
	public void closeDialog(String title) throws Exception {
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) found[0] = (JDialog)w;
			return found[0] != null;
		});
		SwingUtilities.invokeAndWait(found[0]::dispose);
	}

	// a case file in the grids/ folder, removed again by the test
	public static File writeCase(String name, String text) throws Exception {
		File f = new File("grids", name);
		Files.write(f.toPath(), text.getBytes());
		f.deleteOnExit();
		return f;
	}

	public void close() throws Exception {
		onEdt(() -> { if (button("Pause").isEnabled()) button("Pause").doClick(); frame.dispose(); return null; });
	}
}
