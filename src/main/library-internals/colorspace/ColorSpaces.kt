package colorspace

import android.graphics.ColorSpace
import android.os.Build
import colorspace.w_2
import v1.c_2
import v1.d_2
import v1.q_2

/**
 * Converts color space specifications to [android.graphics.ColorSpace].
 *
 * Named color spaces map to Android's built-in constants; other RGB color
 * spaces are rebuilt from their primaries, white point and transfer functions.
 */
object ColorSpaces {
    /**
     * Converts [spec] to an Android [ColorSpace].
     *
     * @param spec The color space specification.
     * @return The corresponding Android color space, or sRGB when there is none.
     */
    fun toColorSpace(spec: c_2): ColorSpace {
        // Branches are tried in order, so a spec equal to a named constant maps to the built-in
        // space even if it is also a q_2, and anything unmatched falls back to sRGB.
        return when {
            // Standard color spaces
            spec == d_2.e -> ColorSpace.get(ColorSpace.Named.SRGB)
            spec == d_2.j -> ColorSpace.get(ColorSpace.Named.BT2020)
            spec == d_2.i -> ColorSpace.get(ColorSpace.Named.BT709)

            // Additional named color spaces
            spec == d_2.q -> ColorSpace.get(ColorSpace.Named.ACES)
            spec == d_2.r -> ColorSpace.get(ColorSpace.Named.ACESCG)
            spec == d_2.o -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
            spec == d_2.t -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
            spec == d_2.s -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
            spec == d_2.k -> ColorSpace.get(ColorSpace.Named.DCI_P3)
            spec == d_2.l_2 -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
            spec == d_2.g -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
            spec == d_2.h -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
            spec == d_2.f -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
            spec == d_2.m -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
            spec == d_2.p -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
            spec == d_2.n -> ColorSpace.get(ColorSpace.Named.SMPTE_C)

            // For SDK versions that support these
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && spec == d_2.v ->
                ColorSpace.get(ColorSpace.Named.BT2020_HLG)
            // The HLG and PQ constants exist only from API 34, so on older versions these specs
            // move on to the q_2 branch or to sRGB.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && spec == d_2.w ->
                ColorSpace.get(ColorSpace.Named.BT2020_PQ)

            // Custom RGB color spaces
            spec is q_2 -> {
                val name = spec.a

                val whitePoint = spec.d.a()
                // Android orders the parameters a through g, so the spec's a field is passed last,
                // as g.
                val transferParameters = spec.g?.let {
                    ColorSpace.Rgb.TransferParameters(
                        it.b,
                        it.c,
                        it.d,
                        it.e,
                        it.f,
                        it.g,
                        it.a,
                    )
                }

                // A NaN first entry means the spec has no transform of its own. A differing
                // transform replaces the one Android derives from the primaries and white point.
                val transform = spec.i

                if (transferParameters != null) {
                    val colorSpace = ColorSpace.Rgb(name, spec.h, whitePoint, transferParameters)

                    // Keep the computed transform unless the spec carries a different one
                    if (transform[0].isNaN() || colorSpace.transform.contentEquals(transform)) {
                        colorSpace
                    } else {
                        // Replace the transform
                        ColorSpace.Rgb(name, transform, transferParameters)
                    }
                } else {
                    // Without transfer parameters, spec.e and spec.f become the range minimum and
                    // maximum, and Android rejects the space unless the minimum is below the
                    // maximum.
                    ColorSpace.Rgb(
                        name,
                        spec.h,
                        whitePoint,
                        w_2(0, spec.l_2),
                        w_2(1, spec.o),
                        spec.e,
                        spec.f,
                    )
                }
            }

            // Default to sRGB for any unrecognized color space
            else -> ColorSpace.get(ColorSpace.Named.SRGB)
        }
    }
}
