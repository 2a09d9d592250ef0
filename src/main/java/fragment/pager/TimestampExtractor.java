/*
 * Adapts TimedItem to ToLongFunction, returning each item's timestamp as a long key.
 */
package fragment.pager;

import java.util.function.ToLongFunction;

import model.TimedItem;

public final class TimestampExtractor implements ToLongFunction<TimedItem>
{
    @Override
    public final long applyAsLong(final TimedItem item) {
        return item.getTimestamp();
    }
}
