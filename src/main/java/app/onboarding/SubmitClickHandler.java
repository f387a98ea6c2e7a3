package app.onboarding;

import java.io.PrintStream;

import p2.n2_2;
import p2.p1_2;

import w0.a1_2;
import w0.o2_2;

import y8.x_2;

/**
 * kind 0 is the name dialog; every other kind is the phone dialog. Either one submits only when
 * its length check passes and loading is false.
 */
public final class SubmitClickHandler implements m9.a_2 {
    public final int kind;
    public final boolean loading;
    public final n2_2 onCancel;
    public final m9.c_2 onSubmit;
    public final a1_2 inputState;

    public SubmitClickHandler(boolean loading, n2_2 onCancel, m9.c_2 onSubmit, a1_2 inputState, int kind) {
        this.kind = kind;
        this.loading = loading;
        this.onCancel = onCancel;
        this.onSubmit = onSubmit;
        this.inputState = inputState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                o2_2 state = this.inputState;
                PrintStream printStream = System.out;
                String str = (String) state.getValue();
                boolean isLoading = this.loading;
                printStream.println((Object) ("NameInputDialog: Button clicked, name: " + str + ", loading: " + isLoading));
                // The length is taken from the w0 result, which is the same string later
                // submitted, so the value checked is the value sent. At least 2 characters are
                // needed: "Jo" passes and "J" is blocked.
                if (v9.j_2.w0((String) state.getValue()).toString().length() < 2 || isLoading) {
                    System.out.println((Object) ("NameInputDialog: Submit blocked - length: " + v9.j_2.w0((String) state.getValue()).toString().length() + ", loading: " + isLoading));
                } else {
                    // Optional, and null skips this step. Otherwise it must be a p1_2 or the cast
                    // throws, and a() runs before onSubmit.
                    n2_2 keyboard = this.onCancel;
                    if (keyboard != null) {
                        ((p1_2) keyboard).a();
                    }
                    System.out.println((Object) o.a_2.l("NameInputDialog: Calling onSubmit with: ", v9.j_2.w0((String) state.getValue()).toString()));
                    m9.c_2 callback = this.onSubmit;
                    String string = v9.j_2.w0((String) state.getValue()).toString();
                    callback.invoke(string);
                }
                return x_2.a;
            default:
                o2_2 state2 = this.inputState;
                PrintStream printStream2 = System.out;
                String phone = ((e3.x_2) state2.getValue()).a.b;
                boolean isLoading2 = this.loading;
                printStream2.println((Object) ("PhoneInputDialog: Button clicked, phone: " + phone + ", loading: " + isLoading2));
                // At least 4 characters are needed here: "1234" passes and "123" is blocked.
                if (v9.j_2.w0(((e3.x_2) state2.getValue()).a.b).toString().length() <= 3 || isLoading2) {
                    System.out.println((Object) ("PhoneInputDialog: Submit blocked - length: " + v9.j_2.w0(((e3.x_2) state2.getValue()).a.b).toString().length() + ", loading: " + isLoading2));
                } else {
                    // Same rule as the name branch: a null value skips this step, and any other
                    // value must be a p1_2.
                    n2_2 keyboard2 = this.onCancel;
                    if (keyboard2 != null) {
                        ((p1_2) keyboard2).a();
                    }
                    System.out.println((Object) o.a_2.l("PhoneInputDialog: Calling onSubmit with: ", v9.j_2.w0(((e3.x_2) state2.getValue()).a.b).toString()));
                    m9.c_2 callback2 = this.onSubmit;
                    String string2 = v9.j_2.w0(((e3.x_2) state2.getValue()).a.b).toString();
                    callback2.invoke(string2);
                }
                return x_2.a;
        }
    }
}
