package com.baidu.duersdk.login;

import com.baidu.duersdk.CommonInterface;

public interface LoginInterface extends CommonInterface {
    /**
     * Both must match fully qualified class names; a rename does not update them.
     */
    static String CLASSIMPLNAME = "com.baidu.duersdk.login.LoginImpl";//实现名字
    static String CLASSDEFAULTNAME = "com.baidu.duersdk.login.NullLoginImpl";//默认实现

    /**
     * 登录结果
     */
    enum LoginStatus {
        LOGIN_SUCESS,
        LOGIN_FAILURE
    }

    /**
     * 登陆相关事件监听
     */
    public interface LoginLisenter {
        /**
         * Reports the outcome of login(); NullLoginImpl never calls it.
         */
        public void loginResult(LoginStatus status);
    }

    /**
     * 开启相应的登录页面
     */
    void login(LoginLisenter loginLisenter);

    /**
     * @breif 判断是否已登陆
     * @return true  已登录  false 未登录
     */
    boolean isLogin();

    /**
     * @breif 退出登录
     */
    void logout();

    /**
     * 获取登陆用户bduss
     */
    String getBduss();

    /**
     * 获取登陆用户 uid
     */
    String getBaiduUid();

    /**
     * 获取账户显示的名字
     */
    String getDisPlayName();
}
