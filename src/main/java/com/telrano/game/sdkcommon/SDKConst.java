/*
 * Event codes 1 to 4 for account registration, login, payment and passed levels.
 */
package com.telrano.game.sdkcommon;

/**
 * Event types of MS_SDK_STAT.
 */
public class SDKConst {
    public static final int ACC_REGISTER = 1;
    public static final int ACC_LOGIN = 2;
    public static final int PAY_SUCCESS = 3;
    public static final int PASS_LEVEL = 4;
}
