/*
 * Request address constants: a base host plus a relative path, and one absolute endpoint.
 */
package com.ixreno.ewrite.https;

public class ApiUrl {
    public static final String URL = "http://www.tngou.net";
    public static final String TEST="/api/cook/list";
    public static final String TEST_diandian="http://www.ishulan.com/mapi_v2/School/getSchoolGong";
}
