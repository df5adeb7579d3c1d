/*
 * Draws each cell outline as a closed polyline, fitted and centred on the frame's current size.
 * paint takes the bounding box of the cell centres, pads it by five R_NORM and picks the zoom that
 * fits both axes. A world point maps to half the frame size plus zoom times its offset from the
 * box centre.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class NodeConnector extends JPanel {
	cellMembrane[] cells;
	JFrame frame;
	int upCalls;
	
	public NodeConnector(cellMembrane[] cells, JFrame frame) {
		this.cells = cells;
		this.frame = frame;
		
		upCalls = 0;
	}
	
	public void paint(Graphics g) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		
		double zoom = 1.0;
		
		double alpha, xPosn, yPosn, mmwx, mmwy;
		
		// The box starts from cells[0], so the array must hold at least one cell.
		double xmin = cells[0].mwx;
		double xmax = cells[0].mwx;
		double ymin = cells[0].mwy;
		double ymax = cells[0].mwy;
		
		
		Graphics2D g2d = (Graphics2D) g;
		
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].mwx > xmax) xmax = cells[i].mwx;
			if (cells[i].mwx < xmin) xmin = cells[i].mwx;
			if (cells[i].mwy > ymax) ymax = cells[i].mwy;
			if (cells[i].mwy < ymin) ymin = cells[i].mwy;
		}
		xmax += 5.0*CellSim.R_NORM; xmin -= 5.0*CellSim.R_NORM;
		ymax += 5.0*CellSim.R_NORM; ymin -= 5.0*CellSim.R_NORM;
		mmwx = (xmax + xmin)/2.0; mmwy = (ymax + ymin)/2.0;
		zoom = Math.min(width/(xmax-xmin), height/(ymax-ymin));
		
		g2d.setColor(new Color(0,0,0));
		g2d.setStroke(new BasicStroke(3.0f));
		// The scale bar is 2*R_NORM, one rest diameter, long at the current zoom.
		g2d.drawLine(20, 10, (int)Math.round(20+2*zoom*CellSim.R_NORM), 10);
		
		// Just for visual ref on screen:
		g2d.setColor(new Color(0,0,0));
		g2d.setStroke(new BasicStroke(6.0f));
		for (int i = -4; i <= 4; i++) {
			for (int j = -4; j <= 4; j++) {
				// Dots on the two centre lines get alpha 150, and the rest fade with |i*j|. i=2,
				// j=3 gives 90, and |i*j| of 15 or more gives 0.
				alpha = 150 - Math.min(150, Math.abs(10*i*j));
				g2d.setColor(new Color(150, 150, 150, (int)alpha));
				
				// The modulo by R_NORM makes the grid shift with the view centre while repeating
				// every R_NORM.
				xPosn = (-mmwx+CellSim.R_NORM)%CellSim.R_NORM + CellSim.R_NORM*i;
				yPosn = (-mmwy+CellSim.R_NORM)%CellSim.R_NORM + CellSim.R_NORM*j;
				g2d.fillOval((int)Math.round(0.5*width+zoom*xPosn)-5, (int)Math.round(0.5*height+zoom*yPosn)-5, 10, 10);
			}
		}
		
		for (int i = 0; i < cells.length; i++) {
			// Thick under-stroke coloured by 10*globalI, clamped to 0..255, so globalI 10 gives
			// red 100.
			Color GIclr = new Color((int)Math.max(0.0, Math.min(255.0, 10.0*cells[i].globalI)),0,0);
			for (int n = 0; n < cells[i].nodes.length; n++) {
				BraneNode node = cells[i].nodes[n];
				BraneNode nextNode = node.nextNode;
				
				g2d.setColor(GIclr);
				g2d.setStroke(new BasicStroke(4.0f));
				g2d.drawLine((int)Math.round(0.5*width+zoom*(node.wx-mmwx)), (int)Math.round(0.5*height+zoom*(node.wy-mmwy)),
							(int)Math.round(0.5*width+zoom*(nextNode.wx-mmwx)), (int)Math.round(0.5*height+zoom*(nextNode.wy-mmwy)));
				
				
			}
			
			for (int n = 0; n < cells[i].nodes.length; n++) {
				BraneNode node = cells[i].nodes[n];
				BraneNode nextNode = node.nextNode;
				
				int red, grn, opa;
				
				// Thinner overlay drawn over the first pass, coloured from the summed b and a of
				// the segment's two end nodes, each clamped to 1..250. An a sum of 20 and a b sum
				// of 10 give green 60, red 47 and alpha 60, the larger of the two.
				red = (int)Math.min(Math.max(4.75*(node.b + nextNode.b), 1.0), 250.0);
				grn = (int)Math.min(Math.max(3.0*(node.a+nextNode.a), 1.0), 250.0);
				opa = Math.max(red, grn);
				Color clr = new Color(red,grn,0,opa);
				g2d.setColor(clr);
				g2d.setStroke(new BasicStroke(2.5f));
				g2d.drawLine((int)Math.round(0.5*width+zoom*(node.wx-mmwx)), (int)Math.round(0.5*height+zoom*(node.wy-mmwy)),
						(int)Math.round(0.5*width+zoom*(nextNode.wx-mmwx)), (int)Math.round(0.5*height+zoom*(nextNode.wy-mmwy)));
				
			}
		}

		
	}

}
