/* Stand-in for the support library piece that slidinguppanel 3.4.0 calls and support-v4 r7 lacks; hands on to the framework. */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public abstract Adapter getAdapter();

    public abstract LayoutManager getLayoutManager();

    /**
     * Gives the attached-child index, not the library's layout position.
     */
    public int getChildLayoutPosition(View child) {
        return indexOfChild(child);
    }

    public abstract static class Adapter {

        public abstract int getItemCount();
    }

    public static class LayoutManager {

        /**
         * Ignores decoration insets, unlike the library.
         */
        public int getDecoratedTop(View child) {
            return child.getTop();
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom();
        }

        public int getDecoratedMeasuredHeight(View child) {
            return child.getMeasuredHeight();
        }
    }
}
