package cn.rongcloud.rtc.plugin.player;

/**
 * The type PluginUtils.loadPlayerPluginByName hands back; each player plug-in implements it.
 */
public interface IPlayerBase {
}
