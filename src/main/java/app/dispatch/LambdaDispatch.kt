/*
 * Implements one function object that runs one of several single-argument bodies, chosen by the
 * integer kind fixed at construction. Each body casts both the captured value and the argument to
 * the types it needs, so pairing a kind with the wrong capture throws ClassCastException only when
 * the lambda is called. The bodies cover traversal collection, layer copying, font resolution,
 * scroll clamping, edit-command logging, serial descriptor building, drawable drawing, context
 * menus, state-read recording, drag selection and border drawing. Only kind and capture are kept;
 * the extra constructor argument is not stored. The border body keeps its path, bitmap, canvas and
 * draw scope in a per-node BorderCache, so later draws reuse them.
 */
package app.dispatch

import android.graphics.drawable.Drawable
import animation.AnimationScope
import animation.Converters
import animation.DrawResult
import animation.IndexedLambda
import app.state.snapshot.StateMap
import app.state.snapshot.ValueFilter
import border.BorderCache
import border.BorderMath
import border.BorderNode
import border.CachedBitmapDraw
import border.RectBorderDraw
import border.RoundRectBorderDraw
import coil3.disk.DiskLruCache
import coil3.request.ImageRequests_androidKt
import coil3.transform.Transformation
import collection.ObjectIntMap
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression
import contextmenu.ContextMenuProviderNode
import contextmenu.TextContextMenuDataNode
import descriptors.ClassKind
import descriptors.ClassSerialDescriptorBuilder
import descriptors.ContextualKind
import descriptors.SerialDescriptor
import descriptors.SerialDescriptorImpl
import dev.gitlive.firebase.internal.FirebaseCompositeDecoder
import dev.gitlive.firebase.internal.FirebaseEncoder
import dev.gitlive.firebase.internal._decodersKt
import drawcache.CacheDrawScope
import drawing.CanvasDrawScope
import drawing.DrawScope
import drawing.DrawStyle
import drawing.Fill
import drawing.Stroke
import edit.CommitTextCommand
import edit.DeleteAllCommand
import edit.DeleteSurroundingTextCommand
import edit.DeleteSurroundingTextInCodePointsCommand
import edit.EditCommand
import edit.FinishComposingTextCommand
import edit.SetComposingRegionCommand
import edit.SetComposingTextCommand
import edit.SetSelectionCommand
import effects.EffectState
import font.FontResolver
import font.TypefaceRequest
import generated.GeneratedSerialDescriptor
import generated.StringDescriptors
import geometry.RoundRect
import geometry.SizeMath
import graphics.BitmapConfig
import graphics.CanvasInterop
import graphics.Colors
import graphics.GenericOutline
import graphics.GraphicsLayerScope
import graphics.ImageBitmap
import graphics.Outline
import graphics.Path
import graphics.Paths
import graphics.RectangleOutline
import graphics.RoundedOutline
import graphics.TintFilter
import input.CommandApplier
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.min
import layer.LayerCopyNode
import menu.ContextMenuBuilder
import node.NodeLocals
import node.TraversableNode
import node.TraversalAction
import observer.StateObserver
import platform.PlatformLocals
import pointer.DragSelectionHandler
import pointer.PointerChange
import runtime.DisposableScope
import selection.CursorHandleState
import selection.FieldSelectionManager
import selection.HandleAnchor
import selection.HandleInfo
import selection.SelectionAdjustment
import selection.SelectionKeys
import semantics.SemanticsReceiver
import serializers.PolymorphicSerializer
import text.Handle
import text.ScrollBounds
import text.ValueVelocityCallback
import unit.DpMath
import util.RegexLists

/**
 * Shared implementation of several single-argument lambdas; [kind] selects the body and
 * [capture] holds the value the lambda closed over.
 */
