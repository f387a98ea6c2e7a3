/*
 * Measuring context that exposes a local scope, a key for each Coordinates and a measure call
 * returning an ItemProvider.
 */
package app.ui.compose;

import layout.Coordinates;

import measure.ItemProvider;

import scopes.LocalScope;

public interface MeasureContext {
    LocalScope getLocalScope();

    long getMeasureKey(Coordinates measurable);

    ItemProvider measure(Coordinates measurable);
}
