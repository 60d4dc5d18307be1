/*
 * Holds the SDK's fixed service names and versions, local-storage keys and timeouts, plus the
 * static MODE and REGIONAL switches that decide which server addresses the getters return.
 * setMode, setRegional and setRouterAddr write shared static state. getRouterAddr,
 * getHttpsRouterAddr and getAppGatewayAddr read that state on every call, so a change applies to
 * any address fetched afterwards. Mode 0 sends all three getters to the sandbox host and ignores
 * the region; any other mode picks a host by region.
 */
package com.bradalin.common;

import com.bradalin.utils.LogUtil;

/**
 * AC SDK配置类
 */
public class ACConfiguration {
    //通用云平台服务名称
    public static final String BIND_SERVICE_NAME = "zc-bind";
    public static final String OTA_SERVICE_NAME = "zc-ota";
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";
    public static final String PM25_SERVICE_NAME = "zc-pm25";
    public static final String FEEDBACK_SERVICE_NAME = "zc-feedback";
    public static final String   ACCOUNT_SERVICE_NAME="zc-account";
    public static final String  BLOBSTORE_SERVICE_NAME="zc-blobstore";
    public static final String  WAREHOUSE_SERVICE_NAME="zc-warehouse";



    //通用服务 版本
    public static final int BIND_SERVICE_VERSION=1;
    public static final int OTA_SERVICE_VERSION =1;
    public static final int TIMER_SERVICE_VERSION=1;
    public static final int PM25_SERVICE_VERSION=1;
    public static final int FEEDBACK_SERVICE_VERSION=1;
    public static final int ACCOUNT_SERVICE_VERSION=1;
    public static final int BLOBSTORE_SERVICE_VERSION=1;
    public static final int WAREHOUSE_SERVICE_VERSION=1;

    //SDK操作模式 MODE取值为0,用于沙箱调试,MODE取值为1,用于生产环境(默认)
    private static int MODE = 1;
    //用来选择内网区域(MODE为1时生效) REGIONAL取值为0，对应国内，REGIONAL取值为1，对应东南亚，REGIONAL取值为2，对应华东，REGIONAL取值为3，对应北美，REGIONAL取值为4，对应中欧
    private static int REGIONAL = 0;
    //认证超时时间
    public static int AUTH_TIMEOUT = 300;
    //连接超时时间
    public static int CONNECT_TIMEOUT = 5;
    //读取超时时间
    public static int READ_TIMEOUT = 5;
    //SDK本地存储的key头
    public static final String KEY_HEAD = "ablecloud_private";
    //SDK本地保存的token的键值
    public static final String KEY_TOKEN = "ablecloud_private_token";
    /**
     * Every storage key begins with the KEY_HEAD value plus an underscore, so all values the SDK
     * stores locally share one prefix.
     */
    public static final String KEY_USERID = "ablecloud_private_userId";
    public static final String KEY_TOKEN_EXPIRE = "ablecloud_private_token_expire";
    public static final String KEY_REFRESH_TOKEN = "ablecloud_private_refresh_token";
    public static final String KEY_REFRESH_TOKEN_EXPIRE = "ablecloud_private_fefresh_token_expire";

    //线上router地址
    private static final String ONLINE_ROUTER_ADDR_CHINA = "router.ablecloud.cn";
    /**
     * Regional router constants are bare host names; getRouterAddr and getHttpsRouterAddr add the
     * scheme and the port.
     */
    private static final String ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE = "eurouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_EAST_CHINA = "ecrouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_NORTH_AMERICA = "usrouter.ablecloud.cn";
    //沙箱router地址
    private static String SANDBOX_ROUTER_ADDR="test.ablecloud.cn";
    //线上应用服务地址
    private static final String ONLINE_APP_GATEWAY_ADDR_CHINA = "http://ws.ablecloud.cn:9001";
    /**
     * Unlike the router hosts, these gateway constants already carry scheme and port and are
     * returned unchanged by getAppGatewayAddr.
     */
    private static final String ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE = "http://euws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "http://eaws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_EAST_CHINA = "http://ecws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA = "http://usws.ablecloud.cn:9001";

