/*
 * A natural-order comparator with a descending twin that swaps its arguments. Calling reversed()
 * on either returns the other shared instance instead of wrapping.
 */
package app.sort

class OrderComparator : Comparator<Comparable<Any>> {
    companion object {
        val ASCENDING  = OrderComparator()
        val DESCENDING = object : Comparator<Comparable<Any>> {
            override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
            override fun reversed() = OrderComparator.ASCENDING as Comparator<Comparable<Any>>
        }
    }
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)
    override fun reversed() = DESCENDING as Comparator<Comparable<Any>>
}
