/*
 * Keeps a newest-first linked list of EditValue snapshots. appendText pushes a new head node when
 * the text differs from the current head and adds its length to totalLength; once that total
 * passes 100000, it unlinks the last node.
 */
package app.ai

import editing.EditValue
import nodes.TextNode

class TextChunkBuffer {

    var head: TextNode? = null

    var tail: TextNode? = null

    var totalLength: Int = 0

    var lastUpdate: Long? = null

    var dirty: Boolean = false

    fun appendText(formatSkeleton: EditValue) {
        var currentFormat = formatSkeleton
        dirty = false
        if (formatSkeleton != head?.value) {
            if (currentFormat.content.text == (head?.value as EditValue?)?.content?.text) {
                // When the text is the same but other parts differ, the head's value is replaced
                // in place and totalLength stays unchanged.
                head?.value = currentFormat
                return
            }
            head = TextNode(15, head, currentFormat)
            tail = null
            totalLength += currentFormat.content.text.length
            // Once the stored text exceeds the limit, drop the oldest entry
            if (totalLength > 100000) {
                var node = head
                if ((node?.next as TextNode?) != null) {
                    while (((node?.next as TextNode?)?.next as TextNode?) != null) {
                        node = node?.next as TextNode?
                    }
                    node?.next = null
                }
            }
        }
    }
}
