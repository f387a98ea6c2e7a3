package reply

import model.Emotion

/** A reply without its emotion tag, and the emotion the tag named. */
data class ParsedReply(val emotion: Emotion, val text: String)

/** The model's replies end with an emotion tag, "[emotion: Playful]"; group 1 is the emotion's word. */
object ReplyParser {
    val pattern = Regex("\\[\\s*emotion\\s*:\\s*([^\\]]*)]", RegexOption.IGNORE_CASE)
}
