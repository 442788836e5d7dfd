/*
 * Global mutable state held in public static fields. The login code writes these fields and every
 * screen reads them; there is no locking or persistence here. The test base resets every non-final
 * static String to "" and every int to 0 by reflection, so new fields of those types are cleared
 * between tests without extra code.
 */
package com.pelreno.app.utils;

/**
 * The signed-in user's session and the server's section flags, shared by every screen. Each
 * String starts as "" so that a form value is never null before a login.
 */
public class UserSession {
    public static String userName = "";
    /**
     * AccountTest expects this token to be stored in "MyPrefers" under "t", next to the phone
     * under "username".
     */
    public static String token = "";
    // The "body" form value that most requests post, made by RequestBodyBuilder.
    public static String body = "";
    // "T" when logged in, "F" when not.
    public static String loginState = "";
    // Login reply "stete_account": "T" while the subscription is active.
    public static String accountState = "";
    public static String stateUser = "";
    // Section flags of the login reply: "F" opens a section to all.
    public static String stateSahm = "";
    // Subscription: "T" active, "F" none, "" not logged in.
    public static String stateMarket = "";
    public static String stateTahlil = "";
    public static String stateGap = "";
    public static String stateOther = "";
    public static String stateSBS = "";
    public static String stateSBSC = "";
    public static String stateSBSCC = "";
    public static String showSignalBtn = "";
    public static String showSignalContent = "";
    public static String msgHome = "";
    public static String msgHomeId = "";
    public static String msgFirstIn = "";
    public static String name = "";
    public static String sal = "";
    public static String tosal = "";
    public static String uptime = "";
    // The installed app's versionCode.
    public static int appVersion;
}
