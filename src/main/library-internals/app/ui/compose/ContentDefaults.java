/*
 * Two composition-local holders, each built from its own DefaultFactory with the same argument,
 * serving as separate default and fallback configuration locals.
 */
package app.ui.compose;

import defaults.DefaultFactory;

import runtime.CompositionLocalHolder;

public abstract class ContentDefaults {
    public static final CompositionLocalHolder defaultConfig = new CompositionLocalHolder(new DefaultFactory(25));
    public static final CompositionLocalHolder fallbackConfig = new CompositionLocalHolder(new DefaultFactory(25));
}
