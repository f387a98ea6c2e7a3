/*
 * Suspending contract for running content against a MeasureContext; ContentHost returns either the
 * suspension marker or Unit.
 */
package app.ui.compose;

import suspending.SuspendFrame;

public interface ContentRunner {
    Object runContent(MeasureContext state, SuspendFrame frame);
}
