/*
 * Checks single BraneNode steps: activator decay with no signal, its dilution when a neighbouring
 * segment stretches, and inhibitor growth from the stored activator.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BraneNodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BraneNode node, prev, next;

	/** A node between two neighbours at equal distance with the same concentrations, so diffusion is 0. */
	@Before
	public void setUp() {
		cellMembrane m = new cellMembrane(tmp.getRoot() + File.separator, null);
		prev = new BraneNode(-1.2, 0, m);
		node = new BraneNode(0, 0, m);
		next = new BraneNode(1.2, 0, m);
		node.prevNode = prev;
		node.nextNode = next;
		prev.a_m1 = next.a_m1 = 100.0;
		prev.b_m1 = next.b_m1 = 1.0;
	}

	@Test
	public void activatorDecaysWithoutSignal() {
		node.a = 100.0;
		node.s = 0.0;
		node.updateActivation(10.0);
		assertEquals(99.8, node.a, 1e-9);
		// a_m1 keeps the activator from before the step, 100, rather than the updated 99.8.
		assertEquals(100.0, node.a_m1, 0.0);
	}

	@Test
	public void stretchedMembraneDilutesActivator() {
		// Both segments were INTERNODE = 1.2 long; the next one grows to 2.4.
		next.wx = 2.4;
		node.updateArea();
		node.a = 100.0;
		node.s = 0.0;
		node.updateActivation(10.0);
		// Expects the decayed 99.8 scaled by 1.2/1.8, where 1.8 is the mean of the segment lengths
		// 1.2 and 2.4 after updateArea.
		assertEquals(99.8*1.2/1.8, node.a, 1e-9);
	}

	@Test
	public void inhibitorGrowsFromActivatorOfPreviousStep() {
		node.b = 1.0;
		node.a_m1 = 100.0;
		node.updateInhibition();
		assertEquals(1.0267, node.b, 1e-9);
	}
}
