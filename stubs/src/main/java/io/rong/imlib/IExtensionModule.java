// Stand-in for the IM library's extension-module interface: the hooks the library calls on each module created by IMLibExtensionModuleManager.
package io.rong.imlib;

import android.content.Context;

public interface IExtensionModule {
    void onCreate(Context context, String appKey);

    void onLogin(String userId, String token);

    void onConnectionStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status);
}
