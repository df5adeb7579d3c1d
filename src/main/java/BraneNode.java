/*
 * Holds one point of a closed membrane ring: its position, links to its two neighbours, and its
 * activator (a) and inhibitor (b) levels. prevNode and nextNode must be linked before any geometry
 * or chemistry method runs. Each chemistry update first copies the current value into its _m1
 * field, so diffusion and reaction terms read pre-step values. area_m1/area rescales the levels as
 * the local membrane length changes.
 */
import java.util.Random;

public class BraneNode {

	public CellSim parent;
	public double wx;
	public double wy;
	public double[] force = {0.0, 0.0};
	public double[] nrm = {0.0, 0.0};
	//Chemokine sensing= extrinsic input
	public double s = 0.0;
	//Model-relevant concentrations
	public double a = 100.0;
	public double a_m1 = 0.0;
	public double b = 1.0;
	public double b_m1 = 0.1;
	public boolean mF = false;
	public double area = CellSim.INTERNODE;
	public double area_m1 = CellSim.INTERNODE;
	public cellMembrane membrane;
	public BraneNode prevNode;
	public BraneNode nextNode;
	public Random Rangen;
	public double avT;
	

	public BraneNode(double wx, double wy, cellMembrane membrane){
		this.wx=wx;
		this.wy=wy;
		this.membrane=membrane;
		parent=this.membrane.parent;
		Rangen= new Random();
		//Defines the locomotion 
		this.avT=0.1;
		
	}

	/**
	 * Rotates the chord from nextNode to prevNode a quarter turn clockwise and returns it as a
	 * unit vector; for example prev (0,1) and next (0,-1) give chord angle π/2, theta 0 and normal
	 * (1,0).
	 */
	public double[] normal(){
		double xDiff = this.prevNode.wx - this.nextNode.wx;
		double yDiff = this.prevNode.wy - this.nextNode.wy;
		double theta = Math.atan2(yDiff, xDiff) - Math.PI/2;
		xDiff = Math.cos(theta);
		yDiff = Math.sin(theta);
		return new double[] {xDiff, yDiff};
	}
//Think of this as chemoreceptor sensing, and the output is the extrinsic (autocrine) input
	public void chemoSense(){
		// The noise factor lies in [1 - RAND/2, 1 + RAND/2), so RAND = 0.05 scales AUTOCAT by
		// 0.975 to 1.025.
		double autoCatalytic = CellSim.AUTOCAT*(1.0 - 0.5*CellSim.RAND + CellSim.RAND*Math.random());
		double cn=parent.environment.getSimpleConcentration(wx, wy);
		// The sum feeds the Hill term below: with kD = 1 a total of 1.0 gives s = 0.5, and s stays
		// below 1 for any non-negative total.
		cn += autoCatalytic;
		//Hill function saturation
		this.s= cn/(CellSim.kD + cn);
	}
	
	public double[] tension(double tension){
		double tX = 0.0;
		double tY = 0.0;
		BraneNode next = this.nextNode;
		
		// Scales the offset to nextNode by tension times its MyMaths.vectorNorm, so the pull grows
		// with the square of the segment length and points toward the next node.
		tX = tension*MyMaths.vectorNorm(new double[] {next.wx - this.wx, next.wy - this.wy});
		// tY is taken before tX is multiplied by the x offset, while tX still holds only the
		// shared scalar.
		tY = tX*(next.wy - this.wy);
		tX = tX*(next.wx - this.wx);
		
		return new double[] {tX, tY};
	}

	public void updateArea(){
		BraneNode prev = this.prevNode;
		BraneNode next = this.nextNode;
		double dPrev = MyMaths.vectorNorm(new double[] {this.wx - prev.wx, this.wy - prev.wy});
		double dNext = MyMaths.vectorNorm(new double[] {this.wx - next.wx, this.wy - next.wy});
		// area_m1 keeps the previous length, so the area_m1/area factor in the chemistry updates
		// dilutes or concentrates as the membrane stretches or shrinks.
		this.area_m1 = this.area;
		this.area = (dPrev + dNext)/2.0;
	}
	
	
	
