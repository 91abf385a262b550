/*
 * Static mutable settings shared across the app: service address, endpoint, current user id and
 * type.
 */
package com.dalnerel;

public class ClsGlobalData {

    public static String URLBASE = "https://203.0.113.10/vales/";
    public static String CONSULTAS = "api.php";
    public static String IDUSER = "";
    public static String TIPUSER = "";
}
