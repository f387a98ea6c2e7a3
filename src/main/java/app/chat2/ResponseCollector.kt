/*
 * Turns one model reply, delivered as a flow value, into an assistant message. It reads an emotion
 * tag and strips it out, inserts the username, then runs the view model's image matcher as a small
 * state machine to decide whether to attach a numbered image. The three untyped captures are cast
 * when a reply is handled: the fallback emotion, the ChatViewModel and the user's input text. The
 * matcher fields, the nextPictureNumber map and uiState are all changed in place; uiState is
 * written through compareAndSet retry loops. After sending, a promo popup may be raised once four
 * assistant messages exist.
 */
package app.chat2

import assets.EmotionAssets
import app.di.AppContextHolder
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import model.AssetRef
import model.ChatMessage
import model.Emotion
import model.Sender
import intent.ImageIntentMatcher
import intent.SubjectResult
import app.chat.PreferenceFlow
import reply.ParsedReply
import reply.ReplyParser
import util.containsAny

/**
 * The captures are cast only inside processResponse, so a capture of the wrong type fails with
 * ClassCastException on the first emitted reply, not at construction.
 */
class ResponseCollector(
    val firstCapture: Any,
    val secondCapture: Any,
    val thirdCapture: Any,
    val caseIndex: Int
) : FlowCollector<Any?> {

    /**
     * The steps run in a fixed order: parse, clean, decide on an image, send the message, reset
     * the character state, and only then count assistant messages for the promo check.
     */
    suspend fun processResponse(s: String) {
        val fallbackEmotion = firstCapture as Emotion
        val viewModel = secondCapture as ChatViewModel
        val userInput = thirdCapture as String

        val preferences = viewModel.preferences
        val nextPictureNumber = viewModel.nextPictureNumber
        val matcher = viewModel.imageMatcher
        val state = viewModel.uiState

        // When the pattern matches, group 1 is the tag; a known tag such as "cheerful" becomes
        // UPBEAT, while an unknown tag such as "angry" becomes NEUTRAL rather than the fallback
        // emotion.
        val match = ReplyParser.pattern.find(s)
        val parsed: ParsedReply
        if (match != null) {
            val tagGroup = match.groupValues[1]
            // String.replace removes every occurrence of the matched text, not only the first one.
            val body = s.replace(match.value, "").trim()

            val emotion = when (tagGroup.lowercase().trim()) {
                "affection", "affectionate" -> Emotion.AFFECTION
                "playful" -> Emotion.PLAYFUL
                "comfort", "comforting" -> Emotion.COMFORT
                "upbeat", "cheerful" -> Emotion.UPBEAT
                "flirty" -> Emotion.FLIRTY
                "scared" -> Emotion.SCARED
                "thirsty" -> Emotion.THIRSTY
                "sad" -> Emotion.SAD
                else -> Emotion.NEUTRAL
            }
            parsed = ParsedReply(emotion, body)
        } else {
            parsed = ParsedReply(fallbackEmotion, s.trim())
        }

        val username = state.value.username
        // escapeReplacement makes a username containing "$" or "\" get inserted literally instead
        // of being read as a group reference.
        val postProcessed = viewModel.NAME_TAG_REGEX.replace(parsed.text, Regex.escapeReplacement(username))
        // The lambda returns an empty string, so each bracket tag match is deleted outright.
        val replaced = viewModel.BRACKET_TAG_REGEX.replace(postProcessed) { "" }

        val delayPatterns: List<String> = ImageIntentMatcher.delayPatterns

        // Send and refusal patterns in the reply always close any pending request. Otherwise the
        // result depends on whether the matcher is already waiting on a condition.
        var decision: SubjectResult
        if (containsAny(replaced, ImageIntentMatcher.sendPatterns)) {
            val subjectText = matcher.findExposedPart(userInput, replaced)
            // Every branch that ends a request clears the same four fields, so the next reply
            // starts from the idle state.
            matcher.active = false
            matcher.condition = ""
            matcher.requestText = ""
            matcher.pendingReplies = 0
            decision = SubjectResult(true, subjectText)
        } else if (containsAny(replaced, ImageIntentMatcher.refusalPatterns)) {
            matcher.active = false
            matcher.condition = ""
            matcher.requestText = ""
            matcher.pendingReplies = 0
            decision = SubjectResult(false, "")
        } else if (!matcher.active) {
            // With nothing pending, only a user message that matches a request pattern can lead to
            // an image.
            if (!containsAny(userInput, ImageIntentMatcher.requestPatterns)) {
                decision = SubjectResult(false, "")
            } else {
                val condition = ImageIntentMatcher.extractCondition(replaced)
                // A stated condition or a delay phrase opens a pending request and remembers the
                // user's text. No image is sent yet.
                if (condition.isNotEmpty() || containsAny(replaced, delayPatterns)) {
                    matcher.active = true
                    matcher.condition = condition
                    matcher.requestText = userInput
                    matcher.pendingReplies = 0
                    decision = SubjectResult(false, "")
                } else if (containsAny(replaced, ImageIntentMatcher.reactionPatterns)) {
                    // An immediate reaction sends an image without ever entering the pending
                    // state.
                    decision = SubjectResult(true, matcher.findExposedPart(userInput, replaced))
                } else {
                    decision = SubjectResult(false, "")
                }
            }
        } else {
            // While a request is pending, each reply increments the counter. With pendingReplies
            // at 6, the next reply makes newIndex 7, which exceeds 6, so the request is dropped.
            val newIndex = matcher.pendingReplies + 1
            matcher.pendingReplies = newIndex
            if (newIndex > 6) {
                matcher.active = false
                matcher.condition = ""
                matcher.requestText = ""
                matcher.pendingReplies = 0
                decision = SubjectResult(false, "")
            } else {
                val condition = ImageIntentMatcher.extractCondition(replaced)
                // A newly stated condition replaces the stored one and the request keeps waiting.
                if (condition.isNotEmpty()) {
                    matcher.condition = condition
                    decision = SubjectResult(false, "")
                } else if (containsAny(replaced, delayPatterns)) {
                    decision = SubjectResult(false, "")
                } else {
                    // The pending condition must share a meaningful word with the user's input
                    var subjectMatches = true
                    if (matcher.condition.isNotEmpty()) {
                        // Filler words are removed from the condition only. For example, "send it
                        // after dinner" becomes {send, it, dinner}, and the user's "done with
                        // dinner" shares "dinner", so it matches.
                        val filler = setOf("to", "me", "you", "afterwards", "after", "first", "please", "and", "then", "now", "right", "just")
                        val wordPattern = Regex("[a-z']+")
                        val cond = wordPattern.findAll(matcher.condition.lowercase())
                            .map { it.value }
                            .filter { it !in filler }
                            .toSet()
                        val reply = wordPattern.findAll(userInput.lowercase())
                            .map { it.value }
                            .toSet()
                        // If no condition was stored, subjectMatches stays true, so any reply that
                        // is not a delay releases the image.
                        subjectMatches = cond.intersect(reply).isNotEmpty()
                    }
                    if (subjectMatches) {
                        val exposed = matcher.findExposedPart(userInput, replaced)
                        matcher.active = false
                        matcher.condition = ""
                        matcher.requestText = ""
                        matcher.pendingReplies = 0
                        decision = SubjectResult(true, exposed)
                    } else {
                        decision = SubjectResult(false, "")
                    }
                }
            }
        }

        var imagePath: String?
        var imageFlag: Boolean
        if (decision.active) {
            val subject = decision.subject
            // The subject and the cleaned reply are lowercased together, so a keyword from either
            // text selects the category.
            val allText = (subject + " " + replaced).lowercase()
            // First keyword group found in the subject or reply picks the image category
            val category = when {
                // Groups are checked in order and the first hit wins, so "spicy" outranks every
                // later category. Keywords match as whole words, so "photo" is not "hot".
                listOf("naked", "nude", "boobs", "ass", "panties", "lingerie", "tits", "bare", "undressed", "bra", "chest", "spicy", "sexy", "hot").any { Regex("\\b$it\\b") in allText } -> "spicy"
                listOf("bikini", "swim", "pool", "beach", "swimsuit", "swimming").any { Regex("\\b$it\\b") in allText } -> "swimwear"
                listOf("bed", "pajamas", "sleep", "nightgown", "pj", "pjs", "sleepy", "sleeping", "sleepwear").any { Regex("\\b$it\\b") in allText } -> "sleepwear"
                listOf("gym", "workout", "fitness", "exercise", "working out", "yoga", "athletic", "leggings", "sports bra", "lifting").any { Regex("\\b$it\\b") in allText } -> "gym"
                // "dinner" appears both here and in the food group. Because date is checked first,
                // "dinner" alone never selects food.
                listOf("date", "dinner", "restaurant", "fancy", "romantic", "date night", "heels", "dressed up").any { Regex("\\b$it\\b") in allText } -> "date"
                listOf("work", "office", "study", "studying", "laptop", "working", "desk", "job", "class").any { Regex("\\b$it\\b") in allText } -> "work"
                listOf("morning", "wake up", "waking up", "breakfast", "coffee", "sunshine", "early").any { Regex("\\b$it\\b") in allText } -> "morning"
                listOf("night", "goodnight", "dark", "evening", "late night", "midnight").any { Regex("\\b$it\\b") in allText } -> "night"
                listOf("outdoor", "outdoors", "outside", "nature", "walk", "walking", "park", "street", "city", "sun", "hike", "hiking").any { Regex("\\b$it\\b") in allText } -> "outdoor"
                listOf("food", "eating", "eat", "lunch", "dinner", "meal", "snack", "cook", "cooking", "plate", "delicious", "yummy").any { Regex("\\b$it\\b") in allText } -> "food"
                listOf("hair", "hairstyle", "ponytail", "curls", "bun", "haircut", "braids").any { Regex("\\b$it\\b") in allText } -> "hair"
                listOf("mirror", "reflection", "fit check", "full body").any { Regex("\\b$it\\b") in allText } -> "mirror"
                listOf("smile", "smiling", "grin", "grinning", "happy face", "laugh", "laughing").any { Regex("\\b$it\\b") in allText } -> "smile"
                listOf("cozy", "sweater", "hoodie", "blanket", "warm", "comfy", "couch").any { Regex("\\b$it\\b") in allText } -> "cozy"
                listOf("shirt", "dress", "jeans", "skirt", "casual", "tshirt", "t-shirt", "outfit", "clothes", "wearing").any { Regex("\\b$it\\b") in allText } -> "casual"
                else -> "selfie"
            }

            // Cycle through the numbered images of this category
            val currentIndex = nextPictureNumber.getOrPut(category) { 1 }
            // The count covers assets in model_send whose names start with the category plus "_",
            // whatever their extension. Zero files or any exception gives 1. For example, selfie_1
            // through selfie_3 give 3.
            val fileCount = try {
                val appCtx = AppContextHolder.applicationContext
                val files = appCtx.assets.list("all_assets/model_send") ?: arrayOf()
                var count = 0
                for (file in files) {
                    if (file.startsWith("${category}_")) count++
                }
                maxOf(1, count)
            } catch (e: Exception) {
                1
            }
            // The stored index is the one used now, and the stored value is then advanced with
            // wraparound. With fileCount 3 and currentIndex 3, the path uses 3 and 1 is stored
            // next.
            val nextIndex = if (currentIndex >= fileCount) 1 else currentIndex + 1
            nextPictureNumber.put(category, nextIndex)

            imagePath = "file:///android_asset/all_assets/model_send/${category}_$currentIndex.webp"
            imageFlag = true
        } else {
            imageFlag = false
            imagePath = null
        }

        // isLockedImage is set exactly when an image path is attached.
        val assistantMessage = ChatMessage(text = replaced, sender = Sender.ASSISTANT, emotion = parsed.emotion, imagePath = imagePath, isLockedImage = imageFlag)
        val currentReference = state.value.characterState
        val oldAsset = currentReference.path

        // The current asset path is passed to pickImage only when the parsed emotion equals the
        // fallback emotion; otherwise pickImage receives null.
        val assetName = EmotionAssets.pickImage(
            parsed.emotion,
            if (parsed.emotion == fallbackEmotion) oldAsset else null
        )

        viewModel.sendMessage(assistantMessage)

        // If another writer changes uiState between the read and the write, compareAndSet fails
        // and the loop retries on the fresh state, so that concurrent change is kept.
        while (true) {
            val oldState = state.value
            val newState = oldState.copy(
                isGenerating = false,
                characterState = AssetRef(parsed.emotion, assetName, oldAsset, false, null)
            )
            if (state.compareAndSet(oldState, newState)) break
        }

        // The popup check fires only when the count is exactly 4, not on later messages.
        val total = state.value.messages.count { it.sender == Sender.ASSISTANT }
        if (total == 4) {
            // The stored flag is read once through PreferenceFlow. When it is false, the popup is
            // shown and setPromoShown(true) records it.
            val flag = PreferenceFlow<Boolean>(preferences.dataStore.data, 4).first()
            if (!flag) {
                while (true) {
                    val old = state.value
                    if (state.compareAndSet(old, old.copy(showPromoPopup = true))) break
                }
                preferences.setPromoShown(true)
            }
        }
    }


    /**
     * Values are ignored unless caseIndex is 0. For case 0, a non-String value throws
     * ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        // Case 0 expects a String reply.
        when (caseIndex) {
            0 -> {
                val response = value as String
                processResponse(response)
            }
        }
    }
}
