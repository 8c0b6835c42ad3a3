// Stand-in for the IM library's RTC room event listener (a remote-interface shape): events arrive as protobuf bytes.
package io.rong.imlib;

import android.os.RemoteException;

public interface IRTCRoomEventListener {
    void OnEventReceived(byte[] pbBuffer) throws RemoteException;

    abstract class Stub implements IRTCRoomEventListener {
    }
}
