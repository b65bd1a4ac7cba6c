/*
 * Holds one compile-time integer constant named resourceId.
 */
package app.ids;

public final class ResourceIds {
    public static final int resourceId = 2131297095;
}
