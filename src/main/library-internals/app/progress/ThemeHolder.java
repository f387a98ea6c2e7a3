/*
 * Creates one shared ShapeSet at class load, after setting up a lazy value from a Factory.
 */
package app.progress;

import factories.Factory;
import lazy.Lazies;
import tokens.ShapeSet;

public abstract class ThemeHolder {

    public static final ShapeSet shapes;

    static {
        Lazies.create(new Factory(15));
        shapes = new ShapeSet();
    }
}
