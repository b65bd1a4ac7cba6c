package erase;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One edit on the erase screen: its id names the snapshot file of the step, and the path, paint
 * and matrix describe a stroke.
 */
public class EraseStep {
    private String id;
    private Path path;
    private Paint paint;
    private Matrix matrix;

    public String getId() {
        return id;
    }

    /**
     * The id names this step's snapshot file, so steps given the same id share one snapshot.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
