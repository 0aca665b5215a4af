package com.quarilia.sanyatourism.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {

	// the map hides a marker label whose square crosses another one's
	@Test
	public void labelSquaresCrossOnlyWhenTheirEdgesMeet() {
		assertTrue(Algorithm.checkIsCross(new Point(0, 0), 10, new Point(5, 5), 10));
		assertTrue(Algorithm.checkIsCross(new Point(5, 5), 10, new Point(0, 0), 10));
		assertFalse(Algorithm.checkIsCross(new Point(0, 0), 10, new Point(20, 0), 10));
		assertFalse(Algorithm.checkIsCross(new Point(0, 0), 10, new Point(0, 30), 10));
	}
}