class LambdaDispatch(
    @JvmField val kind: Int,
    @JvmField val capture: Any?,
    extra: Any?,
) : (Any?) -> Any? {
    /**
     * Any kind outside 0 to 28 falls through to the border-drawing else arm, so a new kind needs
     * its own arm placed before else or it will be treated as a border draw.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kinds 0, 1 and 24 use the DisposableScope only for its cast and wrap the captured object
        // in an EffectResultDispatch, whose second argument (0, 2 or 6) picks that object's
        // behaviour.
        0 -> {
            val host = capture as EffectHost
            p1 as DisposableScope
            EffectResultDispatch(host, 0)
        }
        1 -> {
            val controller = capture as EffectController
            p1 as DisposableScope
            EffectResultDispatch(controller, 2)
        }
        // A null filter accepts every value; otherwise the filter's answer for the argument is the
        // boolean result.
        2 -> {
            val filter = capture as ValueFilter?
            if (filter != null) filter.accepts(p1) else true
        }
        3 -> {
            // The caller's ObjectRef starts out null and the list is created at the first match,
            // so after traversal a null element means no matching node was found.
            val collected = capture as Ref.ObjectRef<MutableList<PrefetchState>?>
            val node = p1 as TraversableNode
            // This cast throws if the traversal reaches a node that is not a
            // TraversablePrefetchStateNode.
            val state = (node as TraversablePrefetchStateNode).prefetchState
            var list = collected.element
            if (list != null) {
                list.add(state)
            } else {
                list = RegexLists.mutableListOf(arrayOf(state))
            }
            collected.element = list
            // Skipping the subtree means prefetch nodes nested under a matched node are not
            // collected, while traversal goes on with the remaining nodes.
            TraversalAction.SkipSubtreeAndContinueTraversal
        }
        // Kinds 4 to 6 only adapt the signature, passing the captured object and the cast argument
        // straight to a static helper.
        4 -> DiskLruCache.b(capture as DiskLruCache, p1 as IOException)
        5 -> ImageRequests_androidKt.b(capture as kotlin.jvm.internal.y_2, p1 as Transformation)
        6 -> Expression.Constant.a(capture as Expression.Constant, p1 as MutableDocument)
        7 -> {
            // Copies every layer property of the source node onto the caller's layer scope.
            val owner = capture as LayerCopyNode
            val scope = p1 as GraphicsLayerScope
            val layer = LayerCopyNode.requireLayer(owner, 4)
            scope.scaleX = layer.scaleX
            scope.scaleY = layer.scaleY
            scope.alpha = layer.alpha
            scope.translationX = layer.translationX
            scope.translationY = layer.translationY
            scope.shadowElevation = layer.shadowElevation
            scope.rotationX = layer.rotationX
            scope.rotationY = layer.rotationY
            scope.rotationZ = layer.rotationZ
            scope.cameraDistance = layer.cameraDistance
            scope.transformOrigin = layer.transformOrigin
            Unit
        }
        8 -> {
            val resolver = capture as FontResolver
            val request = p1 as TypefaceRequest
            val fontWeight = request.fontWeight
            val fontStyle = request.fontStyle
            val fontSynthesis = request.fontSynthesis
            val cacheKey = request.cacheKey
            // The request is rebuilt with weight, style, synthesis and cache key kept but null
            // passed as the first constructor argument, and the value of the resolved result is
            // returned.
            resolver.resolve(TypefaceRequest(null, fontWeight, fontStyle, fontSynthesis, cacheKey)).value
        }
        9 -> {
            val set = capture as Set<String>
            val str = (p1 as String)
            // A string is kept only if it is not in the set and is longer than two characters; for
            // example "ab" is rejected even when absent from the set, and "abc" passes unless the
            // set contains it.
            !set.contains(str) && str.length > 2
        }
        10 -> FirebaseCompositeDecoder.a(capture as FirebaseCompositeDecoder, p1)
        11 -> FirebaseEncoder.a(capture as FirebaseEncoder, p1 as String)
        12 -> {
            val map = capture as Map<*, *>
            _decodersKt.b(p1 as String, map)
        }
        13 -> {
            // The handle position is read each time this runs, so the semantics hold the position
            // current at that call, with a middle anchor and true as the last flag.
            val handleState = capture as CursorHandleState
            (p1 as SemanticsReceiver).set(
                SelectionKeys.handleInfo,
                HandleInfo(Handle.Cursor, handleState.position(), HandleAnchor.Middle, true),
            )
            Unit
        }
        14 -> {
            // Clamps the scroll delta so the offset stays within [0, maximum].
            val bounds = capture as ScrollBounds
            var delta = p1 as Float
            val offset = bounds.offset
            val target = offset.floatValue + delta
            val maximum = bounds.maximum
            // Example: with offset 90, maximum 100 and delta 25, the target is 115, so delta
            // becomes 10 and the offset ends at 100. With offset 5 and delta -8, the target is -3,
            // so delta becomes -5 and the offset ends at 0.
            if (target > maximum.floatValue) {
                delta = maximum.floatValue - offset.floatValue
            } else if (target < 0.0f) {
                delta = -offset.floatValue
            }
            offset.floatValue = offset.floatValue + delta
            // The delta actually applied is returned, and it is smaller than the request when
            // clamped, so the caller can tell how much of the scroll was used.
            delta
        }
        15 -> {
            val current = capture as EditCommand?
            val command = p1 as EditCommand
            // The captured command is matched by identity, not equality, and gets a " > " marker
            // while all others get three spaces, so the log lines stay aligned.
            val equals = current === command
            val stringBuilderInit = StringBuilder(if (equals) " > " else "   ")
            if (command is CommitTextCommand) {
                // Text-carrying commands log only the text length and the cursor position, never
                // the text itself.
                stringBuilderInit.append("CommitTextCommand(text.length=").append(command.annotatedString.text.length).append(", newCursorPosition=").append(command.newCursorPosition).append(')')
            } else if (command is SetComposingTextCommand) {
                stringBuilderInit.append("SetComposingTextCommand(text.length=").append(command.annotatedString.text.length).append(", newCursorPosition=").append(command.newCursorPosition).append(')')
            } else if (command is SetComposingRegionCommand) {
                stringBuilderInit.append(command.toString())
            } else if (command is DeleteSurroundingTextInCodePointsCommand) {
                stringBuilderInit.append(command.toString())
            } else if (command is DeleteSurroundingTextCommand) {
                stringBuilderInit.append(command.toString())
            } else if (command is SetSelectionCommand) {
                stringBuilderInit.append(command.toString())
            } else if (command is DeleteAllCommand) {
                stringBuilderInit.append("DeleteAllCommand()")
            } else if (command is FinishComposingTextCommand) {
                stringBuilderInit.append("FinishComposingTextCommand()")
            } else {
                // Any other subtype falls back to its simple class name, or to a placeholder when
                // simpleName is null, as it is for anonymous classes.
                val name: String? = command::class.simpleName
                stringBuilderInit.append("Unknown EditCommand: ".plus(name ?: "{anonymous EditCommand}"))
            }
            stringBuilderInit.toString()
        }
        16 -> {
            val serializer = capture as PolymorphicSerializer
            val builder = p1 as ClassSerialDescriptorBuilder
            ClassSerialDescriptorBuilder.addElement(builder, "type", StringDescriptors.descriptor)
            // The name embeds the base class's simple name; for example a base class Shape gives
            // kotlinx.serialization.Polymorphic<Shape>.
            val serialName = "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">"
            val kind = ContextualKind
            val typeParameters = arrayOf<SerialDescriptor>()
            // The fixed prefix keeps the name from being blank and the kind is ContextualKind, so
            // in this body neither check can throw.
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (kind == ClassKind) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            // An empty builder backs the value element, so the element count passed to
            // SerialDescriptorImpl is zero.
            val valueBuilder = ClassSerialDescriptorBuilder(serialName)
            ClassSerialDescriptorBuilder.addElement(
                builder,
                "value",
                SerialDescriptorImpl(serialName, kind, valueBuilder.elementNames.size, typeParameters.toList(), valueBuilder),
            )
            Unit
        }
        17 -> {
            val descriptor = capture as SerialDescriptorImpl
            val idx = p1 as Int
            // Kinds 17 and 18 render element idx as "name: serialName"; an index outside the
            // element range throws from the lookup.
            descriptor.elementNames[idx] + ": " + descriptor.elementDescriptors[idx].serialName
        }
        18 -> {
            val descriptor = capture as GeneratedSerialDescriptor
            val idx = p1 as Int
            descriptor.elementNames[idx] + ": " + descriptor.getElementDescriptor(idx).serialName
        }
        19 -> {
            // Draws the drawable over the whole draw area onto the platform canvas.
            val drawable = capture as Drawable
            val scope = p1 as DrawScope
            val canvas = scope.drawContext().canvas()
            // size() packs the width float's bits in the high 32 bits and the height's in the low
            // 32. Each half is reinterpreted and truncated, so 100.7 by 50.2 gives bounds 0, 0,
            // 100, 50.
            drawable.setBounds(
                0,
                0,
                Float.fromBits((scope.size() shr 32).toInt()).toInt(),
                Float.fromBits((scope.size() and 0xffffffffL).toInt()).toInt(),
            )
            drawable.draw(CanvasInterop.nativeCanvas(canvas))
            Unit
        }
        20 -> {
            val provider = capture as ContextMenuProviderNode
            val builder = p1 as ContextMenuBuilder
            // menuLocal is read through this provider node, so the build callback sees the value
            // as resolved at the provider's position in the tree.
            provider.onBuild.invoke(builder, NodeLocals.currentValueOf(provider, PlatformLocals.menuLocal))
            Unit
        }
        21 -> {
            val builder = capture as ContextMenuBuilder
            (p1 as (ContextMenuBuilder) -> Any?).invoke(builder)
            Unit
        }
        22 -> {
            val receive = capture as LambdaDispatch
            val node = p1 as TraversableNode
            // Used as a traversal visitor: each TextContextMenuDataNode hands its data to the
            // captured inner dispatcher and true is returned, and any other node carrying the key
            // throws.
            if (node !is TextContextMenuDataNode) {
                throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
            }
            receive.invoke(node.data)
            true
        }
        23 -> {
            val filter = (capture as StateMap).filter
            if (filter != null) filter.accepts(p1) else true
        }
        24 -> {
            val state = capture as EffectState
            p1 as DisposableScope
            EffectResultDispatch(state, 6)
        }
        25 -> {
            // Records a state read for the scope currently being observed.
            val self = capture as StateObserver
            // The observer's lock guards the current map and its per-scope read maps, and the !!
            // assertions require that some scope is being observed whenever a read arrives.
            synchronized(self.lock) {
                val scopeMap = self.currentMap!!
                val scope = scopeMap.currentScope!!
                val token = scopeMap.currentToken
                var reads = scopeMap.currentReads
                // The per-scope read map is created on the first read, registered in scopeReads
                // and cached as currentReads, so later reads in the same scope skip this setup.
                if (reads == null) {
                    reads = ObjectIntMap()
                    scopeMap.currentReads = reads
                    scopeMap.scopeReads.put(scope, reads)
                }
                scopeMap.recordRead(p1, token, scope, reads)
            }
            Unit
        }
        26 -> {
            val applier = capture as CommandApplier
            applier.apply(p1 as EditCommand)
            Unit
        }
        27 -> {
            val callback = capture as ValueVelocityCallback
            val converter = Converters.floatConverter
            val animation = p1 as AnimationScope
            // The animated value is passed as it stands, while the velocity vector is turned back
            // into a Float by the float converter before both go to the callback.
            callback.invoke(animation.valueState.value, converter.convertFromVector.invoke(animation.velocityVector))
            Unit
        }
        28 -> {
            val receive = capture as DragSelectionHandler
            val pointer = p1 as PointerChange
            val position = pointer.position
            val field = receive.manager as FieldSelectionManager
            var consumed = false
            // A word-granular selection starts only when the field is enabled, has non-empty text
            // and has a layout result.
            if (field.enabled() && field.value().annotatedString.text.length != 0) {
                val layoutState = field.state
                if (layoutState != null && layoutState.layoutResult() != null) {
                    receive.startSelection(field.value(), position, false, SelectionAdjustment.word)
                    consumed = true
                }
            }
            // The pointer change is consumed only when a selection started, so in every other case
            // the event stays available to other handlers.
            if (consumed) {
                pointer.consume()
            }
            Unit
        }
        else -> {
            // Builds the draw result for a border of the node's width, brush and shape.
            val fill = capture as BorderNode
            val drawScope = p1 as CacheDrawScope
            val width = fill.width
            val result: DrawResult
            // A border is drawn only when the pixel width is non-negative and the smaller side of
            // the cached size is positive; otherwise the last arm draws just the content.
            if (drawScope.density() * width >= 0.0f && SizeMath.minDimension(drawScope.cacheParams.size()) > 0.0f) {
                // A width equal to 0 dp becomes a one-pixel hairline, and other widths are rounded
                // up to whole pixels; for example 1.5 dp at density 2 gives 3 px.
                val tilePx = if (DpMath.equal(fill.width, 0.0f)) {
                    1.0f
                } else {
                    ceil(drawScope.density() * fill.width)
                }
                val minDimension = SizeMath.minDimension(drawScope.cacheParams.size())
                // The stroke is capped at half the smaller side, rounded up; for example a 10 px
                // stroke on a 12 by 30 area becomes min(10, 6) = 6.
                val strokeWidth = min(tilePx, ceil(minDimension / 2f))
                val halfStroke = strokeWidth / 2f
                // topLeft packs halfStroke as both x and y, so a stroke centred on the inset
                // rectangle edge stays inside the bounds. borderSize packs the full size less one
                // whole stroke in each dimension.
                val topLeft = (halfStroke.toRawBits().toLong() shl 32) or (halfStroke.toRawBits().toLong() and 0xffffffffL)
                val insetWidth = Float.fromBits((drawScope.cacheParams.size() shr 32).toInt()) - strokeWidth
                val insetHeight = Float.fromBits((drawScope.cacheParams.size() and 0xffffffffL).toInt()) - strokeWidth
                val borderSize = (insetWidth.toRawBits().toLong() shl 32) or (insetHeight.toRawBits().toLong() and 0xffffffffL)
                val doubleStroke = strokeWidth * 2f
                // When two strokes exceed the smaller side, for example a 6 px stroke on a 10-wide
                // area (12 > 10), the inner edges would cross, so each outline branch takes its
                // solid path instead.
                val fillsCanvas = doubleStroke > SizeMath.minDimension(drawScope.cacheParams.size())
                val outline = fill.shape.createOutline(drawScope.cacheParams.size(), drawScope.cacheParams.getLayoutDirection(), drawScope)
                if (outline is GenericOutline) {
                    val brush = fill.brush
                    val path = outline.path
                    if (fillsCanvas) {
                        // For a generic shape that is too thin to outline, the outline path and
                        // brush go to DrawDispatch kind 22, and no cached bitmap is built.
                        result = drawScope.onDrawWithContent(DrawDispatch(22, outline, brush))
                    } else {
                        // The border is rendered once into a cached bitmap and drawn from there.
                        val bitmapConfig: Int
                        val tint: TintFilter?
                        if (brush != null) {
                            val color = Colors.withAlpha(1.0f, brush.color)
                            tint = TintFilter(color, 5)
                            bitmapConfig = 1
                        } else {
                            bitmapConfig = 0
                            tint = null
                        }
                        val bounds = path.bounds()
                        val top = bounds.top
                        val left = bounds.left
                        if (fill.cache == null) {
                            fill.cache = BorderCache()
                        }
                        val pathCache = fill.cache!!
                        // borderPath is reused from the node's cache and reset on each draw. It
                        // starts as the outline's bounding rectangle and is then combined with the
                        // outline path through op.
                        var borderPath = pathCache.path
                        if (borderPath == null) {
                            borderPath = Paths.create()
                            pathCache.path = borderPath
                        }
                        borderPath.reset()
                        Path.addRect(borderPath, bounds)
                        borderPath.op(borderPath, path, 0)
                        val bitmapRef = Ref.ObjectRef<ImageBitmap>()
                        val bitmapWidth = ceil(bounds.right - left).toInt()
                        // The rounded-up width goes in the high 32 bits and the height in the low
                        // 32; for example bounds from 0.5 to 40.2 across and 0 to 20.1 down give
                        // 40 by 21.
                        val bitmapSize = (ceil(bounds.bottom - top).toInt().toLong() and 0xffffffffL) or (bitmapWidth.toLong() shl 32)
                        val borderCache = fill.cache!!
                        var imageBitmap = borderCache.bitmap
                        var canvas = borderCache.canvas
                        // A missing bitmap never matches. An existing bitmap whose config value is
                        // 0 counts as matching any requested config; any other value must equal
                        // the requested one.
                        val currentConfig = if (imageBitmap != null) BitmapConfig(imageBitmap.config()) else null
                        val configMatches: Boolean
                        if (currentConfig == null || currentConfig.value != 0) {
                            val requestedConfig = if (imageBitmap != null) BitmapConfig(imageBitmap.config()) else null
                            configMatches = requestedConfig != null && bitmapConfig == requestedConfig.value
                        } else {
                            configMatches = true
                        }
                        // The cached bitmap and canvas are reused unless either is missing, the
                        // path-bounds size exceeds the bitmap in either dimension, or the config
                        // differs.
                        if (imageBitmap == null || canvas == null ||
                            bitmapWidth > imageBitmap.bitmap.width ||
                            (bitmapSize and 0xffffffffL).toInt() > imageBitmap.bitmap.height ||
                            !configMatches
                        ) {
                            // The new bitmap gets exactly the current bounds size, and a new
                            // canvas is made for it, because the old canvas draws into the old
                            // bitmap.
                            imageBitmap = Outline.createImageBitmap((bitmapSize shr 32).toInt(), (bitmapSize and 0xffffffffL).toInt(), bitmapConfig)
                            borderCache.bitmap = imageBitmap
                            canvas = Outline.canvasFor(imageBitmap)
                            borderCache.canvas = canvas
                        }
                        var canvasScope = borderCache.drawScope
                        if (canvasScope == null) {
                            canvasScope = CanvasDrawScope()
                            borderCache.drawScope = canvasScope
                        }
                        val drawContext = canvasScope.context
                        val drawParams = canvasScope.drawParams
                        val scaledSize = RegexLists.toSize(bitmapSize)
                        val layoutDirection = drawScope.cacheParams.getLayoutDirection()
                        // The shared draw scope's density, direction, canvas and size are saved,
                        // pointed at the cached bitmap, and restored after drawing, so the reused
                        // scope keeps nothing that targets this canvas.
                        val previousDensity = drawParams.density
                        val previousLayoutDirection = drawParams.layoutDirection
                        val previousCanvas = drawParams.canvas
                        val previousSize = drawParams.size
                        drawParams.density = drawScope
                        drawParams.layoutDirection = layoutDirection
                        drawParams.canvas = canvas
                        drawParams.size = scaledSize
                        canvas.save()
                        // The whole bitmap is cleared (blend mode 0, Clear) before the border so
                        // content left from an earlier use of the reused bitmap is removed.
                        DrawScope.drawRectWithDefaults(canvasScope, Colors.black, 0L, scaledSize, 0.0f, null, null, 0, 58)
                        val dx = -left
                        val dy = -top
                        // Translating by the negated top-left of the bounds moves the path's
                        // bounding box onto the bitmap origin; the outer finally undoes this even
                        // if drawing throws.
                        drawContext.transform.translate(dx, dy)
                        try {
                            // The outline is stroked at twice the stroke width, and because a
                            // stroke is centred on its path, half of that width, the requested
                            // amount, lies inside the shape.
                            DrawScope.drawPathWithDefaults(canvasScope, outline.path, brush, 0.0f, Stroke(0, 0, doubleStroke, 0.0f, 30), null, 0, 52)
                            val drawWidth = Float.fromBits((canvasScope.size() shr 32).toInt())
                            // Scaling by (size + 1) / size about the centre, for example 41/40 for
                            // a 40 px width, pushes the drawn borderPath half a pixel past each
                            // bitmap edge.
                            val scaleX = (drawWidth + 1f) / Float.fromBits((canvasScope.size() shr 32).toInt())
                            val scaleY = (Float.fromBits((canvasScope.size() and 0xffffffffL).toInt()) + 1f) /
                                Float.fromBits((canvasScope.size() and 0xffffffffL).toInt())
                            val center = canvasScope.center()
                            // The context size is saved with the canvas state and restored in
                            // finally, so the scaled draw does not carry into later drawing on
                            // this scope.
                            val savedSize = drawContext.size()
                            drawContext.canvas().save()
                            try {
                                drawContext.transform.scale(scaleX, scaleY, center)
                                DrawScope.drawPathWithDefaults(canvasScope, borderPath, brush, 0.0f, null, null, 0, 28)
                            } finally {
                                drawContext.canvas().restore()
                                drawContext.setSize(savedSize)
                            }
                        } finally {
                            drawContext.transform.translate(-dx, -dy)
                        }
                        canvas.restore()
                        drawParams.density = previousDensity
                        drawParams.layoutDirection = previousLayoutDirection
                        drawParams.canvas = previousCanvas
                        drawParams.size = previousSize
                        // prepareToDraw runs once drawing into the bitmap is done, and the
                        // ObjectRef passes the bitmap to CachedBitmapDraw along with the bounds,
                        // size and tint.
                        imageBitmap.bitmap.prepareToDraw()
                        bitmapRef.element = imageBitmap
                        result = drawScope.onDrawWithContent(CachedBitmapDraw(bounds, bitmapRef, bitmapSize, tint))
                    }
                } else if (outline is RoundedOutline) {
                    val brush = fill.brush
                    val roundRect = outline.roundRect
                    // Round rects that pass this check go to RoundRectBorderDraw using only the
                    // top-left radius and the inset values; all others are drawn from a built
                    // path.
                    if (android.support.v4.media.session.b_2.R(roundRect)) {
                        val cornerRadius = roundRect.topLeftRadius
                        val stroke = Stroke(0, 0, strokeWidth, 0.0f, 30)
                        result = drawScope.onDrawWithContent(
                            RoundRectBorderDraw(fillsCanvas, brush, cornerRadius, halfStroke, strokeWidth, topLeft, borderSize, stroke),
                        )
                    } else {
                        if (fill.cache == null) {
                            fill.cache = BorderCache()
                        }
                        val pathCache = fill.cache!!
                        var borderPath = pathCache.path
                        if (borderPath == null) {
                            borderPath = Paths.create()
                            pathCache.path = borderPath
                        }
                        borderPath.reset()
                        Path.addRoundRect(borderPath, roundRect)
                        if (!fillsCanvas) {
                            // Cut out the inner rounded rect, inset by the stroke width.
                            val innerPath = Paths.create()
                            // The inner rect runs from strokeWidth to the size minus strokeWidth,
                            // so a 100-wide rect with a 4 px stroke gives 4 to 96, and each corner
                            // radius is shrunk for the stroke by BorderMath.
                            val right = roundRect.width() - strokeWidth
                            val bottom = roundRect.height() - strokeWidth
                            val topLeftRadius = BorderMath.shrinkRadius(strokeWidth, roundRect.topLeftRadius)
                            val topRightRadius = BorderMath.shrinkRadius(strokeWidth, roundRect.topRightRadius)
                            val bottomLeftRadius = BorderMath.shrinkRadius(strokeWidth, roundRect.bottomLeftRadius)
                            val bottomRightRadius = BorderMath.shrinkRadius(strokeWidth, roundRect.bottomRightRadius)
                            Path.addRoundRect(
                                innerPath,
                                RoundRect(strokeWidth, strokeWidth, right, bottom, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius),
                            )
                            borderPath.op(borderPath, innerPath, 0)
                        }
                        result = drawScope.onDrawWithContent(DrawDispatch(21, borderPath, brush))
                    }
                } else {
                    // Any outline that is not generic, rounded or rectangular throws
                    // NoWhenBranchMatchedException.
                    if (outline !is RectangleOutline) {
                        throw NoWhenBranchMatchedException()
                    }
                    val brush = fill.brush
                    // A thin rectangle is filled over the whole size from the origin. Otherwise it
                    // is stroked at the inset values; for example 100 by 50 with a 4 px stroke is
                    // stroked at (2, 2) with size 96 by 46.
                    val rectTopLeft = if (fillsCanvas) 0L else topLeft
                    val rectSize = if (fillsCanvas) drawScope.cacheParams.size() else borderSize
                    val style: DrawStyle = if (fillsCanvas) Fill else Stroke(0, 0, strokeWidth, 0.0f, 30)
                    result = drawScope.onDrawWithContent(RectBorderDraw(brush, rectTopLeft, rectSize, style))
                }
            } else {
                // With a negative width or an empty area, an IndexedLambda of kind 11 goes to
                // onDrawWithContent, and no border work is done.
                result = drawScope.onDrawWithContent(IndexedLambda(11))
            }
            result
        }
    }

    /**
     * This constructor takes the capture first and leaves extra null.
     */
    constructor(capture: Any?, kind: Int) : this(kind, capture, null)
}
