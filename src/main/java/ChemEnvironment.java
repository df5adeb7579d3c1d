/*
 * Holds a linear concentration field c0 + xg*x + yg*y, clamped at zero, whose coefficients are
 * reset from a command string at scheduled steps. The constructor splits the string into switch
 * times and command segments. Each update() call applies any segment due at the current step count
 * and then advances the count.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChemEnvironment {
	String sCommand;
	int[] tSwitch;
	String[] commandList;
	cellMembrane[] cellList;
	double tolerance;
	private double xg = 0.0;
	private double yg = 0.0;
	private double c0 = 0.0;
	private int ts = 0;
	
	public ChemEnvironment(String sCommand, cellMembrane[] cellList, double tolerance) {
		this.sCommand = sCommand;
		this.cellList = cellList;
		this.tolerance = tolerance;
		
		
		parseCommands();
	}
	
	public void update() {
		updateProfile();
		ts++;
	}
	
	public double getSimpleConcentration(double x, double y) {
		return Math.max(0.0, c0 + x*xg + y*yg);
	}
	
	private void updateProfile() {
		for (int i = 0; i < tSwitch.length; i++) {
			// Switch time i fires when the step counter equals tSwitch[i]*TIMECONST, rounded. It
			// applies segment i+1 because segment 0 is the text before the first marker.
			if (ts == Math.round(tSwitch[i]*CellSim.TIMECONST)) {
				parseCommand(commandList[i+1]);
			}
		}
	}
	
	private void parseCommand(String sCom) {
		Pattern pxg = Pattern.compile("x(\\d|E|\\.|-)+");
		Pattern pyg = Pattern.compile("y(\\d|E|\\.|-)+");
		Pattern pc0 = Pattern.compile("c(\\d|E|\\.|-)+");
		
		Matcher mxg = pxg.matcher(sCom);
		Matcher myg = pyg.matcher(sCom);
		Matcher mc0 = pc0.matcher(sCom);
		
		// A coefficient absent from the segment keeps its earlier value, so "x-0.2" changes only
		// xg.
		if (mxg.find()) {
			xg = Double.parseDouble(mxg.group().substring(1, mxg.group().length()));
		}
		if (myg.find()) {
			yg = Double.parseDouble(myg.group().substring(1, myg.group().length()));
		}
		if (mc0.find()) {
			c0 = Double.parseDouble(mc0.group().substring(1, mc0.group().length()));
		}
	}
	
	private void parseCommands() {
		Pattern p = Pattern.compile("T(\\d)+");

		// Switch times are the "T<n>" markers; the text between them holds the commands
		Matcher m = p.matcher(sCommand);
		
		// For example, "T0x0.1c1T100y2" splits into "", "x0.1c1" and "y2", giving tSwitch {0,
		// 100}.
		commandList = p.split(sCommand, -1);
		tSwitch = new int[commandList.length-1];
		int index = 0;
				
		while (m.find()) {
			tSwitch[index] = Integer.parseInt(m.group().subSequence(1, m.group().length()).toString());
			index++;
		}
	}

}
