// Stand-in for the IM library's RTC heartbeat listener (a remote-interface shape): code 0 means the room answered.
package io.rong.imlib;

import android.os.RemoteException;

public interface IRTCHeartbeatListener {
    void OnRTCHeartbeat(int code, String roomId) throws RemoteException;

    abstract class Stub implements IRTCHeartbeatListener {
    }
}
