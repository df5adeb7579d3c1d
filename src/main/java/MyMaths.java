public class MyMaths {

	/**
	 * Euclidean length of the vector.
	 */
	public static double vectorNorm(double[] v) {
		double sum = 0.0;
		for (int i = 0; i < v.length; i++) {
			sum += v[i]*v[i];
		}
		return Math.sqrt(sum);
	}

}
