package app.onboarding;

/**
 * Mutable holder with no initialisers, so every field starts at 0, including alpha and scale.
 */
public final class LayoutMetrics {
    public float alpha;
    public float scale;
    public float rotation;
    public float offsetX;
    public float offsetY;
    public float pivotX;
    public float pivotY;
}
