/*
 * Checks that LastElementCollector gives the stream's last element in an Optional, or an empty
 * Optional for an empty stream.
 */
package xyz.lordemex.sicmu.util;

import static org.junit.Assert.assertEquals;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Test;

public class LastElementCollectorTest {

    @Test
    public void collectsTheLastElement() {
        assertEquals(Optional.of(3), Stream.of(1, 2, 3).collect(new LastElementCollector<>()));
        assertEquals(Optional.empty(), Stream.empty().collect(new LastElementCollector<>()));
        // In parallel, keeping 1 to 4 below 3 still yields 2, so combining keeps encounter order.
        assertEquals(Optional.of(2), Stream.of(1, 2, 3, 4).parallel().filter(x -> x < 3)
            .collect(new LastElementCollector<>()));
    }
}
