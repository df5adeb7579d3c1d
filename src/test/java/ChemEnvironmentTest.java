/*
 * Checks that the concentration stays 0 through round(1000*TIMECONST) updates, then one update
 * later follows 0.005 + 2E-5*x and is held at 0 where that is negative.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChemEnvironmentTest {

	@Test
	public void gradientSwitchesOnAtStep1000TimesTimeconst() {
		ChemEnvironment env = new ChemEnvironment(CellSim.ENV_COMMAND, new cellMembrane[0], 30.0);
		int switchStep = (int) Math.round(1000*CellSim.TIMECONST);
		for (int i = 0; i < switchStep; i++) {
			env.update();
		}
		assertEquals(0.0, env.getSimpleConcentration(100, 50), 0.0);

		env.update();
		assertEquals(0.005 + 100*2E-5, env.getSimpleConcentration(100, 50), 1e-15);
		// 0.005 - 1000*2E-5 is below 0.
		assertEquals(0.0, env.getSimpleConcentration(-1000, 0), 0.0);
	}
}
