/*
 * Looks up the google_app_id string resource through the context's Resources and returns null when
 * no such string exists.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import checks.ContextValidator;

public final class GoogleAppIdReader {

    /**
     * 读取名为 google_app_id 的字符串资源
     *
     * @param backupRestoreContext 上下文
     * @param name 未使用
     * @param packageName 资源包名，为空时使用上下文的资源包名
     * @return google_app_id 的值，找不到时返回 null
     */
    public static String getGoogleAppId(Context backupRestoreContext,
                                        String name, String packageName) {
        ContextValidator.validate(backupRestoreContext);
        Resources resources = backupRestoreContext.getResources();
        // An empty or null packageName makes getResourcePackageName2 choose the package, falling
        // back to the context's own package name. The name argument plays no part in the lookup.
        return ResourceUtils.getStringResource("google_app_id", resources,
                TextUtils.isEmpty(packageName) ?
                        ResourceUtils.getResourcePackageName2(backupRestoreContext) : packageName);
    }

}
