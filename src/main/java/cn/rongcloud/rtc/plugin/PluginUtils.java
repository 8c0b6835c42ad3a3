/*
 * Loads optional plug-ins by reflection, so the SDK runs whether or not their classes are on the
 * classpath. Each loader looks a class up by name and creates an instance, either through a static
 * create() or through a public no-argument constructor. When lookup or creation throws one of the
 * caught reflection exceptions, the loader returns null. The player loaders also report the
 * outcome through ReportUtil.libStatus. hasPlayerPlugin only checks whether the class is present
 * and creates nothing.
 */
package cn.rongcloud.rtc.plugin;

import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerBase;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.common.RLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginUtils {
    private static final String TAG_2 = "PluginUtils";

    public PluginUtils() {
    }

    public static FaceBeautifierPlugin loadFUFaceBeautyPlugin1st() {
        FaceBeautifierPlugin plugin = null;

        try {
            Class<?> clz = Class.forName("cn.rongcloud.beauty.RCRTCVoiceBeautifierEngineImp");
            // The null receiver passed to invoke below means create must be static.
            Method method = clz.getMethod("create");
            // The result must implement FaceBeautifierPlugin; a ClassCastException is not among
            // the caught exceptions and reaches the caller.
            plugin = (FaceBeautifierPlugin) method.invoke((Object) null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // A failure is only logged, and the caller gets null and must treat the plug-in as
            // absent.
            RLog.w("PluginUtils", "failed to load face beauty plugin.");
        }

        return plugin;
    }

    public static VoiceBeautifierPlugin loadVoiceBeautyPlugin() {
        VoiceBeautifierPlugin plugin = null;

        try {
            Class<?> aClass = Class.forName("cn.rongcloud.voicebeautifier.RCRTCVoiceBeautifierEngineImp");
            Method sFMethod = aClass.getMethod("create");
            sFMethod.setAccessible(true);
            // The instance is cast only after create() returns, so a missing class or method
            // leaves plugin null.
            Object voiceEngine = sFMethod.invoke((Object) null);
            plugin = (VoiceBeautifierPlugin) voiceEngine;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            RLog.w("PluginUtils", "failed to load voice beauty plugin.");
        }

        return plugin;
    }

    public static boolean hasPlayerPlugin() {
        try {
            // Class.forName also initializes the class, so this presence check runs its static
            // initializers.
            Class.forName("cn.rongcloud.rtc.media.player.api.RCPlayerEngine");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * No HW VQE plug-in ships with this SDK, so there is none to load and the engine runs
     * without it.
     */
    public static HwVqePlugin loadHwVqePlugin() {
        return null;
    }

    public static IPlayer loadPlayerPlugin() {
        // loadString and version start empty so that the report below can be sent on every path,
        // with an empty version when loading fails.
        String loadString = "";
        Object player = null;
        String version="";
        try {
            Class<?> clz = Class.forName("cn.rongcloud.rtc.media.player.api.RCPlayerEngine");
            Constructor<?> constructor = clz.getConstructor();
            player = (IPlayer) constructor.newInstance();
            loadString = "success";
            // getVersion is read after construction, so if only this call throws, the instance is
            // still returned while the report carries the exception text instead of success.
            version = (String) clz.getMethod("getVersion").invoke(null);
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // The exception's toString becomes the description in the report.
            loadString = "" + e;
        }
        // This report is sent on both success and failure.
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE,"desc|Version","IPlayer init : " + loadString,version);
        return (IPlayer) player;
    }

    public static IPlayerBase loadPlayerPluginByName(String className) {
        IPlayerBase loadString = null;
        String tag = "";
        try {
            Class<?> c = Class.forName(className);
            Constructor<?> constructor = c.getConstructor();
            // A class that is not an IPlayerBase throws ClassCastException, which none of the
            // catches below handles.
            loadString = (IPlayerBase) constructor.newInstance();
            tag = "success";
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            tag = "NoSuchMethodException";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            tag = "ClassNotFoundException";
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            tag = "IllegalAccessException";
        } catch (InstantiationException e) {
            e.printStackTrace();
            tag = "InstantiationException";
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            tag = "InvocationTargetException";
        }

        // One report is sent per call, with the tag from the path taken.
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "className init : " + tag);
        return loadString;
    }
}
