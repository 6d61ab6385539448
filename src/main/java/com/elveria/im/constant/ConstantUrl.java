/*
 * Holds update endpoints and a login token as static fields, some of them mutable at run time.
 */
package com.elveria.im.constant;

import com.elveria.im.server.BaseAction;

public class ConstantUrl {
    public static boolean protectTaskOn = true;
    public static String LOGINTOKEN = "";
    /**
     * Built once, when this class is first initialized, so it keeps whatever getDOMAIN returned at
     * that moment.
     */
    public static String RequestAppUpdateUrl = ""+ BaseAction.getDOMAIN();

    public static String AppUpdateUrl2 = "";
    public static String AppUpdateUrl = "http://www.update-server.example/api/pageInformation";

}
