package com.drarovex.pcoip.core.client;

/**
 * Topology definition for a monitor block.
 */
public class PCoIPClientApiDisplayTopology {

    private final int x;
    private final int y;
    private final int w;
    private final int h;
    /**
     * Not null-checked by the constructor. hashCode and equals tolerate null, but
     * getRotationDegrees needs a non-null rotation.
     */
    private final DisplayRotation rotation;

    /**
     * Initialize a topology block.
     * @param x the x coordinate of the monitor block
     * @param y the y coordinate of the monitor block
     * @param w the absolute width of the monitor block
     * @param h the absolute height of the monitor block
     * @param rotation the rotation applied to display
     */
    public PCoIPClientApiDisplayTopology(int x, int y, int w, int h, DisplayRotation rotation) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.rotation = rotation;
    }

    /**
     * An all-zero, unrotated block.
     */
    public PCoIPClientApiDisplayTopology() {
        this(0, 0, 0, 0, DisplayRotation.DISPLAY_ROT_0);
    }

    public int getRotationDegrees() {
        return this.rotation.toDegrees();
    }

    /**
     * Uses the same five fields as equals; keep both methods in step when fields are added.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + h;
        result = prime * result + ((rotation == null) ? 0 : rotation.hashCode());
        result = prime * result + w;
        result = prime * result + x;
        result = prime * result + y;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses instanceof, so an instance of a subclass can compare equal to an instance of this
        // class.
        if (!(obj instanceof PCoIPClientApiDisplayTopology)) {
            return false;
        }
        PCoIPClientApiDisplayTopology other = (PCoIPClientApiDisplayTopology) obj;
        if (h != other.h) {
            return false;
        }
        // Identity comparison is enough because rotations are enum constants.
        if (rotation != other.rotation) {
            return false;
        }
        if (w != other.w) {
            return false;
        }
        if (x != other.x) {
            return false;
        }
        if (y != other.y) {
            return false;
        }
        return true;
    }

    public int getHeight() {
        return h;
    }

    public DisplayRotation getRotation() {
        return rotation;
    }

    public int getWidth() {
        return w;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
