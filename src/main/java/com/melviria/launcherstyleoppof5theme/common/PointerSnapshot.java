/*
 * Records the touch pointers of one moment, up to 20, together with values derived from the first
 * two: centre point, centre pressure and horizontal and vertical span. setPointers or copyFrom
 * fill it. Length, squared distance and angle are worked out on their first request and cached
 * behind valid flags, and setPointers clears those flags. copyFrom takes the cached values along
 * with their flags and marks the snapshot as copied.
 */
package com.melviria.launcherstyleoppof5theme.common;

/**
 * 快照
 */
public class PointerSnapshot {
    private float       centerX;
    private float       centerY;
    private float       centerPressure;
    private long        time;
    private float       spanX;
    private float       spanY;

    /**
     * Fixed capacity of 20 slots; a pointerCount above 20 indexes past the end in setPointers and
     * copyFrom.
     */
    private float[]     xs       = new float[20];
    private float[]     ys       = new float[20];
    private float[]     pressures       = new float[20];
    private int[]       pointerIds       = new int[20];

    private float       length;
    private float       distanceSquared;
    private float       angle;
    private int         pointerCount;
    private int         flags;
    private boolean     ended;
    private boolean multiPointer;
    private boolean     lengthValid;
    private boolean     distanceSquaredValid;
    private boolean     angleValid;
    private boolean     copied   = false;

    public PointerSnapshot() {}
    public PointerSnapshot(PointerSnapshot snapshot) {
        if (snapshot != null) {
            copyFrom(snapshot);
        }
    }

    /**
     * The source arrays need at least pointerCount entries and at least one entry even when
     * pointerCount is 0, because the single-pointer branch reads index 0.
     */
    public void setPointers(int pointerCount, float[] xs, float[] ys,float[] pressures,
                            int[] pointerIds, int flags,
                            boolean ended, long time) {
        this.time = time;
        this.flags = flags;
        this.pointerCount = pointerCount;

        for (int i = 0; i < pointerCount; i++) {
            this.xs[i] = xs[i];
            this.ys[i] = ys[i];
            this.pressures[i] = pressures[i];
            this.pointerIds[i] = pointerIds[i];
        }

        this.ended = ended;

        // Example: pointers at (100,200) and (160,120) give centre (130,160), spanX 60 and spanY
        // 80; any pointer after the second is stored but does not affect these values.
        this.multiPointer = pointerCount >= 2;
        if (multiPointer) {
            this.centerX = (xs[0] + xs[1]) * 0.5F;
            this.centerY = (ys[0] + ys[1]) * 0.5F;
            this.centerPressure = (pressures[0] + pressures[1]) * 0.5F;
            this.spanX = Math.abs(xs[1] - xs[0]);
            this.spanY = Math.abs(ys[1] - ys[0]);
        } else {
            this.centerX = xs[0];
            this.centerY = ys[0];
            this.centerPressure = pressures[0];
            this.spanX = this.spanY = 0F;
        }
        // New positions invalidate the cached length, distance and angle, so the next getter call
        // recomputes them.
        this.lengthValid = this.distanceSquaredValid = this.angleValid = false;
    }

    /**
     * The cached derived values come across with their valid flags, so the copy does not recompute
     * them. copied stays true for good, since setPointers never clears it.
     */
    public void copyFrom(PointerSnapshot snapshot) {
        this.copied = true;
        this.pointerCount = snapshot.pointerCount;
        for (int i = 0; i < this.pointerCount; i++) {
            this.xs[i] = snapshot.xs[i];
            this.ys[i] = snapshot.ys[i];
            this.pressures[i] = snapshot.pressures[i];
            this.pointerIds[i] = snapshot.pointerIds[i];
        }
        this.centerX = snapshot.centerX;
        this.centerY = snapshot.centerY;
        this.centerPressure = snapshot.centerPressure;
        this.spanX = snapshot.spanX;
        this.spanY = snapshot.spanY;
        this.length = snapshot.length;
        this.distanceSquared = snapshot.distanceSquared;
        this.angle = snapshot.angle;
        this.ended = snapshot.ended;
        this.flags = snapshot.flags;
        this.multiPointer = snapshot.multiPointer;
        this.lengthValid = snapshot.lengthValid;
        this.distanceSquaredValid = snapshot.distanceSquaredValid;
        this.angleValid = snapshot.angleValid;
        this.time = snapshot.time;
    }


    public boolean isMultiTouch() {
        return this.multiPointer;
    }

    public boolean isCopied() {
        return copied;
    }

    // 整数平方根，逐位试商
    public static int isqrt(int x) {
        int i = 0;
        int b = 0x8000;
        int bshft = 15;
        while (true) {
            int trialDiv = (i << 1) + b << bshft--;

            if (x >= trialDiv) {
                i += b;
                x -= trialDiv;
            }
            b >>= 1;
            if (b <= 0) {
                return i;
            }
        }
    }

    public static float toDegrees(float radian) {
        // π is taken as the float 3.1415927, so 1.5707964 radians gives 90.
        return 180.0F * radian / 3.1415927F;
    }

    public float getDistanceSquared() {
        if (!distanceSquaredValid) {
            // Only the first two pointers count; a single pointer always gives 0.
            this.distanceSquared = multiPointer ? (spanX * spanX + spanY * spanY) : 0F;
            distanceSquaredValid = true;
        }
        return this.distanceSquared;
    }

    public float getLength() {
        if (!lengthValid) {
            if (!multiPointer) {
                this.length = 0;
            } else {
                float t = getDistanceSquared();
                this.length = 0F;
                if (t != 0F) {
                    // Scaling by 256 before the integer root and dividing by 16 after keeps a
                    // sixteenth-of-a-pixel precision. Example: spans 3 and 4 give 25, then 6400,
                    // isqrt 80, and 80/16 = 5.0.
                    t *= 256.0F;
                    this.length = isqrt((int) t) / 16.0F;
                }
                // Truncation in the integer root can leave the result slightly below the larger
                // span, so the length is raised to at least spanX and spanY.
                if (this.length < spanX) {
                    this.length = spanX;
                }
                if (this.length < spanY) {
                    this.length = spanY;
                }
            }
            this.lengthValid = true;
        }
        return this.length;
    }

    public float getAngle() {
        if (!angleValid) {
            if (!multiPointer) {
                this.angle = 0;
            } else {
                // Radians from pointer 0 to pointer 1, in the range -π to π; for example, (0,0) to
                // (10,10) gives about 0.785.
                this.angle = (float) Math.atan2((ys[1] - ys[0]), (xs[1] - xs[0]));
            }
            this.angleValid = true;
        }
        return this.angle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float[] getXs() {
        // Returns the internal array itself; only the first pointerCount entries belong to the
        // current snapshot.
        return xs;
    }

    public float getCenterY() {
        return centerY;
    }

    public float[] getYs() {
        return ys;
    }

    public float getCenterPressure() {
        return centerPressure;
    }

    public long getTime() {
        return time;
    }

    public float getSpanX() {
        return spanX;
    }

    public float getSpanY() {
        return spanY;
    }

}
