package app.resources;

import android.content.Context;
import android.content.res.Resources;

import app.ids.ResourceIds;

/**
 * Static helpers for looking up resources by name at runtime, returning null or a fallback instead
 * of throwing.
 */
public final class ResourceUtils {

    /**
     * Gets the resource package name (the context's package name when the resource is not found)
     *
     * @param context the context
     * @return the resource package name
     */
    public static String getResourcePackageName2(Context context) {
        String packageName;
        try {
            // Any resource id defined in this package reveals the package its resources are built
            // under, which can differ from the application package.
            packageName = context.getResources().getResourcePackageName(ResourceIds.resourceId);
        } catch (Resources.NotFoundException e) {
            packageName = context.getPackageName();
        }

        return packageName;
    }

    /**
     * Gets the content of a string resource
     *
     * @param name         the resource name
     * @param resources    the Resources object
     * @param resourcePackageName the resource package name
     * @return the resource content, or null when it is not found
     */
    public static final String getStringResource(String name, Resources resources, String resourcePackageName) {
        // getIdentifier returns 0 when no string resource with this name exists, so that case
        // returns null without calling getString.
        int identifier = resources.getIdentifier(name, "string", resourcePackageName);
        if (identifier == 0) {
            return null;
        }
        try {
            return resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