	public double[] bendingForce(){
		//Bending spring forces to prevent buckling
		BraneNode next = this.nextNode;
		BraneNode prev = this.prevNode;
		// thN is the turn between segments of a regular polygon with as many corners as the ring
		// has nodes, so fBF is zero when the local turn matches it.
		double thN = 2*Math.PI/this.membrane.nodes.length;
		double dNext = MyMaths.vectorNorm(new double[] {next.wx - this.wx, next.wy - this.wy});
		double dPrev = MyMaths.vectorNorm(new double[] {prev.wx - this.wx, prev.wy - this.wy});
		
		double fBPhi1 = Math.atan2(this.wy - prev.wy, this.wx - prev.wx);
		double fBPhi2 = Math.atan2(next.wy - this.wy, next.wx - this.wx);
		double fBF = CellSim.BEND_SK*Math.sin(fBPhi2 - fBPhi1 - thN);
		// Each force points a quarter turn clockwise from its segment and is divided by that
		// segment's length; the first pair belongs to the prev segment, the second to the next
		// one.
		double fBFxPrev = (fBF*Math.cos(fBPhi1 - Math.PI/2))/dPrev;
		double fBFyPrev = (fBF*Math.sin(fBPhi1 - Math.PI/2))/dPrev;
		double fBFxNext = (fBF*Math.cos(fBPhi2 - Math.PI/2))/dNext;
		double fBFyNext = (fBF*Math.sin(fBPhi2 - Math.PI/2))/dNext;
		
		return new double[] {fBFxPrev, fBFyPrev, fBFxNext, fBFyNext};
	}
	public void updateActivation(double GI){
		//Quasi-steady state of the GI
		this.a_m1 = this.a;
		// Explicit step of 1/TIMECONST: production s·(a²/GI + BASAL_A) is damped by the inhibitor
		// through MMC + b_m1 and saturates through 1 + sA·a², e.g. a = 100 gives 1 + 0.7 = 1.7; GI
		// must be nonzero.
		this.a = this.area_m1/this.area*(this.a_m1 + (this.diffusionA() + (this.s*(this.a_m1*this.a_m1/GI + CellSim.BASAL_A)/((CellSim.MMC + this.b_m1)*(1 + CellSim.sA*this.a_m1*this.a_m1)) - CellSim.dA*this.a_m1))/CellSim.TIMECONST);
		this.a=Math.max(this.a, 0.0);
	}
	
	public void updateInhibition(){
		this.b_m1 = this.b;
		
		// Uses a_m1, which updateActivation sets to the pre-step activator, so calling this after
		// it gives the inhibitor the same old activator the activator step used.
		this.b = this.area_m1/this.area*(this.b_m1 + (this.diffusionB() + CellSim.bB*this.a_m1 - CellSim.dB*this.b_m1)/CellSim.TIMECONST);
		this.b=Math.max(this.b, 0.0);
	}
	
	public double diffusionA(){
		BraneNode next = this.nextNode;
		BraneNode prev = this.prevNode;
		
		double dNext = MyMaths.vectorNorm(new double[] {this.wx - next.wx, this.wy - next.wy});
		double dPrev = MyMaths.vectorNorm(new double[] {this.wx - prev.wx, this.wy - prev.wy});
		
		// Finite-difference Laplacian for uneven spacing, needing neighbours at nonzero distance:
		// spacing 1.2, own a_m1 = 12 and both neighbours at 13 give 0.05/2.4·(1/1.2 + 1/1.2) ≈
		// 0.0347.
		return 2*CellSim.diffA/(dNext + dPrev)*((next.a_m1 - this.a_m1)/dNext + (prev.a_m1 - this.a_m1)/dPrev);
	}
	
	public double diffusionB(){
		BraneNode next = this.nextNode;
		BraneNode prev = this.prevNode;
		
		double dNext = MyMaths.vectorNorm(new double[] {this.wx - next.wx, this.wy - next.wy});
		double dPrev = MyMaths.vectorNorm(new double[] {this.wx - prev.wx, this.wy - prev.wy});
		
		return 2*CellSim.diffB/(dNext + dPrev)*((next.b_m1 - this.b_m1)/dNext + (prev.b_m1 - this.b_m1)/dPrev);
	}

}
