package gesture;

import android.graphics.PointF;

/**
 * A vector kept as the reference direction of a two-finger rotation.
 */
public class RotationTracker extends PointF {

    /**
     * The signed angle in degrees that turns vector a onto vector b, in -180..180. In screen
     * coordinates (y down) a positive angle is clockwise, as View.setRotation takes it.
     */
    public static float delta(PointF a, PointF b) {
        // Cross and dot hold the sine and cosine scaled alike, so atan2 needs neither vector
        // normalised.
        double cross = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
