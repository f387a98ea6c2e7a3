/*
 * Maps a case index, fixed at construction, to one value produced when invoke is called. The
 * values include coil image-loading helpers, Firebase database and encoder objects, a random UUID
 * string, colour, time and size values, a serial descriptor for kotlin.Unit, a shape default, an
 * empty state map and the IO dispatcher. Each instance gives the same kind of result on every
 * call, though cases 14 and 20 give fresh random values each time. Indices with no branch, such as
 * 1 to 4 and anything above 28, return null like the explicit null cases, and case 0 throws
 * instead of returning.
 */
package app.factory

import callback.OnDone
import coil3.ImageLoader
import coil3.RealImageLoaderKt
import coil3.decode.BlackholeDecoder
import coil3.disk.UtilsKt
import coil3.util.ServiceLoaderComponentRegistry
import collections.CollectionsUtils
import colorspace.ColorUtils
import colorspace.ColorValue
import constants.SizeConstants
import descriptors.SerialDescriptor
import descriptors.SerialDescriptorBuilder
import descriptors.SerialDescriptorImpl
import descriptors.StructureKind
import dev.gitlive.firebase.database.databaseAndroid
import dev.gitlive.firebase.internal.FirebaseCompositeEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import scope.ScopeMarker
import shapes.ShapeDefaultsImpl
import state.StateMap
import text.StringUtils
import time.TimeValue

class ServiceFactory (val caseIndex: Int) : OnDone {
    override fun invoke(): Any? {
        when (caseIndex) {
            //  java.lang.IllegalStateException: CompositionLocal LocalSavedStateRegistryOwner not present
            0 -> {
                // Index 0 never returns a value: error() throws, and the exception leaves invoke
                // and reaches the caller.
                error("CompositionLocal LocalSavedStateRegistryOwner not present")
            }
            5 -> {
                return ImageLoader.Builder.f()
            }
            6 -> {
                return RealImageLoaderKt.b()
            }
            7 -> {
                return RealImageLoaderKt.a()
            }
            8 -> {
                return BlackholeDecoder.Factory.a()
            }
            9 -> {
                return UtilsKt.a()
            }
            10 -> {
                return ServiceLoaderComponentRegistry.a()
            }
            11 -> {
                return ServiceLoaderComponentRegistry.b()
            }
            12 -> {
                return databaseAndroid.a()
            }
            13 -> {
                return FirebaseCompositeEncoder.a()
            }
            14 -> {
                // A new random UUID string is made on each call, so results for case 14 differ
                // between invocations.
                return UUID.randomUUID().toString()
            }
            15 -> {
                return null
            }
            16 -> {
                return ColorValue(ColorUtils.fromArgb(1308617531))
            }
            17 -> {
                return null
            }
            18 -> {
                return TimeValue(0L)
            }
            19 -> {
                return TimeValue(0L)
            }
            20 -> {
                // If nextInt returns a value in 0 until its bound, the sum lies between 65536 and
                // 65536 + 2147418111 = 2147483647, the largest Int, so the addition cannot
                // overflow.
                return 65536 + SizeConstants.instance.nextInt(2147418112)
            }
            21 -> {
                val kind = StructureKind.OBJECT
                val typeParameters = arrayOf<SerialDescriptor>()
                if (StringUtils.isBlank("kotlin.Unit")) {
                    throw IllegalArgumentException("Blank serial names are prohibited")
                }
                if (kind == StructureKind.CLASS) {
                    throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                }
                val builder = SerialDescriptorBuilder("kotlin.Unit")
                // The count is read from the builder created just above, and no elements are added
                // to it before the descriptor is built.
                val elementsCount = builder.elementNames.size
                val typeParameterList = CollectionsUtils.toList(typeParameters)
                // The descriptor gets the same builder whose element names gave the count, so the
                // two come from one source.
                return SerialDescriptorImpl("kotlin.Unit", kind, elementsCount, typeParameterList, builder)
            }
            22 -> {
                return ShapeDefaultsImpl.DEFAULT
            }
            23 -> {
                // A new mutable map is made on each call, so separate invocations never share a
                // state map.
                return StateMap(mutableMapOf())
            }
            24 -> {
                return null
            }
            25 -> {
                return null
            }
            26 -> {
                return null
            }
            27 -> {
                return null
            }
            28 -> {
                return Dispatchers.IO
            }
            else -> {
                return null
            }
        }
    }

    // Always builds the kotlin.Unit descriptor
    constructor(marker: ScopeMarker) : this(21) }
