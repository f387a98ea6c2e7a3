/*
 * Runs a composable content lambda inside its own restart group with a fixed flags value of 6. It
 * then registers a ContentUpdate so the composer can rerun drawPlaceholder with the same
 * arguments.
 */
package app.progress;

import dispatch.ContentUpdate;
import factories.Factory;
import lambda.ComposableFn;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.CompositionLocalKey;
import runtime.RecomposeScope;

public abstract class PlaceholderDefaults {

    public static final int index;

    static {
        index = 0;
        Factory factory = new Factory(10);
        new CompositionLocalKey(factory);
    }

    public static final void drawPlaceholder(ComposableFn composableFn, Composer composer, int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(442516910);
        if(composerImpl.shouldExecute(i & 1, (i & 3) != 2)) {
            // Whenever the body runs, an empty replace group comes before the content group, so
            // the content sits in the second group of this restart group.
            composerImpl.startReplaceGroup(1766838549);
            composerImpl.end(false);
            composerImpl.startReplaceGroup(1767392772);
            composableFn.invoke(composerImpl, Integer.valueOf(6));
            composerImpl.end(false);
        }
        else {
            composerImpl.skipToGroupEnd();
        }

        RecomposeScope recomposeScope = composerImpl.endRestartGroup();
        if(recomposeScope != null) recomposeScope.block = new ContentUpdate(composableFn, i, 3);
    }
}
