package app.navigation

/** The screens the navigation host shows. */
sealed class Screen {
    object Splash : Screen()
    object Login : Screen()
    object IntroVideo : Screen()
    object Onboarding : Screen()
    object ModelDownload : Screen()
    object Chat : Screen()
    object UpdateRequired : Screen()
}
