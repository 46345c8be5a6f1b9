/*
 * Stand-in for RecyclerView's GapWorker, which is package-private in androidx.recyclerview: only
 * the prefetch task fields that AlphaNumComparator orders by.
 */
package androidx.recyclerview.widget;

import android.view.View;

/**
 * Unlike RecyclerView's GapWorker, which implements Runnable and schedules prefetch work, this
 * stub has no behaviour beyond the nested task type.
 */
public final class GapWorker {

    public static class Task {
        public boolean immediate;
        public int viewVelocity;
        public int distanceToItem;
        public View view;
    }

}
