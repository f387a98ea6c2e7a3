/*
 * Adapts a ChatMessage and its two callbacks into a two-argument composable callback. invoke casts
 * the first argument to the Composer and hands everything to ChatComponentsKt.MessageBubble, with
 * change flags derived from the constant 433.
 */
package app.screens;

import model.ChatMessage;

import functions.BiCallback;
import functions.Callback;

import runtime.Composables;
import runtime.Composer;

import core.Unit;

public final class ActionLambda implements BiCallback {
    public final int kind;
    public final ChatMessage message;
    public final Callback onActionClick;
    public final Callback onDismiss;

    /**
     * The fourth argument is ignored; only kind is stored from the trailing int.
     */
    public ActionLambda(ChatMessage message, Callback onActionClick, Callback onDismiss, int unused, int kind) {
        this.kind = kind;
        this.message = message;
        this.onActionClick = onActionClick;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Both branches make the identical MessageBubble call, so the value of kind does not
        // change what is rendered.
        switch (kind) {
            case 0:
                {
                    int flags = Composables.updateChangedFlags(433);
                    ChatComponentsKt.MessageBubble(message, onActionClick, onDismiss, composer, flags);
                    break;
                }
            default:
                {
                    int flags = Composables.updateChangedFlags(433);
                    ChatComponentsKt.MessageBubble(message, onActionClick, onDismiss, composer, flags);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
