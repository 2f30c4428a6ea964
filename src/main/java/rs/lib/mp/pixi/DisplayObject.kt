/*
 * Holds a display node's transform and tree links, and converts points between its local space and
 * the root's space. A point moves to its parent's space in four steps: subtract the pivot, scale,
 * rotate, then add x and y. localToGlobal repeats this up through every parent, and globalToLocal
 * undoes the steps from the root down. Container sets the parent and stage links when the node is
 * added or removed.
 */
package rs.lib.mp.pixi

import android.graphics.Canvas
import android.graphics.Paint
import geom.Vector2
import util.HashUtil
import kotlin.math.cos
import kotlin.math.sin

/**
 * A node of the display tree with a place, scale, rotation (radians), pivot, alpha and
 * visibility. Each of these reads both as a property and through get/set funs. The renderer
 * stand-in draws each visible object's placeholder through [drawPlaceholder].
 */
open class DisplayObject {
    var name: String = ""
        @JvmName("setNameValue") set(value) {
            field = value
            // The hash is recomputed on every rename, so nameHash keeps matching name.
            nameHash = HashUtil.hash(value)
        }
    var nameHash: Int = HashUtil.hash("")
        private set
    var isVisible: Boolean = true
        @JvmName("setVisibleValue") set(value) {
            // Setting the same value returns early, so the parent hears only of real visibility
            // changes.
            if (field == value) return
            field = value
            parent?.childVisibilityChanged()
        }
    var visible: Boolean
        get() = isVisible
        @JvmName("setVisibleAlias") set(value) {
            isVisible = value
        }
    var x = 0f
        @JvmName("xValue") get
        @JvmName("setXValue") set
    var y = 0f
        @JvmName("yValue") get
        @JvmName("setYValue") set
    var alpha = 1f
        @JvmName("alphaValue") get
        @JvmName("setAlphaValue") set
    var scale = 1f
        @JvmName("scaleValue") get
        @JvmName("setScaleValue") set
    var rotation = 0f
        @JvmName("setRotationValue") set
    var pivotX = 0f
        @JvmName("setPivotXValue") set
    var pivotY = 0f
        @JvmName("setPivotYValue") set
    var parent: Container? = null
        internal set
    var stage: Stage? = null
        internal set
    var isDisposed = false
        private set

    fun setName(value: String) {
        name = value
    }

    fun setVisible(value: Boolean) {
        isVisible = value
    }

    fun getX(): Float = x
    fun setX(value: Float) {
        x = value
    }

    fun getY(): Float = y
    fun setY(value: Float) {
        y = value
    }

    fun getAlpha(): Float = alpha
    fun setAlpha(value: Float) {
        alpha = value
    }

    fun getScale(): Float = scale
    fun setScale(value: Float) {
        scale = value
    }

    fun setRotation(value: Float) {
        rotation = value
    }

    fun setPivotX(value: Float) {
        pivotX = value
    }

    fun setPivotY(value: Float) {
        pivotY = value
    }

    /** Called when this object joins a tree rooted at a stage. */
    open fun doStageAdded() {}

    /** Called when this object leaves its stage's tree. */
    open fun doStageRemoved() {}

    /** Draws this object's one solid placeholder shape in its local coordinates. */
    open fun drawPlaceholder(canvas: Canvas, paint: Paint) {}

    open fun dispose() {
        if (isDisposed) return
        isDisposed = true
        // Removing itself from the parent also detaches the node from its stage when it has one; a
        // second dispose does nothing.
        parent?.removeChild(this)
    }

    fun localToGlobal(p: Vector2): Vector2 {
        var v = p
        var o: DisplayObject? = this
        while (o != null) {
            v = o.toParent(v)
            o = o.parent
        }
        return v
    }

    fun globalToLocal(p: Vector2): Vector2 {
        var v = p
        // Builds the chain from this node up to the root, then applies fromParent from the root
        // down, the reverse of localToGlobal.
        for (o in generateSequence(this) { it.parent }.toList().asReversed()) v = o.fromParent(v)
        return v
    }

    private fun toParent(p: Vector2): Vector2 {
        // Example: pivot (10, 0), scale 2, rotation 0, x 5 and y 0. The local point (15, 0) gives
        // lx = 10, ly = 0, and parent point (15, 0).
        val lx = (p.data[0] - pivotX) * scale
        val ly = (p.data[1] - pivotY) * scale
        val c = cos(rotation)
        val s = sin(rotation)
        return Vector2(x + lx * c - ly * s, y + lx * s + ly * c)
    }

    private fun fromParent(p: Vector2): Vector2 {
        val dx = p.data[0] - x
        val dy = p.data[1] - y
        val c = cos(rotation)
        val s = sin(rotation)
        // Undoes toParent: subtracts x and y, rotates by minus rotation, divides by scale, then
        // adds the pivot back.
        return Vector2((dx * c + dy * s) / scale + pivotX, (-dx * s + dy * c) / scale + pivotY)
    }

    internal open fun attachStage(s: Stage) {
        // stage is set before doStageAdded, and detachStage clears it only after doStageRemoved,
        // so both hooks can read it.
        stage = s
        doStageAdded()
    }

    internal open fun detachStage() {
        doStageRemoved()
        stage = null
    }
}
