/*
 * Tests cellMembrane's area for a fresh cell and resample on hand-built rings. A long side gets a
 * new node at its midpoint and a short side loses a node. In both cases the ring must stay linked
 * both ways and the summed a and b must not change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellMembraneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A membrane whose ring is the given points, each node with its own a and b. */
	private cellMembrane ring(double[][] xy) {
		cellMembrane m = new cellMembrane(tmp.getRoot() + File.separator, null);
		m.nodes = new BraneNode[xy.length];
		for (int i = 0; i < xy.length; i++) {
			m.nodes[i] = new BraneNode(xy[i][0], xy[i][1], m);
			// Distinct a and b per node make the totals show any value that resample loses or
			// counts twice.
			m.nodes[i].a = i + 1;
			m.nodes[i].b = 10*(i + 1);
		}
		for (int i = 0; i < xy.length; i++) {
			// The modulo wraps the last node back to the first, closing the ring.
			m.nodes[i].nextNode = m.nodes[(i + 1)%xy.length];
			m.nodes[(i + 1)%xy.length].prevNode = m.nodes[i];
		}
		return m;
	}

	private static double[] totals(cellMembrane m) {
		double[] t = new double[2];
		for (BraneNode n : m.nodes) {
			t[0] += n.a;
			t[1] += n.b;
		}
		return t;
	}

	private static void assertLinkedBothWays(cellMembrane m) {
		for (int i = 0; i < m.nodes.length; i++) {
			assertSame(m.nodes[(i + 1)%m.nodes.length], m.nodes[i].nextNode);
			assertSame(m.nodes[i], m.nodes[(i + 1)%m.nodes.length].prevNode);
		}
	}

	@Test
	public void areaOfNewCellIsNearItsNaturalArea() {
		cellMembrane m = new cellMembrane(tmp.getRoot() + File.separator, null);
		assertEquals(m.naturalArea, m.updateArea(), 0.01*m.naturalArea);
	}

	@Test
	public void longSegmentGetsMidpointNodeAndTotalsStay() {
		// Only the first side, 3.0, is longer than 2*INTERNODE = 2.4.
		cellMembrane m = ring(new double[][]{{0, 0}, {3, 0}, {1.5, 1}});
		double[] before = totals(m);
		m.resample();
		assertEquals(4, m.nodes.length);
		// The other two sides are about 1.80 long, so the only new node lands at index 1, the
		// midpoint (1.5, 0) of the first side.
		assertEquals(1.5, m.nodes[1].wx, 1e-12);
		assertEquals(0.0, m.nodes[1].wy, 1e-12);
		assertLinkedBothWays(m);
		assertArrayEquals(before, totals(m), 1e-12);
	}

	@Test
	public void closeNodeIsRemovedAndTotalsStay() {
		// Only the second side, 0.3, is shorter than INTERNODE/2 = 0.6.
		cellMembrane m = ring(new double[][]{{0, 0}, {2, 0}, {2.3, 0}, {1, 1.5}});
		// The other sides measure 2.0, about 1.98 and about 1.80; the test expects the node at
		// (2.3, 0), which ends the short side, to go.
		BraneNode removed = m.nodes[2];
		double[] before = totals(m);
		m.resample();
		assertEquals(3, m.nodes.length);
		assertFalse(Arrays.asList(m.nodes).contains(removed));
		assertLinkedBothWays(m);
		assertArrayEquals(before, totals(m), 1e-12);
	}
}