    /**
     * 设置服务器模式，0为沙箱，1为正式服务器
     * @param mode
     */
    public static void setMode(int mode) {
        // Stored without a range check; the getters only test for 0, so any other value, such as 2
        // or -1, behaves as production.
        MODE = mode;
        //沙箱模式下开启调试日志
        if (mode == 0) {
            // Debug logging follows the mode: on only for the sandbox value 0.
            LogUtil.setDebug(true);
        } else {
            LogUtil.setDebug(false);
        }
    }

    /**
     * 设置服务器内网标志，正式环境下，分配了不同内网区域(MODE为1时生效)
     * 0默认对应国内服务器，1表示东南亚服务器，2表示华东服务器，3表示北美服务器，4表示中欧服务器
     * @param regional
     */
    public static void setRegional(int regional) {
        // No range check: a value outside 1 to 4 falls through to the region-0 address in every
        // getter.
        REGIONAL = regional;
    }

    public static int getMode() {
        return MODE;
    }

    public static int getRegional() {
        return REGIONAL;
    }

    //设置沙箱router地址
    public static void setRouterAddr(String ROUTER_ADDR) {
        // Only the mode-0 branches read this, and it takes a bare host, because the getters
        // prepend the scheme and append the port.
        SANDBOX_ROUTER_ADDR = ROUTER_ADDR;
    }

    /**
     * Built fresh from MODE and REGIONAL on each call and never cached.
     */
    public static String getRouterAddr() {
        // Mode 0 wins regardless of region; otherwise regions 4, 3, 1 and 2 are tested in turn and
        // anything else gets the region-0 host. Example: MODE 1 and REGIONAL 3 gives the
        // north-america host wrapped as http, host, port 5000.
        return getMode() == 0 ? "http://" + SANDBOX_ROUTER_ADDR + ":5000" : getRegional() == 4 ? "http://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE + ":5000" : getRegional() == 3 ? "http://" + ONLINE_ROUTER_ADDR_NORTH_AMERICA + ":5000" : getRegional() == 1 ? "http://" + ONLINE_ROUTER_ADDR_SOUTHEAST + ":5000" : getRegional() == 2 ? "http://" + ONLINE_ROUTER_ADDR_EAST_CHINA + ":5000" : "http://" + ONLINE_ROUTER_ADDR_CHINA + ":5000";
    }

    //获取https路由接口
    public static String getHttpsRouterAddr() {
        // Same region selection as getRouterAddr, but with https and port 9005.
        return getMode() == 0 ? "https://" + SANDBOX_ROUTER_ADDR + ":9005" : getRegional() == 4 ? "https://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE + ":9005" : getRegional() == 3 ? "https://" + ONLINE_ROUTER_ADDR_NORTH_AMERICA + ":9005" : getRegional() == 1 ? "https://" + ONLINE_ROUTER_ADDR_SOUTHEAST + ":9005" : getRegional() == 2 ? "https://" + ONLINE_ROUTER_ADDR_EAST_CHINA + ":9005" : "https://" + ONLINE_ROUTER_ADDR_CHINA + ":9005";
    }

    //获取应用服务器地址
    public static String getAppGatewayAddr() {
        // The sandbox branch reuses the router host on port 9001. The production checks run in a
        // different order from the router getters, but they give the same region-to-host mapping,
        // again with region 0 as the fallback.
        return getMode() == 0 ? "http://" + SANDBOX_ROUTER_ADDR + ":9001" : getRegional() == 1 ? ONLINE_APP_GATEWAY_ADDR_SOUTHEAST : getRegional() == 2 ? ONLINE_APP_GATEWAY_ADDR_EAST_CHINA : getRegional() == 3 ? ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA : getRegional() == 4 ? ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE : ONLINE_APP_GATEWAY_ADDR_CHINA;
    }
}
