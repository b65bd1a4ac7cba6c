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
     * 获取资源包名（找不到资源时使用上下文包名）
     *
     * @param context 上下文
     * @return 资源包名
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
     * 获取StringResource(字符串资源) 的资源内容
     *
     * @param name         资源名称
     * @param resources    资源对象
     * @param resourcePackageName 资源包名
     * @return 资源内容，找不到时返回 null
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
