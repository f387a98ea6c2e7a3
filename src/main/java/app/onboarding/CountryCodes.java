/*
 * Supplies a fixed table of 44 dialling choices. Each entry pairs a display label, made of a flag
 * emoji and a country name, with a calling code written with a leading plus sign. Entries follow
 * the alphabetical order of their labels.
 */
package app.onboarding;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class CountryCodes {

    /**
     * Codes are not unique: Canada and United States both map to "+1", so a code alone cannot
     * identify one entry, and the label is the distinct part of each pair. Codes run from one to
     * three digits, from "+7" up to "+972", so their string lengths differ between entries.
     */
    public static final List<Pair<String, String>> countryCodes = CollectionsKt.listOf(new Pair[] {
            new Pair("🇦🇺 Australia", "+61"),
            new Pair("🇦🇹 Austria", "+43"),
            new Pair("🇧🇪 Belgium", "+32"),
            new Pair("🇧🇷 Brazil", "+55"),
            new Pair("🇨🇦 Canada", "+1"),
            new Pair("🇨🇳 China", "+86"),
            new Pair("🇩🇰 Denmark", "+45"),
            new Pair("🇪🇬 Egypt", "+20"),
            new Pair("🇫🇮 Finland", "+358"),
            new Pair("🇫🇷 France", "+33"),
            new Pair("🇩🇪 Germany", "+49"),
            new Pair("🇬🇷 Greece", "+30"),
            new Pair("🇭🇰 Hong Kong", "+852"),
            new Pair("🇮🇳 India", "+91"),
            new Pair("🇮🇩 Indonesia", "+62"),
            new Pair("🇮🇪 Ireland", "+353"),
            new Pair("🇮🇱 Israel", "+972"),
            new Pair("🇮🇹 Italy", "+39"),
            new Pair("🇯🇵 Japan", "+81"),
            new Pair("🇲🇾 Malaysia", "+60"),
            new Pair("🇲🇽 Mexico", "+52"),
            new Pair("🇳🇱 Netherlands", "+31"),
            new Pair("🇳🇿 New Zealand", "+64"),
            new Pair("🇳🇬 Nigeria", "+234"),
            new Pair("🇳🇴 Norway", "+47"),
            new Pair("🇵🇰 Pakistan", "+92"),
            new Pair("🇵🇭 Philippines", "+63"),
            new Pair("🇵🇱 Poland", "+48"),
            new Pair("🇵🇹 Portugal", "+351"),
            new Pair("🇷🇺 Russia", "+7"),
            new Pair("🇸🇦 Saudi Arabia", "+966"),
            new Pair("🇸🇬 Singapore", "+65"),
            new Pair("🇿🇦 South Africa", "+27"),
            new Pair("🇰🇷 South Korea", "+82"),
            new Pair("🇪🇸 Spain", "+34"),
            new Pair("🇸🇪 Sweden", "+46"),
            new Pair("🇨🇭 Switzerland", "+41"),
            new Pair("🇹🇼 Taiwan", "+886"),
            new Pair("🇹🇭 Thailand", "+66"),
            new Pair("🇹🇷 Turkey", "+90"),
            new Pair("🇦🇪 UAE", "+971"),
            new Pair("🇬🇧 United Kingdom", "+44"),
            new Pair("🇺🇸 United States", "+1"),
            new Pair("🇻🇳 Vietnam", "+84")
    });
}
