/*
 * Lists the media-read permissions for the running Android version, checks whether all of them are
 * granted to this process and logs denials.
 */
package cn.rongcloud.rtc.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.Arrays;

public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public enum PermissionType {
        READ
    }

    /**
     * 读取媒体文件所需的权限
     */
    public static String[] permissRead(Context context) {
        // From API 33 reading media needs READ_MEDIA_AUDIO and READ_MEDIA_VIDEO instead of
        // READ_EXTERNAL_STORAGE; the context argument is not used.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted to this pid and uid; an empty
            // array yields true.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void report(Context context, PermissionType type) {
        // Only logs the denied type and the permissions it stands for; nothing is requested.
        String[] permissions = type == PermissionType.READ ? permissRead(context) : new String[0];
        FinLog.e(TAG, "permission denied: " + type + " " + Arrays.toString(permissions));
    }
}
