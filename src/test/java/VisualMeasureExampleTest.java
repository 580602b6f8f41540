/*
 * Tests the measuring sample by calling its calibration, capturing what main prints, and running
 * it as a child JVM on a copy of the square image saved under the hole image's name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

// Runs in samples/ (pom.xml): sample images at 0.05 mm per pixel.
public class VisualMeasureExampleTest {

	@Test
	public void calibrationGivesMillimetresPerPixelOfReferenceSquare() {
		double mm2pixel = VisualMeasureExample
				.estimateMM2Pixel("reference_sqaure_telecentric_WD175mm.bmp");
		assertEquals(0.05, mm2pixel, 0.001);
	}

	@Test
	public void measurementPrintsHoleDiameterAndDrawsCircle() {
		File circle = new File("circle.png");
		// Removing any old file first means the final isFile check proves this run wrote it.
		circle.delete();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			VisualMeasureExample.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main leaves System.out usable for later tests.
			System.setOut(stdout);
		}
		Matcher diameter = Pattern.compile("Diameter = (\\S+)mm")
				.matcher(out.toString());
		assertTrue(out.toString(), diameter.find());
		// A tolerance of 0.1 accepts printed diameters from 4.1 to 4.3.
		assertEquals(4.2, Double.parseDouble(diameter.group(1)), 0.1);
		assertTrue(circle.isFile());
	}

	@Test
	public void measurementWithoutHoleSaysSo() throws Exception {
		Path dir = Files.createTempDirectory(Paths.get("../target"), "square");
		Path square = Paths.get("reference_sqaure_telecentric_WD175mm.bmp");
		Files.copy(square, dir.resolve(square));
		Files.copy(square, dir.resolve("csavaranyaM5_telecentric_WD175mm.bmp"));
		// A child process lets the program run with the temporary directory as its working
		// directory.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), "VisualMeasureExample")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading to end of stream waits for the child to finish, and merged stderr shows up in
		// any failure message.
		String out = new String(run.getInputStream().readAllBytes());
		assertTrue(out, out.contains("No circle found"));
	}
}
