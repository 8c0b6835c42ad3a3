/*
 * Keeps one connection client per remote user ID in a map, and through it supplies the connection
 * side that the media base class leaves to subclasses. During hangup the base class's
 * closeInternal calls closeRongRTCConnection, which closes every client and empties the map.
 * removeRongRTCConnection drops a single peer. isInCall reports whether any entry remains.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.media.AudioVideoClient;
import cn.rongcloud.rtc.media.RongRTCConnectionClient;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.HashMap;
import java.util.Iterator;

public class AudioVideoClientP2P extends AudioVideoClient {
	private static final String TAG = "AudioVideoClientP2P";
	/**
	 * Keyed by remote user ID; isInCall reads its size, and closeRongRTCConnection empties it
	 * after closing each value.
	 */
	private HashMap<String, RongRTCConnectionClient> rtcConnections = new HashMap<>();

	@Override
	protected void closeRongRTCConnection() {
		FinLog.d(TAG, "closing all peerconnecions !");
		if (rtcConnections.size() == 0) {
			FinLog.d(TAG, "no peerconnecion to close!");
			return;
		}
		// If any close throws, the loop stops and the catch only logs the message, so clear is
		// skipped and the remaining entries stay in the map.
		try{
			Iterator<RongRTCConnectionClient> iterator = rtcConnections.values().iterator();
			while(iterator.hasNext()){
				RongRTCConnectionClient connectionClient = iterator.next();
				// Null values are not closed, but clear still removes them.
				if (connectionClient!=null) {
					FinLog.d(TAG, "close peerconnecion: " + connectionClient.userID);
					connectionClient.close();
				}
			}
			rtcConnections.clear();
			FinLog.d(TAG, "all peerconnecions have been closed!");

		}catch (Exception e){
			FinLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Looks the ID up, calls createRongRTCConnection when it is absent, then returns whatever the
	 * map holds for that ID afterwards.
	 */
	public RongRTCConnectionClient getRongRTCConnection(String userID) {
		FinLog.e(TAG, "初始化RongRTCConnectionFactory 失败！");
		if (!rtcConnections.containsKey(userID)) {
			createRongRTCConnection(userID);
		}
		return rtcConnections.get(userID);
	}

	private synchronized void createRongRTCConnection(String userId) {
		try {
			FinLog.d(TAG, "create peerconnecion for:" + userId);
		} catch (Exception e) {
			FinLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Does nothing for an unknown ID; otherwise closes that peer's client and removes its entry,
	 * so isInCall turns false once the last peer is removed.
	 */
	public void removeRongRTCConnection(String userID) {
		if (!rtcConnections.containsKey(userID))
			return;
		FinLog.d(TAG, "removing peerconnecion for:" + userID);
		getRongRTCConnection(userID).close();
		rtcConnections.remove(userID);
	}

	public boolean isInCall() {
		return rtcConnections.size() != 0;
	}

	private RongRTCConnectionEvents rongRTCConnectionEvents = new RongRTCConnectionEvents() {
		@Override
		public void onIceCandidate(String userID, IceCandidate candidate) {
		}

		@Override
		public void onIceCandidatesRemoved(String userID, IceCandidate[] candidates) {
		}

		@Override
		public void onIceConnected(String userID) {
		}

		@Override
		public void onIceDisconnected(String userID) {
		}

		@Override
		public void onRongRTCConnectionClosed(String userID) {
		}

		@Override
		public void onRongRTCConnectionStatsReady(String userID,
												  StatsReport[] reports) {
		}

		@Override
		public void onRongRTCConnectionError(String userID, String description) {
		}

		@Override
		public void onVideoTackAdded(String userID, String mediaType, MediaType videoType,
									 VideoTrack videoTrack) {
		}

		@Override
		public void onAudioTackAdded(String userID, String trackId, MediaType mediaType,
									 AudioTrack audioTrack) {
		}
	};



}
