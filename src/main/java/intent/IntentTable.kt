package intent

import model.Emotion

/** The greetings the character opens a chat with, shown in turn, each with its emotion. */
object IntentTable {
    val greetings: List<Pair<Emotion, String>> = listOf(
        Emotion.UPBEAT to "Hey you! I was hoping you'd come by. How's your day going?",
        Emotion.AFFECTION to "There you are. I missed you. What have you been up to?",
        Emotion.PLAYFUL to "Guess who's been waiting for you? Tell me something fun.",
        Emotion.COMFORT to "Hi. Long day? Sit with me and tell me about it.",
        Emotion.FLIRTY to "Well, look who it is. I was just thinking about you.",
    )
}
