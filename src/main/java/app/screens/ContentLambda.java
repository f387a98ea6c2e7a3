/*
 * Captures the inputs of ChatComponentsKt.ChatContent and replays that call when invoked with a
 * Composer, so the content can be recomposed from the stored modifier, state, view model and flag.
 */
package app.screens;

import app.chat2.ChatUiState;
import app.chat2.ChatViewModel;

import functions.BiCallback;

import ui.Modifier;

import runtime.Composables;
import runtime.Composer;

import core.Unit;

public final class ContentLambda implements BiCallback {
    public final Modifier modifier;
    public final ChatUiState uiState;
    public final ChatViewModel viewModel;
    public final boolean enabled;
    public final int changed;

    public ContentLambda(Modifier modifier, ChatUiState uiState, ChatViewModel viewModel, boolean enabled, int changed) {
        this.modifier = modifier;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.enabled = enabled;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The mask given to invoke is unboxed and dropped; the stored changed mask, with its
        // lowest bit set, is what gets converted.
        int flags = Composables.updateChangedFlags(this.changed | 1);
        ChatComponentsKt.ChatContent(modifier, uiState, viewModel, enabled, composer, flags);
        return Unit.INSTANCE;
    }

}
