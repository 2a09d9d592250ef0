package fragment.pager;

import java.util.function.ToLongFunction;

import model.TimedItem;

/**
 * Raw type: every element passed in must be a TimedItem, else a ClassCastException is thrown.
 */
public final class TimestampExtractor implements ToLongFunction
{
    @Override
    public final long applyAsLong(final Object o) {
        return ((TimedItem)o).getTimestamp();
    }
}
