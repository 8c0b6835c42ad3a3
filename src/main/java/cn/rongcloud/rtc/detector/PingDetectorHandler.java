/*
 * For each media server in the map, builds a DetectorList from its valid IPv4 and IPv6 detector
 * addresses. It pings those addresses, advances the list's index while shouldNext holds, and keeps
 * the server only if the list ends up valid. All of this runs in sequence on one background
 * thread. The kept results are sorted by cost and handed to the callback once, in a
 * DetectorResultList stamped with the current wall-clock time.
 */
package cn.rongcloud.rtc.detector;

import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pings every detector address of each media server on its own thread. Per media server the first
 * address that answers counts; the results are sorted by round trip, fastest first.
 */
public class PingDetectorHandler extends DetectorHandler {
    private static final String TAG = "PingDetectorHandler";
    /**
     * A single strategy instance serves every ping of every server.
     */
    private final PingStrategy mPingStrategy = new CmdPing();

    @Override
    public void detector(final HashMap<String, MediaServerDetector.AddressBean> detectorMap,
                         final Detector.Callback<DetectorResultList> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DetectorResult> results = new ArrayList<>();
                for (Map.Entry<String, MediaServerDetector.AddressBean> entry : detectorMap.entrySet()) {
                    DetectorList list = new DetectorList(entry.getKey());
                    MediaServerDetector.AddressBean address = entry.getValue();
                    if (address.ipv4Valid()) {
                        list.addDetector(address.detectorIp, address.probeAddr, false);
                    }
                    if (address.ipv6Valid()) {
                        list.addDetector(address.detectorIpV6, address.probeAddrV6, true);
                    }
                    for (PingResult pingResult : list.getPingResultList()) {
                        // The pings run one after another, so the total time grows with the number
                        // of addresses.
                        pingResult.ping(mPingStrategy);
                    }
                    while (list.shouldNext()) {
                        list.setIndex(list.getIndex() + 1);
                    }
                    if (list.isValid()) {
                        results.add(new DetectorResult(list.detectorAdd(), list.getMediaServer(),
                                (int) list.costTime(), list.probeAddr()));
                    } else {
                        // A server with no valid result is only logged and left out of the list,
                        // so the callback can receive fewer entries than the map has.
                        FinLog.w(TAG, "no detector answered: " + list);
                    }
                }
                Collections.sort(results, new Comparator<DetectorResult>() {
                    @Override
                    public int compare(DetectorResult a, DetectorResult b) {
                        // Sorts by ascending cost: a server at 20 ms comes before one at 45 ms.
                        return a.getCostTime() - b.getCostTime();
                    }
                });
                DetectorResultList resultList = new DetectorResultList();
                resultList.setResultList(results);
                resultList.setPingTime(System.currentTimeMillis());
                // Runs on the worker thread, not the engine thread. An empty map still yields
                // onSuccess with an empty list.
                if (callback != null) {
                    callback.onSuccess(resultList);
                }
            }
        }, TAG).start();
    }
}
