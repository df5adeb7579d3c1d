/*
 * Models one cell boundary as a closed ring of BraneNode objects, held both in the nodes array and
 * as prevNode/nextNode links, with array order matching ring order. The constructor lays nodes on
 * a circle about a random centre and opens CSV writers. Per-step methods then update chemistry,
 * normals and forces, move nodes, resample the ring and append output rows. Forces accumulate in
 * each node's force array: calculateForces zeroes and refills it, actinForces adds to it, and move
 * reads it. area, dAdt, globalI and tension are cell-wide values shared by these passes.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class cellMembrane {
	public BraneNode[] nodes;
	public double mwx = 0, mwy = 0;
	public double globalI = 10.0;
	public double tension = 0;
	
	public double totalLength;
	public double prevLength;
	public double naturalArea;
	public double area;
	public double dAdt;
	
	// For disk i/o:
	public String directory;
	public FileWriter fwS;
	public FileWriter fwX;
	public FileWriter fwY;
	public FileWriter fwLA;
	public FileWriter fwLI;
	public FileWriter fwGI;
	public BufferedWriter bfS;
	public BufferedWriter bfX;
	public BufferedWriter bfY;
	public BufferedWriter bfLA;
	public BufferedWriter bfLI;
	public BufferedWriter bfGI;
	
	// Connection to parent object:
	public CellSim parent;
	
	public cellMembrane(String directory, CellSim parent) {
		nodes = new BraneNode[(int)Math.round(2.0*Math.PI*CellSim.R_NORM/CellSim.INTERNODE)];
		naturalArea = CellSim.R_NORM*CellSim.R_NORM*Math.PI;
		area = CellSim.R_NORM*CellSim.R_NORM*Math.PI;
		totalLength = 0;
		
		this.directory = directory;
		
		// The centre lies between 15 and 24 R_NORM on each axis.
		double cx = 15.0+9.0*Math.random();
		double cy = 15.0+9.0*Math.random();
		mwx = cx*CellSim.R_NORM;
		mwy = cy*CellSim.R_NORM;
		
		this.parent = parent;
		
		setupOutputFiles();
		setupNodes(cx, cy);
	}
	
	public double updateArea() {
		double totalArea = 0;
		BraneNode item;
		
		for (int n = 0; n < nodes.length; n++) {
			item = nodes[n];
			// Shoelace formula; the sum is the polygon area, positive for the node order
			// setupNodes creates. The area field is not updated here.
			totalArea += 0.5*(item.wy*item.nextNode.wx - item.wx*item.nextNode.wy);
		}
		// dAdt compares the new sum with the stored area field, so it is a rate only if area holds
		// the previous step's value. TIMECONST turns the per-step change into a per-time change.
		dAdt = (totalArea - area)*CellSim.TIMECONST;
		
		return totalArea;
	}
	
	public double cytosolicPressure() {
	
		// Positive while the cell is smaller than its rest area, negative when larger.
		return CellSim.CYT_SK*(naturalArea - area);
	}
	
	public void updateGI() {
		double meanA = 0;
		BraneNode item;
		
		prevLength = totalLength;
		totalLength = 0;
		
		for (int n = 0; n < nodes.length; n++) {
			item = nodes[n];
			// Each node's a_m1 is weighted by half its two adjacent segment lengths. Those weights
			// sum to the perimeter, so dividing by totalLength gives a length-weighted mean.
			meanA += 0.5*item.a_m1*(MyMaths.vectorNorm(new double[]{item.nextNode.wx - item.wx, item.nextNode.wy - item.wy}) + 
									 MyMaths.vectorNorm(new double[]{item.wx - item.prevNode.wx, item.wy - item.prevNode.wy}));
			totalLength += MyMaths.vectorNorm(new double[]{item.nextNode.wx - item.wx, item.nextNode.wy - item.wy});
		}
		meanA /= totalLength;
		
		// globalI closes GI_SPEED/TIMECONST of its gap to meanA each call. With that ratio at
		// 0.01, globalI 10 and meanA 20 give 10.1.
		globalI += (CellSim.GI_SPEED*meanA - CellSim.GI_SPEED*globalI)/CellSim.TIMECONST;		
	}
	
	public void move() {
		BraneNode item;
		for (int n = 0; n < nodes.length; n++) {
			item = nodes[n];
			// A node moves only when its squared force exceeds STATIC_FMAX squared, and then by
			// force/TIMECONST.
			if (item.force[0]*item.force[0] + item.force[1]*item.force[1] > CellSim.STATIC_FMAX*CellSim.STATIC_FMAX) {
				item.wx += item.force[0]/(CellSim.TIMECONST);
				item.wy += item.force[1]/(CellSim.TIMECONST);
			}
		}
	}
	
	public void resample() {
		// Keep inter-node spacing near INTERNODE: split segments that grow too long,
		// drop nodes that get too close. The wide gap between the two thresholds
		// avoids endless flipping between adding and removing nodes.
		
		BraneNode item, next, newNode;
		
		for (int n = 0; n < nodes.length; n++) {
			item = nodes[n];
			next = item.nextNode;
			double dDist = (next.wx-item.wx)*(next.wx-item.wx) + (next.wy-item.wy)*(next.wy-item.wy);
			
			if (dDist > 4.0*CellSim.INTERNODE*CellSim.INTERNODE) {
				newNode = interpolateNode(item, next);
				// The new node sits at n+1, right after item. The loop bound reads the new length,
				// so the loop visits that node next.
				nodes = UpdateNodeList(newNode, n+1);
			} else if (dDist < 0.25*CellSim.INTERNODE*CellSim.INTERNODE) {
				NodeRemovalConservations(next);
				item.nextNode = next.nextNode;
				next.nextNode.prevNode = item;
				// When item is the last node, n+1 wraps to 0 in UpdateNodeList, which is where
				// next is stored.
				nodes = UpdateNodeList(n+1);
			}
		}
	}
	
	/**
	 * Returns a copy one longer with newNode at position. position may equal the length, which
	 * appends, as needed when splitting the segment from the last node back to nodes[0].
	 */
	public BraneNode[] UpdateNodeList(BraneNode newNode, int position) {
		BraneNode[] newList = new BraneNode[nodes.length+1];
		
		for (int i = 0; i < position; i++) {
			newList[i] = nodes[i];
		}
		
		newList[position] = newNode;
		for (int i = position+1; i < newList.length; i++) {
			newList[i] = nodes[i-1];
		}
		
		return newList;
	}
	
	public BraneNode[] UpdateNodeList(int position) {
		BraneNode[] newList = new BraneNode[nodes.length-1];
		
		position = position%nodes.length;

		for (int i = 0; i < position; i++) {
			newList[i] = nodes[i];
		}
		for (int i = position; i < newList.length; i++) {
			newList[i] = nodes[i+1];
		}
		
		return newList;
	}
	
	/**
	 * Splits the removed node's a, b, a_m1 and b_m1 evenly onto its two neighbours, leaving ring
	 * totals unchanged; a node with a = 4 adds 2 to each neighbour.
	 */
	public void NodeRemovalConservations(BraneNode node) {
		BraneNode next = node.nextNode;
		BraneNode prev = node.prevNode;
		
		next.a += node.a/2.0;
		prev.a += node.a/2.0;
		next.b += node.b/2.0;
		prev.b += node.b/2.0;
		
		next.a_m1 += node.a_m1/2.0;
		prev.a_m1 += node.a_m1/2.0;
		next.b_m1 += node.b_m1/2.0;
		prev.b_m1 += node.b_m1/2.0;
	}
	
	
	/**
	 * Halving both neighbours and giving the midpoint node their average conserves totals: prev.a
	 * 2 and next.a 6 become 1, 3 and a new 4, still summing to 8. The area fields are averaged but
	 * not rescaled.
	 */
	public BraneNode interpolateNode(BraneNode prev, BraneNode next) {
		BraneNode newNode = new BraneNode(0.5*(next.wx+prev.wx), 0.5*(next.wy+prev.wy), this);
		
		// Interpolated stuff
		newNode.a_m1 = (prev.a_m1 + next.a_m1)/2.0;
		newNode.b_m1 = (prev.b_m1 + next.b_m1)/2.0;
		newNode.a = (prev.a + next.a)/2.0;
		newNode.b = (prev.b + next.b)/2.0;
		newNode.area = (prev.area + next.area)/2.0;
		newNode.area_m1 = (prev.area_m1 + next.area_m1)/2.0;
		
		// Homogenous rescaling of the two neighbouring nodes
		prev.a_m1 /= 2.0; prev.b_m1 /= 2.0;
		prev.a /= 2.0; prev.b /= 2.0;
		
		next.a_m1 /= 2.0; next.b_m1 /= 2.0;
		next.a /= 2.0; next.b /= 2.0;
		
		newNode.nextNode = next;
		next.prevNode = newNode;
		
		newNode.prevNode = prev;
		prev.nextNode = newNode;
		return newNode;
	}
	
	public void updateChemistry() {
		for (int n = 0; n < nodes.length; n++) {
			nodes[n].updateActivation(globalI);
			nodes[n].updateInhibition();
		}
		
		// All nodes read the same globalI above before updateGI changes it.
		updateGI();
	}
	
	public void calculateNormal() {
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			item.nrm = item.normal();
		}
	}
	
	public void calculateNodeAreas() {
		for (int n = 0; n < nodes.length; n++) {
			nodes[n].updateArea();
		}
	}
	
	/**
	 * One scalar for the whole ring: perimeter minus the rest circumference 2π*R_NORM, times
	 * MEM_SK. It is negative when the ring is shorter than that circle.
	 */
	public double getTension() {
		double T = 0;
		BraneNode n;
		for (int i = 0; i < nodes.length; i++) {
			n = nodes[i];
			T += MyMaths.vectorNorm(new double[]{n.nextNode.wx - n.wx, n.nextNode.wy - n.wy});
		}
		// Non-local sum:
		T = (T-2.0*Math.PI*CellSim.R_NORM)*CellSim.MEM_SK;
		
		return T;
	}
	
	public void calculateForces() {
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			// Forces are zeroed first because every later pass here and in actinForces adds with
			// +=.
			item.force[0] = item.force[1] = 0.0;
		}
		tension = getTension();
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			double[] nodeTension = item.tension(tension);
			// Each segment's tension acts equally and oppositely on its two end nodes, scaled by
			// 1+0.00015*dAdt.
			item.force[0] += nodeTension[0]*(1.0+0.00015*dAdt);
			item.force[1] += nodeTension[1]*(1.0+0.00015*dAdt);
			
			item.nextNode.force[0] -= nodeTension[0]*(1.0+0.00015*dAdt);
			item.nextNode.force[1] -= nodeTension[1]*(1.0+0.00015*dAdt);
		}
		
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			double[] bending = item.bendingForce();
			// The node takes the negated sum of the two pairs given to prev and next, so the three
			// bending forces sum to zero.
			item.force[0] -= bending[0] + bending[2];
			item.force[1] -= bending[1] + bending[3];
			
			item.prevNode.force[0] += bending[0];
			item.prevNode.force[1] += bending[1];
			
			item.nextNode.force[0] += bending[2];
			item.nextNode.force[1] += bending[3];
		}
		
		double cp = cytosolicPressure();
		
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			// Pressure acts along nrm, so calculateNormal must have run first.
			item.force[0] += cp*item.nrm[0];
			item.force[1] += cp*item.nrm[1];
		}
		
	}
	
	public void actinForces() {
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			// If called before calculateForces, this push would be zeroed there.
			item.force[0] += CellSim.ACTIN_FK*item.a*item.nrm[0];
			item.force[1] += CellSim.ACTIN_FK*item.a*item.nrm[1];
		}
	}
	
	public void updatePosition() {
		double totalBoundx = 0, totalBoundy = 0;
		BraneNode item;
		
		for (int n = 0; n < nodes.length; n++) {
			item = nodes[n];
			totalBoundx += item.wx;
			totalBoundy += item.wy;
		}
		
		mwx = totalBoundx/nodes.length;
		mwy = totalBoundy/nodes.length;
	}
	
	public void sense() {
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			item.chemoSense();
		}
	}
	
	private void setupNodes(double cx, double cy) {
		double wx, wy;
		
		for (int n = 0; n < nodes.length; n++) {
			// Using sin for x and cos for y puts node 0 at (cx, cy+1)*R_NORM and spaces the nodes
			// by equal angles.
			wx = cx*CellSim.R_NORM + CellSim.R_NORM*Math.sin(2.0*Math.PI*n/nodes.length);
			wy = cy*CellSim.R_NORM + CellSim.R_NORM*Math.cos(2.0*Math.PI*n/nodes.length);
			
			nodes[n] = new BraneNode(wx, wy, this);
		}
		for (int n = 0; n < nodes.length; n++) {
			BraneNode item = nodes[n];
			item.nextNode = nodes[(Arrays.asList(nodes).indexOf(item) + 1) % (nodes.length)];
			
			int idx = Arrays.asList(nodes).indexOf(item)-1;
			if (idx < 0) idx = nodes.length+idx;
			item.prevNode = nodes[idx%nodes.length];
			
			totalLength += MyMaths.vectorNorm(new double[]{item.nextNode.wx - item.wx, item.nextNode.wy - item.wy});
		}
		prevLength = totalLength;
	}
	
	private void setupOutputFiles() {
		File simDir = new File(directory);
		if (!simDir.exists()) {
			boolean result = simDir.mkdir();

	        if (!result) {   
	        	System.out.println("Directory creation failed: " + directory);
	        }
		}
		
		if (CellSim.rSH) {
			try {
				// directory is joined to the file name as is, so it must end with a path
				// separator. Writers open only when the matching CellSim flag is set.
				fwX = new FileWriter(directory + "cellX.csv");
				bfX = new BufferedWriter(fwX);
				
				fwY = new FileWriter(directory + "cellY.csv");
				bfY = new BufferedWriter(fwY);
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		if (CellSim.rCH) {
			try {
				fwS = new FileWriter(directory + "cellS.csv");
				bfS = new BufferedWriter(fwS);
				
				fwLA = new FileWriter(directory + "cellLA.csv");
				bfLA = new BufferedWriter(fwLA);
				
				fwLI = new FileWriter(directory + "cellLI.csv");
				bfLI = new BufferedWriter(fwLI);
				
				fwGI = new FileWriter(directory + "cellGI.csv");
				bfGI = new BufferedWriter(fwGI);
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
	public void writeBoundary() {
		// Writes one row per file for each call, listing nodes from nodes[0]. Row length follows
		// the current node count, which resampling changes, and the GI file gets one value per
		// row.
		BraneNode item = nodes[0];
		String sX = Double.toString(item.wx);
		String sY = Double.toString(item.wy);
		String sLA = Double.toString(item.a);
		String sLI = Double.toString(item.b);
		String sS = Double.toString(item.s);
		String sGI = Double.toString(globalI);
		for (int i = 1; i < nodes.length; i++) {
			item = nodes[i];
			sX += ", " + Double.toString(item.wx);
			sY += ", " + Double.toString(item.wy);
			sLA += ", " + Double.toString(item.a);
			sLI += ", " + Double.toString(item.b);
			sS += ", " + Double.toString(item.s);
		}
		
		try {
			if (CellSim.rSH) {
				bfX.write(sX);
				bfX.newLine();
				
				bfY.write(sY);
				bfY.newLine();
			}
			if (CellSim.rCH) {
				bfLA.write(sLA);
				bfLA.newLine();
				
				bfLI.write(sLI);
				bfLI.newLine();
				
				bfS.write(sS);
				bfS.newLine();
				
				bfGI.write(sGI);
				bfGI.newLine();
			}
		} catch (IOException e) {
		}
	}

}
