package compat

/**
 * The services call prepareChannel() right before they make a notification channel (API 26+).
 * Nothing has to be set up before a channel is made, so it does nothing.
 */
object ApiOutlines {
    fun prepareChannel() {}
}
