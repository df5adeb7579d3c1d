/*
 * Starts CellSim in a separate JVM with argument pairs and checks what it writes. A good run must
 * produce per-cell CSV files and CONSTANTS.txt, and rSH false must leave out the shape files. For
 * bad arguments it checks the exit status, the printed message and that no output folder appears.
 * run keeps the child's combined output in a field so each assertion can show it. cleanDir empties
 * a folder beside the class folder first, so files from an earlier run cannot satisfy a check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * Runs CellSim with name/value pairs in a child JVM, as the batch start does, since the run ends
 * with System.exit. main puts the class folder in front of DIR_OUT, so "../" writes into target/.
 */
public class BatchRunTest {
	/**
	 * The folder CellSim was loaded from; its parent is where cleanDir places the output folders.
	 */
	static final File CLASSES = new File(CellSim.class.getProtectionDomain().getCodeSource().getLocation().getPath());

	private String output;

	private int run(String... args) throws Exception {
		// The child uses the same Java installation as the test, found through java.home.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", CLASSES.getPath(), "CellSim"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reads to the end of the stream before waitFor, so the child never stalls on a full
		// output pipe.
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	static File cleanDir(String name) throws Exception {
		File dir = new File(CLASSES.getParentFile(), name);
		if (dir.exists()) {
			// Reverse order visits children before their parent, so each directory is already
			// empty when it is deleted.
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		return dir;
	}

	private static int rows(File f) throws Exception {
		return Files.readAllLines(f.toPath()).size();
	}

	@Test
	public void writesConstantsAndOneRowPerThousandStepsForEachCell() throws Exception {
		File dir = cleanDir("batch-run");
		assertEquals(output, 0, run("DURATION", "150", "CellNum", "2", "DIR_OUT", "../batch-run"));
		assertTrue(Files.readAllLines(new File(dir, "CONSTANTS.txt").toPath()).contains("DURATION    = 150.0"));
		for (String cell : new String[]{"Cell1", "Cell2"}) {
			for (String csv : new String[]{"cellX.csv", "cellY.csv", "cellLA.csv", "cellLI.csv", "cellS.csv", "cellGI.csv"}) {
				assertEquals(cell + "/" + csv, 2, rows(new File(dir, cell + "/" + csv)));
			}
		}
		assertFalse(new File(dir, "Cell3").exists());
	}

	@Test
	public void rSHFalseWritesNoShapeFiles() throws Exception {
		File dir = cleanDir("batch-noshape");
		assertEquals(output, 0, run("DURATION", "10", "rSH", "false", "DIR_OUT", "../batch-noshape"));
		assertFalse(new File(dir, "Cell1/cellX.csv").exists());
		assertFalse(new File(dir, "Cell1/cellY.csv").exists());
		assertEquals(1, rows(new File(dir, "Cell1/cellLA.csv")));
	}

	@Test
	public void badArgumentsExitBeforeAnyOutput() throws Exception {
		// An odd count leaves CellNum without a value.
		assertEquals(255, run("DURATION", "150", "CellNum"));
		assertTrue(output, output.contains("Incorrect argument number"));

		File dir = cleanDir("batch-bad");
		assertEquals(0, run("DURATION", "abc", "DIR_OUT", "../batch-bad"));
		assertTrue(output, output.contains("Improper number format"));
		assertFalse(dir.exists());
	}
}
