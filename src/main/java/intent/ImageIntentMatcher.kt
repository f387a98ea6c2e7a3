package intent

/** What a reply decided about a picture: whether one is sent, and what the user asked to see. */
data class SubjectResult(val active: Boolean, val subject: String)

/**
 * The state of a picture request across replies (ResponseCollector runs the rules): a request that
 * a reply put off, or made conditional, stays pending for a few replies.
 */
class ImageIntentMatcher {
    /** A picture request is pending. */
    var active = false

    /** The pending request's condition ("if you tell me ..." gives "tell me ..."), or "". */
    var condition = ""

    /** The user's text that made the request pending. */
    var requestText = ""

    /** Replies since the request became pending. */
    var pendingReplies = 0

    /** What the user asked to see ("a pic of your outfit" gives "outfit"), from their text or else the reply; "" for none. */
    fun findExposedPart(userInput: String, reply: String): String =
        listOf(userInput, reply).firstNotNullOfOrNull { SUBJECT.find(it)?.groupValues?.get(1)?.trim() } ?: ""

    companion object {
        private val SUBJECT = Regex("\\b(?:of|in|wearing)\\s+(?:your|yourself|you)?\\s*([a-z' -]+)", RegexOption.IGNORE_CASE)
        private val CONDITION = Regex("\\b(?:if|after|once|when)\\s+you\\s+([^.?!,]+)", RegexOption.IGNORE_CASE)

        /** A reply that sends a picture. */
        val sendPatterns = listOf("here's a pic", "here is a pic", "here's a photo", "here's a selfie", "sending you a", "sent you a", "here you go", "just took this")

        /** A reply that refuses one. */
        val refusalPatterns = listOf("can't send", "cannot send", "won't send", "not sending", "no pictures", "no pics")

        /** A user's text that asks for one. */
        val requestPatterns = listOf("send me", "selfie", "pic", "photo", "picture", "show me")

        /** A reply that takes the request up. */
        val reactionPatterns = listOf("selfie", "photo", "pic", "picture", "snap", "for you")

        /** A reply that puts the request off. */
        val delayPatterns = listOf("later", "not now", "wait", "soon", "tomorrow", "in a bit")

        /** The condition a reply sets for a picture ("if you tell me a secret" gives "tell me a secret"), or "". */
        fun extractCondition(reply: String): String = CONDITION.find(reply)?.groupValues?.get(1)?.trim() ?: ""
    }
}
