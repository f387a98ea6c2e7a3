/*
 * Computes padding constants at class load. Flags.enabled is read only at that moment, so later
 * changes to the flag do not alter the final fields, and the branches below depend on its value at
 * load time.
 */
package app.progress;

import checks.Preconditions;
import layout.InsetValues;
import layout.Insets;
import runtime.StateFlow2;
import tokens.LayoutTokens;
import tokens.PaddingTokens;
import tokens.SpacingTokens;

public abstract class PaddingDefaults {

    public static final float paddingStart = PaddingTokens.start;
    public static final float paddingEnd = SpacingTokens.end;
    public static final InsetValues padding;

    static {
        int tokenValue = LayoutTokens.value;
        StateFlow2 stateFlow0 = Flags.enabled;
        ((Boolean)stateFlow0.getValue()).booleanValue();
        float v0 = 12;
        Insets.valuesWithDefaults(v0, 2);
        Insets.sideValuesWithDefaults(v0, 4, 0.0f, 10);
        if((Boolean)stateFlow0.getValue()) {
            Insets.sideValuesWithDefaults(0, 6, 0.0f, 10);
        }
        else {
            float v5 = 0;
            if(((v5 >= 0.0f ? 1 : 0) & (v5 >= 0.0f ? 1 : 0) & (v5 >= 0.0f ? 1 : 0) & (!(v5 >= 0.0f) ? 0 : 1)) == 0) {
                Preconditions.throwIllegalArgument("Padding must be non-negative");
            }
        }

        float v8 = BoxContent.contentPadding;
        float v5 = 0;
        // padding takes BoxContent.contentPadding in its first and third positions and zero in its
        // second and fourth.
        padding = new InsetValues(v8, v5, v8, v5);
        if((Boolean)stateFlow0.getValue()) {
            Insets.sideValues(16, v0, 10, v0);
        }
        else {
            Insets.values(v8, v0);
        }

        Insets.values(v5, BoxContent.verticalPadding);
    }
}
