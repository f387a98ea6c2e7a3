/*
 * A single shared instance whose b hands every requested class to g_2.D and returns the result.
 */
package app.viewmodel;

import androidx.lifecycle.b1;
import androidx.lifecycle.z0_2;

import n6.g_2;

public final class ViewModelFactory implements b1 {
    public static final ViewModelFactory INSTANCE = new ViewModelFactory();

    @Override
    public final z0_2 b(Class klass) {
        return g_2.D(klass);
    }
}
