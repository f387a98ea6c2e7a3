/*
 * Runs one of thirty small callbacks through a single function object, where the integer kind
 * picks the branch and the two captured values plus the call argument are cast to that branch's
 * types. Most branches act for their side effects and return Unit, while others return a
 * TaggedAction, a Boolean, an empty string, a Result or a new MapTransform. Some branches capture
 * Ref holders, so repeated calls through the same instance share and build up state. A kind whose
 * captured values have other types fails with ClassCastException at the first cast.
 */
package app.dispatch

import android.graphics.Matrix
import app.ai.FlowRepository
import app.ai.LabelFinder
import app.ai.LabelState
import app.ai.Listener
import app.ai.PathPainter
import app.ai.PathSource
import app.ai.Registration
import app.ai.ToggleState
import app.onboarding.LayoutMetrics
import colorspace.Canvas
import colorspace.Color
import colorspace.Item
import colorspace.Paint
import colorspace.PathData
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Field
import com.google.firebase.firestore.pipeline.evaluation.EvaluationContext
import d0.ViewModelHost
import dev.gitlive.firebase.internal.FirebaseCompositeDecoder
import e3.Value
import ea.DecodeSource
import f2.Key
import h0.Resource
import i2.Entry
import k1.Source
import k1.StateMap
import kotlin.jvm.internal.Ref
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import m.ListCollector
import m2.MeasureKey
import m2.Measurer
import m3.TimeValue
import o2.Node
import p.Handler
import p.LaunchBlock
import p.Repository
import p.Result
import p.Subscription
import p.Task
import p.Entry as PEntry
import r.Container
import t1.Fling
import u.DragEvent
import u.Dispatcher
import u.FlingBehavior
import u.FlingState
import u.Orientation
import u.Scroll
import v.FlowSource
import v.Holder
import v.Observer
import w0.Sink
import w0.StateFlow2
import w0.Token
import w1.DrawScope
import w1.DrawTarget
import x2.Signal
import z2.LayerSource
import z2.LayoutItem

/**
 * Runs one of several small callbacks, chosen by [kind], on the two captured values.
 */
class MultiLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    /**
     * The source argument is not used: this builds kind 11 with the item as first and the
     * repository as second, and kind 11 reads its flags from that repository.
     */
    constructor(source: PathSource, item: LayoutItem, repository: FlowRepository) : this(11, item, repository)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Both fields are cleared after use, so a second call finds them null and neither disposes
        // nor completes anything again.
        0 -> { val ps = first as MatchResult; val cont = second as NetworkChecker; val nw = p1 as Signal; ps.handle?.dispose(); ps.handle = null; cont.deferred?.complete(Unit); cont.deferred = null; Unit }
        1 -> { val m = first as MapTransform; val src = p1 as Token; val el = second; m.keys.add(el); TaggedAction(0, m, el) }
        2 -> { val ds = first as Source; val kt = second as StateMap; val j = p1 as Map<*, *>; MapTransform(ds, j, kt) }
        3 -> { val q = first as Field; val ctx = second as EvaluationContext; val md = p1 as MutableDocument; Field.a(q, ctx, md) }
        4 -> {
            // The ObjectRef is shared across calls, so the collector is created once, on the first
            // node that is not idle, and is also handed to the host.
            val al = first as Ref.ObjectRef<ListCollector<Node>?>; val ln = second as ViewModelHost; val nd = p1 as Node
            if (nd is ViewModelHost) {
                val pending = nd.pending
                // Nodes without the watched flags and with nothing pending are skipped
                val idle = (nd.state.flags and 0x60) == 0 && (pending == null || pending.size <= 0)
                if (!idle) {
                    var l2 = al.element
                    if (l2 == null) { l2 = ListCollector(); al.element = l2; ln.collector = l2 }
                    l2.add(nd)
                }
            }
            // Returns true for every node, including skipped ones and nodes that are not a
            // ViewModelHost.
            true
        }
        5 -> { val ad = first as DecodeSource; val fp = second as FirebaseCompositeDecoder; val uk = p1; FirebaseCompositeDecoder.b(ad, fp, uk) }
        // The callback runs only when the new value is not equal, by equals, to the captured one.
        6 -> { val lw = first as Value; val o = second as (Any?) -> Any?; val w = p1 as Value; if (lw != w) { o(w) }; Unit }
        7 -> { val av = first as ToggleState; val ou = second as Paint; val cz = p1 as DrawTarget; cz.close(); if (av.isVisible.value || av.isPinned.value) { cz.drawFill(ou) }; Unit }
        8 -> {
            val lz = first as List<*>; val av = second as LabelState; val lb = p1 as Measurer
            // If the finder returns null, nothing is measured, and a pair without a provider is
            // measured as 0.
            LabelFinder.find(lz, av.label)?.forEach { l ->
                val provider = l.second
                lb.measure(l.first, if (provider != null) provider().value else 0L)
            }
            Unit
        }
        9 -> { val f = first as Sink; val v = second as FlowSource; val src = p1 as Token; TaggedAction(1, f, v) }
        // A path is drawn only when the source text matches the text of the current layout's key,
        // and the range is found; otherwise nothing is added to the canvas.
        10 -> { val oj = first as PathSource; val k = second as LayoutItem; val ll = p1 as Canvas
            val rh = oj.text
            val state = oj.layoutState
            val pe = state.value
            val v = if (rh == pe?.key?.text) {
                val layout = state.value
                if (layout != null) {
                    val o = layout.paragraphs
                    val range = PathSource.findItem(k, layout)
                    if (range != null) {
                        val t = range.end
                        val d = range.start
                        layout.pathFor(d, t).also { pt ->
                            val firstItem = layout.itemAt(d)
                            val lastItem = layout.itemAt(t - 1)
                            // If sizeAt gives the same result for the first and last index, x is
                            // the smaller of the two item sizes. For sizes 12 and 9 the path is
                            // shifted left by 9, otherwise by 0.
                            val x = if (o.sizeAt(d) == o.sizeAt(t - 1)) minOf(lastItem.size, firstItem.size) else 0f
                            val y = firstItem.offset
                            // Move the path so that the range starts at the origin
                            val matrix = pt.matrix
                            // The matrix is kept on the path object and reset for reuse rather
                            // than allocated on every call.
                            if (matrix == null) {
                                pt.matrix = Matrix()
                            } else {
                                matrix.reset()
                            }
                            pt.matrix!!.setTranslate(-x, -y)
                            pt.path.transform(pt.matrix!!)
                        }
                    } else null
                } else null
            } else null
            // The canvas is invalidated only after a command has been added.
            if (v != null) { ll.addCommand(PathPainter(v)); ll.invalidate(true) }
            Unit
        }
        11 -> {
            // Flag bits 1, 2 and 4 include startOffset, end and endOffset, composed in that order
            // after start. With bits 0b101 and a start present: f is start composed with
            // startOffset, met is f composed with null, and the result is met composed with
            // endOffset.
            val r = first as LayoutItem; val k = (second as FlowRepository).flags; val fi = p1 as Registration
            val res = r.layers as LayerSource
            val start = res.current()?.start
            var f = if ((k.bits() and 1) != 0) res.current()?.startOffset else null
            if (start != null) f = start.compose(f)
            var met = if ((k.bits() and 2) != 0) res.current()?.end else null
            if (f != null) met = f.compose(met)
            val endOffset = if ((k.bits() and 4) != 0) res.current()?.endOffset else null
            val combined = if (met != null) met.compose(endOffset) else endOffset
            fi.subscription = fi.registry.register(Listener(Ref.BooleanRef(), r, combined, 2))
            Unit
        }
        12 -> {
            // Fixed time values are measured first, then the values from providers, and a missing
            // provider gives 0.
            val q = first as List<Pair<MeasureKey, TimeValue>>?; val item = second as List<Pair<MeasureKey, (() -> TimeValue)?>>?; val lb = p1 as Measurer
            q?.forEach { l -> lb.measure(l.first, l.second.value) }
            item?.forEach { l ->
                val provider = l.second
                lb.measure(l.first, if (provider != null) provider().value else 0L)
            }
            Unit
        }
        // The -1 sentinel keeps only the first match's start, while the end moves to each match's
        // last index plus one. For matches at 2..4 and 7..9 this gives 2 and 10. Each match is
        // replaced by an empty string.
        13 -> { val gu = first as Ref.IntRef; val s = second as Ref.IntRef; val x = p1 as kotlin.text.MatchResult; if (gu.element == -1) { gu.element = x.range.first }; s.element = x.range.last + 1; "" }
        14 -> { val ss = first as Subscription; val kg = second as Handler; val m = p1 as Token; ss.registry.register(kg); ss.isActive.value = true; TaggedAction(3, ss, kg) }
        // Because of UNDISPATCHED, the block starts running in the calling thread until its first
        // suspension, before launch returns.
        15 -> { val k = first as CoroutineScope; val q = second as Repository; val kes = p1 as Token; k.launch(start = CoroutineStart.UNDISPATCHED, block = LaunchBlock(q, null)); Result() }
        16 -> { val cm = first as Repository; val u = second as Repository; val ka = p1 as Token; cm.dependents.add(u); TaggedAction(4, cm, u) }
        17 -> { val sf = first as Repository; val l4 = second as PEntry; val ln = p1 as Token; TaggedAction(5, sf, l4) }
        18 -> { val la = first as Repository; val am = second as Task; val ko = p1 as Token; la.tasks.add(am); TaggedAction(6, la, am) }
        // The resource is closed when the check is missing or returns true, and skipped only on
        // false.
        19 -> { val zz = first as () -> Unit; val v = second as (() -> Boolean)?; val metrics = p1 as Resource; zz(); if (v?.invoke() != false) metrics.close(); Unit }
        20 -> { val li = first as FlowSource; val s = second as Holder; val li2 = p1 as Throwable; li.removeObserver(s); Unit }
        21 -> { val ou = first as PathData; val eo = second as Paint; val lb = p1 as DrawTarget
            lb.close()
            lb.drawPathData(ou, eo)
            Unit }
        22 -> { val l = first as Item; val p = second as Paint; val q1 = p1 as DrawTarget; q1.close(); q1.drawPathData(l.path, p); Unit }
        // The flag only ever turns true. The result stays true until any removal through this
        // shared ref succeeds, and is false from then on, even though removal is still tried on
        // later containers.
        23 -> { val file = first as Key; val l = second as Ref.BooleanRef; val removed = (p1 as Container).removeItem(file); l.element = l.element || removed; !l.element }
        24 -> { val clazz = first as Entry; val k = second as Ref.BooleanRef; val removed = (p1 as Container).removeNode(clazz); k.element = k.element || removed; !k.element }
        25 -> { val q = first as FlowSource; val lw = second as Observer; val nw = p1 as Throwable; q.removeObserver(lw); Unit }
        26 -> {
            val p = first as List<LayoutMetrics>
            val q = second as StateFlow2
            val v = p1 as DrawScope
            // The same phase value s is added to each item's pivotY, so all items pulse from one
            // shared clock.
            val s = (q.value as Number).toFloat()
            p.forEach { lm ->
                lm.offsetX += lm.alpha * 0.016666668f
                lm.scale += lm.rotation * 0.016666668f
                // Both values wrap within [-0.05, 1.05]. offsetX is the vertical position and scale
                // the horizontal one: an item that re-enters at the bottom gets a new random scale.
                if (lm.offsetX < -0.05f) { lm.offsetX = 1.05f; lm.scale = Random.nextFloat() }
                // Horizontal wrap works in both directions, while vertical wrap only catches items
                // moving below -0.05.
                if (lm.scale < -0.05f) { lm.scale = 1.05f }
                if (lm.scale > 1.05f) { lm.scale = -0.05f }
                val base = Color.Default
                // The wave ranges over [0, 1]. With pivotX 0.8 and a sine of 0, wave is 0.5 and
                // the alpha is 0.4, clamped to [0, 1].
                val wave = sin((lm.pivotY + s).toDouble()).toFloat() * 0.5f + 0.5f
                val color = Color.withAlpha((lm.pivotX * wave).coerceIn(0f, 1f), base)
                val radius = lm.offsetY
                // The size is packed as width in the high and height in the low 32 bits
                val x = Float.fromBits((v.value shr 32).toInt()) * lm.scale
                val y = Float.fromBits((v.value and 0xffffffffL).toInt()) * lm.offsetX
                // The scaled x and y are packed back into one Long in the same high and low
                // layout. For example, width 200 at scale 0.5 gives x 100.
                v.drawGlyph(color, radius, (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
            }
            Unit
        }
        27 -> { val dj = first as ScrollListener; val fm = second as Scroll; val jm = p1 as Throwable; dj.owner.removeListener(fm); Unit }
        28 -> {
            val exf = first as Dispatcher; val k = second as FlingBehavior; val p = p1 as DragEvent
            // A flipped event reverses the sign of the delta before it is dispatched.
            val isFlipped = if (p.isFlipped) -1f else 1f
            val m = p.delta
            // The delta is placed on an axis chosen by orientation, passing 1 for Horizontal and 2
            // for anything else.
            exf.dispatch(1, Fling.scale(isFlipped, if (k.orientation == Orientation.Horizontal) Fling.withAxis(m, 0f, 1) else Fling.withAxis(m, 0f, 2)))
            Unit
        }
        else -> { val sz = first as FlingState; val ft = second as (Float) -> Any?; val longValue = p1 as Long; val m = sz.pendingDelta; sz.pendingDelta = 0f; ft(m); Unit }
    }
}
