package xyz.lordemex.sicmu.util;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects a stream into an Optional of its last element, empty if the stream is empty.
 */
public final class LastElementCollector<T> implements Collector<T, LastElementCollector.Container, Optional<T>> {
    @Override
    public final BiConsumer accumulator() {
        // Each element overwrites the previous one, so a trailing null element yields an empty
        // Optional.
        return (container, last) -> ((Container) container).last = last;
    }

    @Override
    public final Set characteristics() {
        // Empty characteristics keep encounter order and the finisher call, so parallel segments
        // combine left to right.
        return Collections.EMPTY_SET;
    }

    @Override
    public final BinaryOperator combiner() {
        // The right segment comes later in encounter order, so its value replaces the left one,
        // unless the right segment saw no element.
        return (container, container2) -> {
            if (((Container) container2).last != null) {
                ((Container) container).last = ((Container) container2).last;
            }
            return container;
        };
    }

    @Override
    public final Function finisher() {
        return container -> Optional.ofNullable((T) ((Container) container).last);
    }

    @Override
    public final Supplier supplier() {
        return () -> {
            Container c = new Container();
            c.last = null;
            return c;
        };
    }

    public static final class Container {
        public Object last;
    }
}
