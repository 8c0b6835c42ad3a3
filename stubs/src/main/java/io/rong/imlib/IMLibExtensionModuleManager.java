// Stand-in for the IM library's extension module manager: creates the named module classes and keeps them for the library's hooks.
package io.rong.imlib;

import io.rong.common.RLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMLibExtensionModuleManager {

    private static final IMLibExtensionModuleManager INSTANCE = new IMLibExtensionModuleManager();
    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();

    public static IMLibExtensionModuleManager getInstance() {
        return INSTANCE;
    }

    /** A class already registered is skipped; a module created late hears the current state at once. */
    public void registerModulesByName(List<String> classNames) {
        for (String className : classNames) {
            boolean known = false;
            for (IExtensionModule module : modules) {
                known |= module.getClass().getName().equals(className);
            }
            if (known) {
                continue;
            }
            try {
                IExtensionModule module = (IExtensionModule) Class.forName(className).getDeclaredConstructor().newInstance();
                modules.add(module);
                RongCoreClient.getInstance().replay(module, true);
            } catch (Exception e) {
                RLog.e("IMLibExtensionModuleManager", "cannot create module " + className + ": " + e);
            }
        }
    }

    List<IExtensionModule> getModules() {
        return modules;
    }
}
