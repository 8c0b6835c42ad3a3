/*
 * Bundles one R3 report: a status report, the per-track stat forms, a publish flag and a
 * PerformanceMonitoring object, all kept by reference as passed in. They are read through getters
 * until release clears them.
 */
package cn.rongcloud.rtc.stat.bean;

import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.stat.RongRtcStatForm;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;

import java.util.Collection;

public class PolarisWorkR3 extends PolarisWork {

    private StatusReport report;
    private Collection<RongRtcStatForm> forms;
    private final boolean publish;
    private PerformanceMonitoring monitoring;

    public PolarisWorkR3(StatusReport report, Collection<RongRtcStatForm> forms, boolean isPublish, PerformanceMonitoring monitoring) {
        super("R3");
        this.report = report;
        this.forms = forms;
        this.publish = isPublish;
        this.monitoring = monitoring;
    }

    public StatusReport getReport() {
        return report;
    }

    public Collection<RongRtcStatForm> getForms() {
        return forms;
    }

    public boolean isPublish() {
        return publish;
    }

    public PerformanceMonitoring getMonitoring() {
        return monitoring;
    }

    @Override
    public void release() {
        // After release every getter but isPublish returns null, so the work has to be read before
        // it is released.
        report = null;
        forms = null;
        monitoring = null;
    }
}
