package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;

import java.util.List;

/**
 * Receives the list of hosts to probe that the sniffer server sends.
 */
public interface ISnifferNotifyListener {
    void SnifferNotifyListerner(List<SnifferNotifyModule> snifferNotifyModules);
}
