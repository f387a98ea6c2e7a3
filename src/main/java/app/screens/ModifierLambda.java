/*
 * Replays one of two screen calls with a stored content callback and modifier. Kind 0 calls
 * LoginScreenKt.LoginScreen with flags from 1; any other kind calls ScreensKt.RoomBackground with
 * flags from 7.
 */
package app.screens;

import functions.BiCallback;

import ui.Modifier;

import runtime.Composables;
import runtime.Composer;

import core.Unit;

public final class ModifierLambda implements BiCallback {
    public final int kind;
    public final BiCallback content;
    public final Modifier modifier;

    /**
     * The leading flags argument is not stored; the flags actually passed come from constants in
     * invoke.
     */
    public ModifierLambda(int flags, int kind, BiCallback maintenanceFactory, Modifier view) {
        this.kind = kind;
        this.content = maintenanceFactory;
        this.modifier = view;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                LoginScreenKt.LoginScreen(Composables.updateChangedFlags(1), content, this.modifier, composer);
                break;
            default:
                ScreensKt.RoomBackground(Composables.updateChangedFlags(7), content, this.modifier, composer);
                break;
        }
        return Unit.INSTANCE;
    }
}
