/*
 * Runs a time-stepped simulation of one or more cell membranes in a chemical environment. main
 * takes parameters either from a Swing form or from name/value command-line pairs, resolves the
 * output folder next to the code location and builds a CellSim on its own thread. The constructor
 * writes a constants file, creates one membrane per cell and the environment, then starts a loop
 * thread that calls iterateSimulation and advances tTot by 1/TIMECONST until DURATION is passed.
 * Every parameter is a static field, so all must be set before the constructor runs. The loop
 * closes the output files and exits the JVM when done.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class CellSim {

	//Amount of time elapsed in simulation- is set to stop at a certain level
	double tTot=0.0;
	//Directory output file
	public static String DIR_OUT="MeinhardtSimulation";
	/**
	 * When true the constructor builds the window and the repaint threads; command-line runs start
	 * with it false.
	 */
	public static boolean visualise=true;
	public static boolean silenced=true;
	/**
	 * The loop runs while tTot ≤ DURATION, so the defaults with TIMECONST 10 give about 1,000,001
	 * steps.
	 */
	public static double DURATION = 100000.0;
	/**
	 * Steps per unit time: each step adds 1/TIMECONST to tTot and the node chemistry divides its
	 * rates by it, e.g. 10 gives a step of 0.1.
	 */
	public static double TIMECONST=10.0;
	//Defines which file types to record into
	public  static boolean rSH= true;
	public  static boolean rCH= true;
	//Defines spring length between nodes
	public static double INTERNODE=1.2;
	//Defines the number of cells in simulation
	public static int cellNum=1;
	//simulation coefficients
	public static double ACTIN_FK=0.0015;
	public static double MEM_SK=0.001;
	public static double BEND_SK = 0.001;
	public static double R_NORM=15.0;
	public static double CYT_SK=2*Math.pow(10,-6);
	/**
	 * Reset to 0.0 at the start of every iterateSimulation step, before any cell computes forces.
	 */
	public static double MAXFORCE=0.0;
	public static double STATIC_FMAX=0.005;
	public static double MMC=0.16;
	public static double AUTOCAT=0.025;
	public static double kD=1.0*Math.pow(10,0); 
	//GI speed
	public static double GI_SPEED=0.07;

	public static double BASAL_A=0.1;
	//LA equation parameters
	public static double diffA=0.025;
	public static double dA = 0.02;
	public static double sA=7.0*Math.pow(10,-5);
	//LI equation parameters
	public static double diffB=0.045;
	public static double bB=0.0028;
	public static double dB = 0.013;
	public static double RAND=0.05;
	/**
	 * Passed as text to ChemEnvironment and written as the first parameter line of the constants
	 * file.
	 */
	public static String ENV_COMMAND="T1000c0.005x2E-5";
	//Output file stuff (note: more are defined within the membrane class)
	FileWriter fwCONSTS;
	BufferedWriter bfCONSTS;
	public int tStep;	
	public static Thread repeats;
	//Defines when the file can be repeated
	public static boolean repeatDone=true;
	/**
	 * Setting fund to null is the stop signal: the simulation loop and both display loops test it
	 * on every pass.
	 */
	Thread fund;
	Thread th;
	Thread chth;
	
	//List of cells in the simulation
	cellMembrane[] cellList;
	ChemEnvironment environment;
	JFrame frame;
	
	/**
	 * No arguments opens the parameter form; an even count is read as name/value pairs with the
	 * display off unless a v pair turns it on; an odd count exits.
	 */
	public static void main(String argv[]) throws IOException{
		if (argv.length==0){
			repeats=new Thread(){
				public void run(){
					// The form runs first because it can change DIR_OUT, which the path step below
					// then places beside the code location.
					makeMenu();
					try {
						// Drops the last path element so output goes beside the JAR or class
						// directory.
						String path= CellSim.class.getProtectionDomain().getCodeSource().getLocation().getPath();
						// Decoding turns escapes such as %20 in the location back into characters
						// before the path is cut.
						String decodedPath = URLDecoder.decode(path, "UTF-8");
						int iLast=decodedPath.lastIndexOf('/');
						// Cutting at the last '/' turns a location such as /opt/sim/app.jar into
						// /opt/sim, so DIR_OUT becomes /opt/sim/ plus DIR_OUT plus a separator,
						// the trailing separator the constructor's file names rely on.
						decodedPath=decodedPath.substring(0, iLast);
						DIR_OUT=decodedPath+File.separator+DIR_OUT+File.separator;
					} catch(Exception e){
						//Keeps the relative output directory if the JAR path cannot be resolved
					}
					new CellSim(DIR_OUT);
				}
			};
		repeats.start();
		}
		//Load parameters from command line
		else if (argv.length%2 != 0) {
			System.out.println("Incorrect argument number");
			System.exit(-1);
		} else {
			// Set before readArgs so a v pair on the command line can still turn the display back
			// on.
			CellSim.silenced=true;
			CellSim.visualise=false;
			CellSim.readArgs(argv);
			// Same path resolution as the form branch, applied to the DIR_OUT already taken from
			// the arguments.
			String path= CellSim.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			String decodedPath = URLDecoder.decode(path, "UTF-8");
			int iLast=decodedPath.lastIndexOf('/');
			decodedPath=decodedPath.substring(0, iLast);
			DIR_OUT=decodedPath+File.separator+DIR_OUT+File.separator;
			repeats=new Thread(){
				public void run(){
					new CellSim(DIR_OUT);
					try{
						sleep(10);
					} catch(InterruptedException e){}		
				}	
			};
			repeats.start();
		}
	}
	
	/**
	 * File names are appended directly to directory, so it must end with a separator; the
	 * constructor starts the simulation thread and returns while it runs.
	 */
	public CellSim(String directory){
		//Makes directory to write output data to
		CellSim.makeSimDirectory(directory);
		//Writes the constants file
		System.out.println("Writing constants file");
		try{
			// The constants file starts with the output path; saveConstants then appends the
			// parameters and closes it.
			fwCONSTS=new FileWriter(directory+"CONSTANTS.txt");
			bfCONSTS=new BufferedWriter(fwCONSTS);
			bfCONSTS.write(directory);
			bfCONSTS.newLine();
			saveConstants();
		}
		catch (IOException e){
			System.out.println("FAILED");
		}
		//Creating array storing the cell membranes (one of them or many)
		cellList=new cellMembrane[CellSim.cellNum];
		for (int i=0;i<CellSim.cellNum;i++){
			System.out.println("Making directory Cell"+Integer.toString(i+1)+"/");
			// Each cell gets its own subfolder Cell1/, Cell2/ and so on under the output
			// directory, numbered from 1.
			cellList[i]=new cellMembrane(directory+"Cell"+Integer.toString(i+1)+"/",this);
		}
		//Makes chemical environment
		environment= new ChemEnvironment(ENV_COMMAND,cellList,30.0);
		//Simulation Dynamics
		fund= new Thread(){
			public void run(){
				double dTracker=0.0;
				//Simulation runs until the duration time has elapsed
				while (fund != null && tTot<=DURATION){
					iterateSimulation();
					//Time is updated by parts
					tTot=tTot+1.0/CellSim.TIMECONST;
					// Boundaries are written when tStep % 1000 == 1, that is after steps 1, 1001,
					// 2001 and so on, so the first shape is kept.
					tStep++;
			//Writes boundary points at the first timestep and every 1000
			if ((tStep%1000)==1){
				for (int i=0; i < cellList.length; i++){
					cellList[i].writeBoundary();
					}
				  }
				}
		// Each writer group is closed only when its recording flag is on; an IOException in one
		// group is printed and the other group is still closed.
		for (int i=0;i<cellList.length;i++){
			//Closes the various output files
		if (CellSim.rSH== true){	
			try{
				cellList[i].bfX.flush();
				cellList[i].bfX.close();
				cellList[i].fwX.close();
				cellList[i].bfY.flush();
				cellList[i].bfY.close();
				cellList[i].fwY.close();
			} catch(IOException e){
				System.out.println("Failed to create shape files");
			}
		}
		
		if (CellSim.rCH== true){	
			try{
				cellList[i].bfLA.flush();
				cellList[i].bfLA.close();
				cellList[i].fwLA.close();			
				cellList[i].bfLI.flush();
				cellList[i].bfLI.close();
				cellList[i].fwLI.close();	
				cellList[i].bfGI.flush();
				cellList[i].bfGI.close();
				cellList[i].fwGI.close();								
				cellList[i].bfS.flush();
				cellList[i].bfS.close();
				cellList[i].fwS.close();
			} catch(IOException e){
				System.out.println("Failed to create chem files");
			}
		}	
		}
				// Clearing fund ends the display loops, which test it, before the JVM exits.
				fund=null;
				//Termination of simulation
				repeatDone=true;
				System.exit(0);
			}
		};
		// The simulation thread starts before the window exists, so early steps can run before
		// anything is drawn.
		fund.start();	
		//Graphical loop to update the graphical interface
		if (visualise==true){
			frame=new JFrame("Simulation");
			frame.setLocation(200,20);
			frame.setSize(350,350);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			NodeConnector nc= new NodeConnector(cellList,frame);
			frame.getContentPane().add(nc);
			// Repaints about every 50 ms by posting the work to the Swing event thread, which must
			// do all frame access.
			th= new Thread(){
				public void run(){
					while (th!=null && fund != null){
						try{
							sleep(50);
						} catch(InterruptedException e){}
						SwingUtilities.invokeLater(new Runnable(){ public void run(){
							//This updates the interface
							frame.update(frame.getGraphics());
							frame.validate();
							frame.repaint();
						}});
					}
					th=null;
				}	
			};
			chth= new Thread(){
				public void run(){
					while (th!=null && fund != null){
						try{
							sleep(cellNum*1500);
						} catch(InterruptedException e){}
						SwingUtilities.invokeLater(new Runnable(){ public void run(){
						}});
					}
					chth=null;
				}	
			};
			frame.setVisible(true);
			th.start();
			chth.start();
		}
	}
	
	//Main simulation loop
	
	public void iterateSimulation(){
		//Environment set up
		environment.update();
		//Begin resetting all variables at all timepoints where the forces need to be updates
		CellSim.MAXFORCE=0.0;
		//This is all then stored in one loop
		for (int i=0;i<this.cellList.length;i++){
			//Moves each cell
			this.cellList[i].move();
			//Resamples the nodes
			this.cellList[i].resample();
			//Calculates the normal and area
			this.cellList[i].calculateNodeAreas();
			this.cellList[i].calculateNormal();
			this.cellList[i].area = this.cellList[i].updateArea();
			//Update concentration sensing- autocatalytic loop simply modified here
			this.cellList[i].sense();
			this.cellList[i].updateChemistry();
			//Calculates membrane and actin forces
			this.cellList[i].calculateForces();
			this.cellList[i].actinForces();
			
		}
		// updatePosition runs in a separate loop, so it happens only after every cell has finished
		// the force steps of the first loop.
		for (int i=0;i<this.cellList.length;i++){
		//This stores position coordinates
		this.cellList[i].updatePosition();
		//Terminates if the boundary length has grown too large
		if (this.cellList[i].totalLength>15000){
			System.out.println("Cell boundary error- terminating simulation");
			//In this case it exits the code because the boundary points have been miscalculated
			System.exit(-10);
		}
		}
	}

	
	/**
	 * Reads argv in name/value pairs; names are case-sensitive, unknown names are skipped
	 * silently, KM sets MMC and v sets visualise. A number that fails to parse ends the program
	 * with status 0, while Boolean.parseBoolean never fails, so any text other than true in any
	 * case gives false. Example: DURATION 5000 v true runs 5000 time units with the window shown.
	 */
	private static void readArgs(String[] argv){
		for (int i=0;i<argv.length-1;i=i+2){
			if (argv[i].equals("DURATION")){
				try{
					CellSim.DURATION=Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format");
					System.exit(0);
				}
			} else if (argv[i].equals("TIMECONST")){
				try{
					CellSim.TIMECONST=Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("CellNum")){
				try{
					CellSim.cellNum=Integer.parseInt(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("ACTIN_FK")){
				try{
					CellSim.ACTIN_FK=Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("MEM_SK")){
				try{
					CellSim.MEM_SK=Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("BEND_SK")){
				try{
					CellSim.BEND_SK= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("GI_SPEED")){
				try{
					CellSim.GI_SPEED= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("bB")){
				try{
					CellSim.bB= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("dB")){
				try{
					CellSim.dB= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("diffB")){
				try{
					CellSim.diffB= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("sA")){
				try{
					CellSim.sA= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("BASAL_A")){
				try{
					CellSim.BASAL_A= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("KM")){
				try{
					CellSim.MMC= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("dA")){
				try{
					CellSim.dA= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			} else if (argv[i].equals("diffA")){
				try{
					CellSim.diffA= Double.parseDouble(argv[i+1]);
				} catch(NumberFormatException e){
					System.out.println("Improper number format!");
					System.exit(0);
				}
			}else if (argv[i].equals("rSH")){
				try{
					CellSim.rSH=Boolean.parseBoolean(argv[i+1].trim());
				} catch(Exception e){
					System.out.println("Not a boolean.");
					System.exit(0);
				}
			} else if (argv[i].equals("rCH")){
				try{
					CellSim.rCH= Boolean.parseBoolean(argv[i+1].trim());
				} catch(Exception e){
					System.out.println("Not a boolean.");
					System.exit(0);
				}
			} else if (argv[i].equals("v")){
				try{
					CellSim.visualise= Boolean.parseBoolean(argv[i+1].trim());
				} catch(Exception e){
					System.out.println("Not a boolean.");
					System.exit(0);
				}
			} else if (argv[i].equals("DIR_OUT")){
					// Only the folder name is stored here; main prefixes it with the code location
					// afterwards.
					CellSim.DIR_OUT= argv[i+1].trim();
			}	

		}

	}
	
	/**
	 * labels and cList are matched by index, and assignConstants reads the same order, so a new
	 * parameter must go at the same position in all three. Cancel exits with status 0; OK parses
	 * every field with Double.parseDouble, which throws on text that is not a number.
	 */
	private static void makeMenu() {		
		String[] labels = {"Duration", "Actin force", "GI speed", "LI birth", "LI death", "D(LI)", "KM", "Activation sat.","Basal A",  "Activator death", "D(LA)"};
		double [] cList={CellSim.DURATION, CellSim.ACTIN_FK, CellSim.GI_SPEED, CellSim.bB, CellSim.dB, CellSim.diffB, CellSim.MMC, CellSim.sA, CellSim.BASAL_A, CellSim.dA, CellSim.diffA};
        int numPairs = labels.length;
        
        //Create and populate the panel.
        JPanel p = new JPanel(new SpringLayout());
        JTextField[] fields=new JTextField[labels.length];
        for (int i = 0; i < numPairs; i++) {
            JLabel l = new JLabel(labels[i], JLabel.TRAILING);
            p.add(l);
            JTextField textField = new JTextField(10);
            textField.setText(Double.toString(cList[i]));
            fields[i] = textField;
            l.setLabelFor(textField);
            p.add(textField);
        }
        p.add(new JLabel("Directory", JLabel.TRAILING));
        JTextField dirField = new JTextField(10);
        dirField.setText("MeinhardtSimulation");
		p.add(dirField);
		p.add(new JLabel());
		p.add(new JLabel());
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(p, 6, 4, 6, 6, 6, 6);
        int result = JOptionPane.showConfirmDialog(p, p, "Test", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
        	for(int i=0; i<numPairs;i++){
        		cList[i]=Double.parseDouble(fields[i].getText());
        	}
        	assignConstants(cList);
        	// Kept as a bare name; main adds the code location afterwards.
        	DIR_OUT=dirField.getText().trim();
        } else {
        	System.out.println("Cancelled");
        	System.exit(0);
        }
	}
		
	/**
	 * Appends one line per parameter to the already opened constants file and then closes it, so
	 * it can run only once per writer; a line that fails to write is skipped silently.
	 */
	private void saveConstants(){
		String[] sOut={"Environment: "+CellSim.ENV_COMMAND, "DURATION    = "+Double.toString(CellSim.DURATION), "TIMECONST   = "+Double.toString(CellSim.TIMECONST), "NODE_NUM    = "+Double.toString(CellSim.INTERNODE), "MMC         = "+Double.toString(CellSim.MMC),"ACTIN_FK    = "+Double.toString(CellSim.ACTIN_FK),"GI_SPEED    = "+Double.toString(CellSim.GI_SPEED),"bB          = "+Double.toString(CellSim.bB),"dB          = "+Double.toString(CellSim.dB),"diffB       = "+Double.toString(CellSim.diffB),"sA          = "+Double.toString(CellSim.sA),"BASAL_A     = "+Double.toString(CellSim.BASAL_A),"dA          = "+Double.toString(CellSim.dA),"diffA       = "+Double.toString(CellSim.diffA)};
		for (int n=0;n<sOut.length;n++){
			try{
				bfCONSTS.write(sOut[n]);
				bfCONSTS.newLine();
			} catch (IOException e){}
		}
		try{
			bfCONSTS.flush();
			bfCONSTS.close();
			fwCONSTS.close();
		} catch (IOException e){}
	}
	
	/**
	 * File.mkdir creates only the last folder, so the parent of dir must already exist; an
	 * existing folder is reused and a failure is only printed.
	 */
	public static void makeSimDirectory(String dir){
		File simDir=new File(dir);
		System.out.println("Making directory "+dir);
		if (!simDir.exists()){
			boolean result= simDir.mkdir();
			if (!result){		
				System.out.println("Directory creation failed: "+dir);
			}
		}
	}
	
	/**
	 * Index i must match position i of the labels in makeMenu: 0 is Duration, 6 is KM (MMC), 10 is
	 * D(LA).
	 */
	private static void assignConstants(double[] cList) {
		DURATION=cList[0];
		ACTIN_FK=cList[1];
		GI_SPEED=cList[2];
		bB= cList[3];
		dB= cList[4];
		diffB= cList[5];
		MMC=cList[6];
		sA= cList[7];
		BASAL_A=cList[8];
		dA= cList[9];
		diffA= cList[10];
	}
}
