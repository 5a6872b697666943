/*
 * Holds the app's shared string constants: the server base address and an online version value,
 * plus keys for saved settings, stats, game options, broadcasts and notification extras. Sound
 * reads three of these keys from the default shared preferences to switch effects, music and
 * vibration on or off.
 */
package com.gf.major.push.Utility;

public class Constants {

    /**
     * Built once, when the class loads, from the "server.host" system property, falling back to
     * the default host when that property is unset. Setting the property after the class has
     * loaded does not change this value.
     */
    public static final String SERVER_PATH = "https://" + System.getProperty("server.host", "www.gamesite.example") + "/serverside/MajorPush/v4";
    public static final String VERSIONE_ONLINE = "3";

    /**
     * The stored key is the string value, not the constant's name, and several values differ from
     * their names. Changing a value leaves earlier saved data under the old key.
     */
    public static final String SP_FIRST_ACCESS = "SP_FIRST_ACCESS";
    public static final String SP_HOUR_GAME = "SP_HOUR_GAME";
    public static final String SP_FIRST_RATE = "SP_FIRST_RATE";
    public static final String SP_SECOND_RATE = "SP_SECOND_RATE";
    public static final String SP_THIRD_RATE = "SP_THIRD_RATE";
    public static final String SP_FIRST_SHARE = "SP_FIRST_SHARE";
    public static final String SP_SECOND_SHARE = "SP_SECOND_SHARE";
    public static final String SP_THIRD_SHARE = "SP_THIRD_SHARE";
    public static final String SP_FIRST_CUSTOM = "SP_FIRST_CUSTOM";
    public static final String SP_NOTIFICATION_ID = "SPNotificationId";
    public static final String SP_ADS_BUY = "SPAdsBuy";
    public static final String SP_ITEM_BUY = "SPItemBuy";

    public static final String SP_STATS_CPU_WIN = "cpuWinStat";
    public static final String SP_STATS_CPU_DRAW = "cpuDrawStat";
    public static final String SP_STATS_CPU_LOSE = "cpuLoseStat";
    public static final String SP_STATS_CPU_WIN_TOT = "cpuWinStatTotal";

    public static final String SP_CPU_LEVEL = "SP_CPU_LEVEL";
    public static final String SP_CPU_STARTER = "SP_CPU_STARTER";

    /**
     * Sound reads these three keys for vibration, sound effects and music, and treats a missing
     * key as enabled.
     */
    public static final String SPTouchKey = "touchKey";
    public static final String SPEffectsKey = "effectsKey";
    public static final String SPMusicKey = "musicKey";
    public static final String SPSymbolP1Key = "symbolP1Key";
    public static final String SPSymbolP2Key = "symbolP2Key";
    public static final String SPLanguageKey = "languageKey";

    public static final String BROADCAST_NOTIF_GAME_ID= "BROADCAST_NOTIF_GAME_ID";
    public static final String BROADCAST_NOTIF_ACTIVE_GAME= "BROADCAST_NOTIF_ACTIVE_GAME";
    public static final String BROADCAST_NOTIF_NOTIFICATION_ID= "BROADCAST_NOTIF_NOTIFICATION_ID";

    public static final String OPPONENT_SAVE_GAME_ONLINE="OPPONENT_SAVE_GAME_ONLINE";
    public static final String NOTIF_OPP_NAME="NOTIF_OPP_NAME";
    public static final String NOTIF_GAME_TO_PLAY = "NOTIF_GAME_TO_PALY";
    public static final String NOTIF_GAME_ID = "NOTIF_GAME_ID";
    public static final String IDGAME_BUNDLE = "IDGAME_BUNDLE";
}
