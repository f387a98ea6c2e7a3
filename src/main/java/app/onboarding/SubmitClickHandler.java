package app.onboarding;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.compose.ui.text.input.TextFieldValue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The submit action of the onboarding forms (their button and the keyboard's Done): kind 0 is
 * the name dialog (SubmitForm); every other kind is the phone dialog (PhoneNumberForm). Either
 * one submits only when its length check passes and loading is false.
 */
public final class SubmitClickHandler implements Function0<Unit> {
    public final int kind;
    public final boolean loading;
    public final SoftwareKeyboardController keyboard;
    public final Function1<String, Unit> onSubmit;
    public final MutableState<?> inputState;

    public SubmitClickHandler(boolean loading, SoftwareKeyboardController keyboard, Function1<String, Unit> onSubmit, MutableState<?> inputState, int kind) {
        this.kind = kind;
        this.loading = loading;
        this.keyboard = keyboard;
        this.onSubmit = onSubmit;
        this.inputState = inputState;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                State<?> state = this.inputState;
                boolean isLoading = this.loading;
                System.out.println("NameInputDialog: Button clicked, name: " + state.getValue() + ", loading: " + isLoading);
                // The length is taken from the trimmed value, which is the same string later
                // submitted, so the value checked is the value sent. At least 2 characters are
                // needed: "Jo" passes and "J" is blocked.
                if (StringsKt.trim((String) state.getValue()).toString().length() < 2 || isLoading) {
                    System.out.println("NameInputDialog: Submit blocked - length: " + StringsKt.trim((String) state.getValue()).toString().length() + ", loading: " + isLoading);
                } else {
                    // Optional, and null skips this step. Otherwise hide() runs before onSubmit.
                    if (this.keyboard != null) {
                        this.keyboard.hide();
                    }
                    System.out.println("NameInputDialog: Calling onSubmit with: " + StringsKt.trim((String) state.getValue()).toString());
                    this.onSubmit.invoke(StringsKt.trim((String) state.getValue()).toString());
                }
                return Unit.INSTANCE;
            default:
                State<?> state2 = this.inputState;
                String phone = ((TextFieldValue) state2.getValue()).getText();
                boolean isLoading2 = this.loading;
                System.out.println("PhoneInputDialog: Button clicked, phone: " + phone + ", loading: " + isLoading2);
                // At least 4 characters are needed here: "1234" passes and "123" is blocked.
                if (StringsKt.trim(((TextFieldValue) state2.getValue()).getText()).toString().length() <= 3 || isLoading2) {
                    System.out.println("PhoneInputDialog: Submit blocked - length: " + StringsKt.trim(((TextFieldValue) state2.getValue()).getText()).toString().length() + ", loading: " + isLoading2);
                } else {
                    // Same rule as the name branch: a null value skips this step.
                    if (this.keyboard != null) {
                        this.keyboard.hide();
                    }
                    System.out.println("PhoneInputDialog: Calling onSubmit with: " + StringsKt.trim(((TextFieldValue) state2.getValue()).getText()).toString());
                    this.onSubmit.invoke(StringsKt.trim(((TextFieldValue) state2.getValue()).getText()).toString());
                }
                return Unit.INSTANCE;
        }
    }
}
