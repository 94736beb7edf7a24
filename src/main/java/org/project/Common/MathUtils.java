package org.project.Common;

import java.util.Random;

public class MathUtils {
	/**
	 * Game.seed in the tests reseeds this field by its name, "random".
	 */
	private static final Random random = new Random();

	/**
	 * A uniform random int from 0 to n, both included.
	 */
	public static int random(int n) {
		// n must be at least 0, since n = -1 makes nextInt(0) throw.
		return random.nextInt(n + 1);
	}
}
