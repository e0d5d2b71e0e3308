/*
 * Process-wide static values shared by the activities: the logged-in user fields, which start
 * empty and are filled and cleared by the drawer screen, plus the server base URLs and the
 * SharedPreferences file names.
 */
package com.renvirel.novumsofttech;

public class Settings {

    static public  String loggedUserId="";
    static public String loggedUserPassword="";
    static public String loggedUserFullName="";

    public  static  String url="http://www.royalkitchen.example/cart/php/user.php?action=";
    public  static  String website_url="http://www.royalkitchen.example/";
    public  static  String appLink="https://play.google.com/store/apps/details?id=com.renvirel.novumsofttech";

    public  static final  String MyPREFERENCES = "MyOrder";
    public static final String MY_PREFS_USER = "UserInfo";

}
