/*
 * Builds absolute request URLs for the API server and the image host from public static host, port
 * and scheme fields. A static initializer runs once, when the class is first loaded. If MODEL is
 * "DEV" at that moment, it copies the test hosts and ports over the production ones. BaseHttpUrl
 * joins the scheme, the host, an optional port and the fixed "v1" segment. Each endpoint getter
 * appends its own path to that result, so every URL reflects the field values at the moment of the
 * call.
 */
package com.welnonor.basehttp;

public class HttpUrl {

    private static final String SERVER_NAME = "v1";
    // 测试环境
    public static String LOCALSERVER_IP = "api.test.mall.example";
    public static String LOCALSERVER_PORT = "";
    // 正式环境
    public static String SERVER_IP = "api.mall.example";
    public static String SERVER_PORT = "";

    public static String IMG_LOCALSERVER_IP = "s0.test.mall.example/upload";
    public static String IMG_LOCALSERVER_PORT = "";
    // 正式环境
    public static String IMG_SERVER_IP = "s0.mall.example/upload";
    public static String IMG_SERVER_PORT = "";

    /**
     * Read only by the static initializer, so it must hold "DEV" before the class loads; assigning
     * it later at runtime does not switch the hosts.
     */
    public static String MODEL = "PRD";
    // 账号、验证码和订单只走 HTTPS；本机的测试服务器可设为 "http"
    public static String SCHEME = "https";

    // DEV 模式下切换到测试环境
    static {
        if (MODEL.equals("DEV")) {
            // Only hosts and ports are swapped here; SCHEME keeps its own value, so a test server
            // that speaks plain HTTP also needs SCHEME changed.
            SERVER_IP = LOCALSERVER_IP;
            SERVER_PORT = LOCALSERVER_PORT;
            IMG_SERVER_IP = IMG_LOCALSERVER_IP;
            IMG_SERVER_PORT = IMG_LOCALSERVER_PORT;
        }
    }

    public static String BaseHttpUrl() {
        return (SERVER_PORT != null && !"".equals(SERVER_PORT)) ? SCHEME + "://" + HttpUrl.SERVER_IP + ":" + SERVER_PORT + "/" + SERVER_NAME : SCHEME + "://" + HttpUrl.SERVER_IP + "/" + SERVER_NAME;
    }

    public static String BaseHttpImageUrl() {
        return (IMG_SERVER_PORT != null && !"".equals(IMG_SERVER_PORT)) ? SCHEME + "://" + HttpUrl.IMG_SERVER_IP + ":" + IMG_SERVER_PORT + "/" : SCHEME + "://" + HttpUrl.IMG_SERVER_IP + "/";
    }


    /**
     * 首页图片URL
     */
    public static String bannerImgUrl() {

        return BaseHttpUrl() + "/show/list";
    }

    /**
     * 首页产品
     */
    public static String getShouYeProductListUrl() {

        return BaseHttpUrl() + "/product/list";
    }

    /**
     * 首页产品分类
     */
    public static String getCategoryListUrl() {

        return BaseHttpUrl() + "/product/category/list";
    }

    /**
     * 验证码
     */
    public static String getCaptchaUrl() {

        return BaseHttpUrl() + "/captcha/get";
    }

    /**
     * 登录
     */
    public static String getLoginUrl() {

        return BaseHttpUrl() + "/member/login";
    }

    /**
     * 发送验证码
     */
    public static String getSendsmsUrl() {

        return BaseHttpUrl() + "/sms/send";
    }

    /**
     * 注册
     */
    public static String getRegistUrl() {

        return BaseHttpUrl() + "/member/register";
    }

    /**
     * 社区
     */
    public static String getCommunityUrl() {

        return BaseHttpUrl() + "/community/list";
    }

    /**
     * 商店信息
     */
    public static String getShopInfoUrl() {

        return BaseHttpUrl() + "/shop/get";
    }

    /**
     * 版本更新
     */
    public static String getVersionUrl() {

        return BaseHttpUrl() + "/version/latest";
    }

    /**
     * 用户收货地址
     */
    public static String getReceptAddressUrl() {

        return BaseHttpUrl() + "/member/address/get";
    }

    /**
     * 用户收货地址更新
     */
    public static String getUpdateReceptAddressUrl() {

        return BaseHttpUrl() + "/member/address/modify";
    }

    /**
     * 用户优惠券
     */
    public static String getCouponListUrl() {

        return BaseHttpUrl() + "/coupon/list";
    }

    /**
     * 用户信息
     */
    public static String getUserInfoUrl() {

        return BaseHttpUrl() + "/member/get";
    }

    /**
     * 用户信息更新
     */
    public static String getUpdateUserInfoUrl() {

        return BaseHttpUrl() + "/member/modify";
    }

    /**
     * 忘记密码重置
     */
    public static String getFindpwdUrl() {

        return BaseHttpUrl() + "/member/findpwd";
    }


    /**
     * 首页产品
     */
    public static String getHomeProductUrl() {

        // Shares its doc label with getShouYeProductListUrl but targets a different path under
        // "/juhe".
        return BaseHttpUrl() + "/juhe/home-product-list";
    }

    /**
     * 添加订单
     */
    public static String getAddOrderUrl(){

        return BaseHttpUrl()+"/order/add";
    }

    /**
     * 订单列表
     */
    public static String getOrderListUrl(){

        return BaseHttpUrl() + "/order/list";
    }

    /**
     * 订单详情
     */
    public static String getOrderDetailUrl(){
        return BaseHttpUrl()+"/order/get";

    }

    /**
     * 用户取消订单
     */
    public static String getUserCancelOrderUrl(){
        return BaseHttpUrl()+"/order/usercancel";
    }

    /**
     * 用户完成订单
     */
    public static String getUserFinishOrderUrl(){
        return BaseHttpUrl()+"/order/userfinish";
    }


    /**
     * 预支付
     */
    public static String getPrepayUrl(){
        return BaseHttpUrl()+"/order/prepay";
    }


    /**
     * 登出
     */
    public static String getLogoutUrl(){
        return BaseHttpUrl()+"/member/logout";
    }
}
