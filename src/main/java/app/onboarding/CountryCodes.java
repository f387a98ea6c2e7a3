package app.onboarding;

import java.util.List;

import y8.i_2;

public abstract class CountryCodes {

    /**
     * Pairs of display label and dial code, ordered alphabetically by country name rather than by
     * code. Labels begin with a flag emoji, so matching on the label has to allow for that prefix.
     * "+1" appears for both Canada and United States, so a country cannot be found from its code
     * alone; a first-match search returns Canada.
     */
    public static final List countryCodes = a.a_2.B(new i_2[] {
            new i_2("🇦🇺 Australia", "+61"),
            new i_2("🇦🇹 Austria", "+43"),
            new i_2("🇧🇪 Belgium", "+32"),
            new i_2("🇧🇷 Brazil", "+55"),
            new i_2("🇨🇦 Canada", "+1"),
            new i_2("🇨🇳 China", "+86"),
            new i_2("🇩🇰 Denmark", "+45"),
            new i_2("🇪🇬 Egypt", "+20"),
            new i_2("🇫🇮 Finland", "+358"),
            new i_2("🇫🇷 France", "+33"),
            new i_2("🇩🇪 Germany", "+49"),
            new i_2("🇬🇷 Greece", "+30"),
            new i_2("🇭🇰 Hong Kong", "+852"),
            new i_2("🇮🇳 India", "+91"),
            new i_2("🇮🇩 Indonesia", "+62"),
            new i_2("🇮🇪 Ireland", "+353"),
            new i_2("🇮🇱 Israel", "+972"),
            new i_2("🇮🇹 Italy", "+39"),
            new i_2("🇯🇵 Japan", "+81"),
            new i_2("🇲🇾 Malaysia", "+60"),
            new i_2("🇲🇽 Mexico", "+52"),
            new i_2("🇳🇱 Netherlands", "+31"),
            new i_2("🇳🇿 New Zealand", "+64"),
            new i_2("🇳🇬 Nigeria", "+234"),
            new i_2("🇳🇴 Norway", "+47"),
            new i_2("🇵🇰 Pakistan", "+92"),
            new i_2("🇵🇭 Philippines", "+63"),
            new i_2("🇵🇱 Poland", "+48"),
            new i_2("🇵🇹 Portugal", "+351"),
            new i_2("🇷🇺 Russia", "+7"),
            new i_2("🇸🇦 Saudi Arabia", "+966"),
            new i_2("🇸🇬 Singapore", "+65"),
            new i_2("🇿🇦 South Africa", "+27"),
            new i_2("🇰🇷 South Korea", "+82"),
            new i_2("🇪🇸 Spain", "+34"),
            new i_2("🇸🇪 Sweden", "+46"),
            new i_2("🇨🇭 Switzerland", "+41"),
            new i_2("🇹🇼 Taiwan", "+886"),
            new i_2("🇹🇭 Thailand", "+66"),
            new i_2("🇹🇷 Turkey", "+90"),
            new i_2("🇦🇪 UAE", "+971"),
            new i_2("🇬🇧 United Kingdom", "+44"),
            new i_2("🇺🇸 United States", "+1"),
            new i_2("🇻🇳 Vietnam", "+84")
    });
}
