/*
 * Tests setTransformation of TransformationContainer directly. One test shows that a 3x4 matrix is
 * stored flattened in row order as a copy of the caller's array. The other shows that each bad
 * argument raises IllegalArgumentException and leaves the id and time of the earlier call in
 * place.
 */
package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TransformationContainerTest {
    /**
     * Values 0 to 11 in row order, so each value equals its index in the flattened array.
     */
    private static final double[][] MATRIX = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 } };

    @Test
    void flattensInRowOrderIntoACopy() {
        TransformationContainer container = new TransformationContainer();
        // The rows are cloned so the mutation below cannot change the shared MATRIX used by the
        // other test.
        double[][] matrix = { MATRIX[0].clone(), MATRIX[1].clone(), MATRIX[2].clone() };
        container.setTransformation("Tool", matrix, 1, 0);
        // Changed after the call; index 6 still reading 6 shows that the container kept its own
        // copy.
        matrix[1][2] = -1;
        assertArrayEquals(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, container.getTransformation());
    }

    @Test
    void rejectsBadArgumentsAndKeepsTheEarlierTransformation() {
        TransformationContainer container = new TransformationContainer();
        // A valid call that sets the baseline the rejected calls must not overwrite.
        container.setTransformation("Tool", MATRIX, 5, 6);
        assertThrows(IllegalArgumentException.class, () -> container.setTransformation(null, MATRIX, 1, 0));
        // Zero seconds is rejected while one second is accepted, and a nanosecond value of -1 is
        // rejected while zero is accepted.
        assertThrows(IllegalArgumentException.class, () -> container.setTransformation("Base", MATRIX, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> container.setTransformation("Base", MATRIX, 1, -1));
        assertThrows(IllegalArgumentException.class, () -> container.setTransformation("Base", null, 1, 0));
        // Only two rows, and below it a middle row of three values: both shapes differ from 3x4
        // and are rejected.
        assertThrows(IllegalArgumentException.class,
                () -> container.setTransformation("Base", new double[][] { MATRIX[0], MATRIX[1] }, 1, 0));
        assertThrows(IllegalArgumentException.class,
                () -> container.setTransformation("Base", new double[][] { MATRIX[0], { 1, 2, 3 }, MATRIX[2] }, 1, 0));
        assertEquals("Tool", container.getTransformationId());
        assertEquals(5, container.getTimeSec());
        assertEquals(6, container.getTimeNanoSec());
    }
}
