/*
 * Groups a volatile cleared flag, a TagStore, an insertion-ordered tag map and an
 * insertion-ordered closeable set. closeQuietly does nothing for null and rethrows any Exception
 * from o.a_2.w wrapped in a RuntimeException.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ViewModelStoreHolder {
    public volatile boolean cleared;
    public final TagStore tagStore = new TagStore();
    public final LinkedHashMap tagMap;
    public final LinkedHashSet closeables;

    public ViewModelStoreHolder() {
        tagMap = new LinkedHashMap();
        closeables = new LinkedHashSet();
    }

    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                o.a_2.w(autoCloseable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
