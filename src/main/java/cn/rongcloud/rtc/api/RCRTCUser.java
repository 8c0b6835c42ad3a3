/*
 * Contract for any participant that can report the user id identifying it.
 */
package cn.rongcloud.rtc.api;

public interface RCRTCUser {

    String getUserId();
}
