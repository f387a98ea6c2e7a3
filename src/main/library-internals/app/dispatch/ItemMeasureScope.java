/*
 * Measure scope for lazy list items that forwards every density, unit-conversion and layout call
 * to a wrapped subcompose measure scope. Alongside that delegate it keeps the item content
 * factory, the item provider obtained from it, and an int-keyed map.
 */
package app.dispatch;

import java.util.Map;

import collection.IntObjectMaps;
import collection.MutableIntObjectMap;
import items.ItemProvider;
import layout.MeasureResult;
import layout.MeasureScope;
import layout.SubcomposeMeasureScope;
import unit.LayoutDirection;

public final class ItemMeasureScope implements MeasureScope {
    public final ItemContentFactory factory;
    /**
     * Supplies density, font scale, look-ahead state, layout direction and layout results for all
     * of the delegated methods below.
     */
    public final SubcomposeMeasureScope density;
    public final ItemProvider lazyHolder;
    public final MutableIntObjectMap pool;

    public ItemMeasureScope(ItemContentFactory factory, SubcomposeMeasureScope density) {
        this.factory = factory;
        this.density = density;
        // The provider lambda is invoked once, here, and its result is kept; this scope does not
        // see a provider produced by a later call.
        this.lazyHolder = (ItemProvider) factory.itemProvider.invoke();
        IntObjectMaps.emptyMap();
        // Keyed by int; it starts empty and this class does not fill it.
        this.pool = new MutableIntObjectMap();
    }

    @Override
    public final long dpToSp(float value) {
        return this.density.dpToSp(value);
    }

    @Override
    public final float intPxToDp(int value) {
        return this.density.intPxToDp(value);
    }

    @Override
    public final float pxToDp(float value) {
        return this.density.pxToDp(value);
    }

    @Override
    public final float getFontScale() {
        return this.density.getFontScale();
    }

    @Override
    public final boolean isLookingAhead() {
        return this.density.isLookingAhead();
    }

    @Override
    public final float dpToPx(float value) {
        return this.density.dpToPx(value);
    }

    @Override
    public final float getDensity() {
        return this.density.getDensity();
    }

    /**
     * Like layout, but also passes the second callback unchanged to the wrapped scope.
     */
    @Override
    public final MeasureResult layoutWithRulers(int width, int height, Map map, functions.Callback callback, functions.Callback callback2) {
        return this.density.layoutWithRulers(width, height, map, callback, callback2);
    }

    @Override
    public final int roundToPx(float value) {
        return this.density.roundToPx(value);
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        return this.density.getLayoutDirection();
    }

    @Override
    public final long sizeToDpSize(long value) {
        return this.density.sizeToDpSize(value);
    }

    @Override
    public final MeasureResult layout(int width, int height, Map map, functions.Callback callback) {
        return this.density.layout(width, height, map, callback);
    }

    @Override
    public final long pxToSp(float value) {
        return this.density.pxToSp(value);
    }

    @Override
    public final long dpSizeToSize(long value) {
        return this.density.dpSizeToSize(value);
    }

    @Override
    public final float spToPx(long value) {
        return this.density.spToPx(value);
    }

    @Override
    public final float spToDp(long value) {
        return this.density.spToDp(value);
    }
}
