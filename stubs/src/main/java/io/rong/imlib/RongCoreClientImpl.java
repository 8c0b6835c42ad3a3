// Stand-in for the IM library's client implementation class: only its build flag is read.
package io.rong.imlib;

public class RongCoreClientImpl {
    public static boolean isPrivateSDK() {
        return false;
    }
}
