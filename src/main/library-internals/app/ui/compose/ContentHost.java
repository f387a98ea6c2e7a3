/*
 * Hosts content that renders only once a ContentScope is present in valueState, which starts as
 * null. runContent wraps a MeasureContext in a scope and runs a HostTask through the input
 * dispatcher inside a coroutine scope. composeContent renders through the applier block inside a
 * restart group and registers a RecomposeAction so that the group can be recomposed.
 */
package app.ui.compose;

import core.Unit;

import input.DispatchBlock;
import input.InputDispatcher;
import input.InputSource;

import internal.ComposableBlock;

import app.coroutines.internal.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScopeKt;

import functions.OnDone;

import runtime.Composer;
import runtime.ComposerImpl;
import runtime.ContextScope;
import runtime.RestartScope;
import runtime.ValueState;

import suspending.SuspendFrame;

import tasks.HostTask;

public final class ContentHost implements ContentRunner {
    public final ComposableBlock applier;
    public final InputDispatcher pending;
    public final ValueState valueState;

    public ContentHost(ComposableBlock applier) {
        this.applier = applier;
        this.pending = new InputDispatcher();
        this.valueState = ContextScope.mutableStateOf(null);
    }

    @Override
    public final Object runContent(MeasureContext state, SuspendFrame frame) {
        ContentScope scope = new ContentScope(state);
        HostTask task = new HostTask(this, scope, null, 1);
        InputSource defaultSource = InputSource.Default;
        InputDispatcher inputDispatcher = this.pending;
        inputDispatcher.getClass();
        Object obj = CoroutineScopeKt.coroutineScope(new DispatchBlock(inputDispatcher, task, null), frame);
        // Passes the suspension marker through unchanged so the caller suspends; any completed
        // result is reported as Unit.
        return obj == CoroutineSingletons.COROUTINE_SUSPENDED ? obj : Unit.INSTANCE;
    }

    public final void composeContent(OnDone content, Composer composer, int changed) {
        ComposerImpl restartGroup = (ComposerImpl) composer;
        restartGroup.startRestartGroup(723898654);
        // Bit 32 marks this host as changed and 16 as unchanged. With changed 6, an unchanged host
        // gives 22, and 22 & 19 = 18, so shouldRun is false. A changed host gives 38, and 38 & 19
        // = 2, so shouldRun is true.
        int dirty = (restartGroup.changed(this) ? 32 : 16) | changed;
        if (restartGroup.shouldExecute(dirty & 1, (dirty & 19) != 18)) {
            ContentScope scope = (ContentScope) this.valueState.getValue();
            // Without a scope nothing renders; the group is closed early with a mode 0 recompose
            // action so that a later recomposition calls composeContent again.
            if (scope == null) {
                RestartScope endRestartGroup = restartGroup.endRestartGroup();
                if (endRestartGroup != null) {
                    endRestartGroup.block = new RecomposeAction(this, content, changed, 0);
                    return;
                }
                return;
            }
            MeasureContext context = scope.context;
            Integer flags = 384;
            this.applier.render(scope, context, content, restartGroup, flags);
        } else {
            restartGroup.skipToGroupEnd();
        }
        RestartScope endRestartGroup2 = restartGroup.endRestartGroup();
        if (endRestartGroup2 != null) {
            endRestartGroup2.block = new RecomposeAction(this, content, changed, 1);
        }
    }
}
