package cn.rongcloud.rtc.api;

/**
 * 生成内容总结的配置
 */
public class RCRTCGenerateSummarizationConfig {
}
