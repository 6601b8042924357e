/** 替身：Android 支持库（本项目引用的包名 androidbt.support）的 ActivityCompat，仅含本项目调用的成员。 */
package androidbt.support.v4.app;

import android.content.Context;
import android.os.Process;

/**
 * 权限检查的兼容入口。
 */
public class ActivityCompat {

    /**
     * 检查本进程是否已获得某项权限。
     *
     * @return PackageManager.PERMISSION_GRANTED 或 PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
