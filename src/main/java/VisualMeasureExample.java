/*
 * Measures the radius and diameter of a circular feature in millimetres with OpenCV. A reference
 * image of a 20 mm square gives the millimetres-per-pixel scale, which is stored in MM_TO_PIXEL.
 * main thresholds the part image, builds a thickened outline, runs a Hough circle search and
 * converts the first circle's radius to millimetres.
 */
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

class VisualMeasureExample {

	static {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	public static double PIXEL_TO_MM = 34.4;
	/**
	 * Multiplied by a pixel length to give millimetres; main overwrites this default with the
	 * estimate.
	 */
	public static double MM_TO_PIXEL = 1.0 / PIXEL_TO_MM;

	public static double estimateMM2Pixel(String fileName) {

		// estimte mm to pixel value by using reference image

		Mat refImage = Highgui.imread(fileName,
				Highgui.CV_LOAD_IMAGE_GRAYSCALE);
		double threshold = 128;

		Mat refImage_thres = new Mat();
		// With THRESH_OTSU the 128 is ignored and the threshold is chosen from the histogram.
		Imgproc.threshold(refImage, refImage_thres,
				threshold, 255, Imgproc.THRESH_OTSU);
		Highgui.imwrite("ref_gray_histeq.png", refImage_thres);

		Mat distmap = new Mat();
		Imgproc.distanceTransform(refImage_thres, distmap, Imgproc.CV_DIST_L2,
				Imgproc.CV_DIST_MASK_PRECISE);

		// calc max distance

		float[] distmap_data = new float[distmap.rows() * distmap.cols()];
		// distanceTransform yields a float image, so the whole map is copied row by row into one
		// float array.
		distmap.get(0, 0, distmap_data);

		float max = 0;
		for (int i = 0; i < distmap.rows() * distmap.cols(); i++) {
			if (max < distmap_data[i])
				max = distmap_data[i];
		}
		System.out.println("max = " + max);

		Highgui.imwrite("ref_distmap.png", distmap);

		double square_size = 20.0; // mm
		// The largest distance inside the square is half its side, e.g. max 100 px gives 20 / 200
		// = 0.1 mm per pixel.
		double mm2pixel = square_size / (2 * max);

		return mm2pixel;

	}

	public static void main(String[] args) {

		Mat src_gray = new Mat();

		Mat src = Highgui.imread("csavaranyaM5_telecentric_WD175mm.bmp");

		MM_TO_PIXEL = estimateMM2Pixel("reference_sqaure_telecentric_WD175mm.bmp");

		Imgproc.cvtColor(src, src_gray, Imgproc.COLOR_BGR2GRAY);
		Highgui.imwrite("csavaranya_gray.png", src_gray);

		Mat screw_thres = new Mat();
		// Pixels at or below 220 become 255, so the darker part becomes foreground.
		double thresh_val = Imgproc.threshold(src_gray, screw_thres,
				220, 255, Imgproc.THRESH_BINARY_INV);
		System.out.println("threshold value = " + thresh_val);

		int mask_size = 3;
		Mat emask = new Mat(mask_size, mask_size, CvType.CV_8U, new Scalar(1));

		Mat eimg = new Mat();
		Mat BWPerim = new Mat();

		// perimeter = binary image minus its erosion
		Imgproc.erode(screw_thres, eimg, emask, new Point(-1, -1), 1,
				Imgproc.BORDER_CONSTANT, new Scalar(0));
		// XOR with the eroded image leaves a one-pixel outline, which the dilation thickens.
		Core.bitwise_xor(screw_thres, eimg, BWPerim);
		Imgproc.dilate(BWPerim, BWPerim, emask, new Point(-1, -1), 1,
				Imgproc.BORDER_CONSTANT, new Scalar(0));

		Highgui.imwrite("csavaranya_contour.png", BWPerim);

		// Find center point of radius
		Mat circles = new Mat();
		// A minimum centre distance of the image width suppresses nearby duplicate circles.
		Imgproc.HoughCircles(BWPerim, circles,
				Imgproc.CV_HOUGH_GRADIENT, 2.0, src_gray.width());

		Mat dispImg = src_gray.clone();

		System.out.println("circles = " + circles.dump());
		if (circles.empty()) {
			System.out.println("No circle found");
			return;
		}

		float circles_data[] = new float[3];
		// The first circle's centre x, centre y and radius, in pixels.
		circles.get(0, 0, circles_data);
		Imgproc.cvtColor(dispImg, dispImg, Imgproc.COLOR_GRAY2BGR);

		Core.circle(dispImg, new Point(circles_data[0], circles_data[1]),
				(int) circles_data[2], new Scalar(0, 0, 255), 3);
		Highgui.imwrite("circle.png", dispImg);

		double radius = circles_data[2] * MM_TO_PIXEL;
		System.out.println("Radius = " + radius + "mm");
		System.out.println("Diameter = " + (2 * radius) + "mm");
	}

}
