import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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
		circle.delete();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			VisualMeasureExample.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		Matcher diameter = Pattern.compile("Diameter = (\\S+)mm")
				.matcher(out.toString());
		assertTrue(out.toString(), diameter.find());
		assertEquals(4.2, Double.parseDouble(diameter.group(1)), 0.1);
		assertTrue(circle.isFile());
	}
}
