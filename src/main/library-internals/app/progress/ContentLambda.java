/*
 * A two-stage composable lambda that places an indicator inside a placeholder. Kind 0 wraps a new
 * kind-1 copy, which shares the same state and content, in a composable lambda and hands it to
 * PlaceholderDefaults.drawPlaceholder. Kind 1 renders the state's indicatorState with the content
 * through IndicatorRenderer.render. Both kinds run only when the composer's shouldExecute check on
 * the incoming flags passes, and skip to the group end otherwise.
 */
package app.progress;

import core.Unit;
import functions.SuspendAction;
import lambda.ComposableFn;
import lambda.ComposableLambdas;
import runtime.Composer;
import runtime.ComposerImpl;

public final class ContentLambda implements SuspendAction {
    public final int kind;
    public final ProgressState state;
    public final ComposableFn content;

    public ContentLambda(ProgressState progressState, ComposableFn composableFn, int kind) {
        this.kind = kind;
        this.state = progressState;
        this.content = composableFn;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        Composer composer = (Composer) p1;
        int changed = (Integer) p2;
        switch (kind) {
            case 0:{
                boolean changedAny = (changed & 3) != 2;
                int force = changed & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if(composerImpl.shouldExecute(force, changedAny)) {
                    // A fresh kind-1 instance is built on each execution; the fixed key identifies
                    // it to ComposableLambdas.composableLambda.
                    PlaceholderDefaults.drawPlaceholder(ComposableLambdas.composableLambda(-241536773, new ContentLambda(this.state, this.content, 1), composer), composer, 6);
                }
                else {
                    composerImpl.skipToGroupEnd();
                }

                return Unit.instance;
            }
            default:{
                boolean changedAny = (changed & 3) != 2;
                int force = changed & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if(composerImpl.shouldExecute(force, changedAny)) {
                    IndicatorRenderer.render(this.state.indicatorState, this.content, composer, 0);
                }
                else {
                    composerImpl.skipToGroupEnd();
                }

                return Unit.instance;
            }
        }
    }
}
