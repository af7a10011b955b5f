package com.quaratra.hbdigital.net

import android.os.Environment
import com.quaratra.hbdigital.utils.SpUtil

/**
 * Server addresses. Every URL is built from the "host" setting (written by startActivity from the
 * config reply) each time it is read, so a changed host takes effect on the next request. An unset
 * or empty host falls back to DEFAULT_HOST.
 */
object NetConst {
    private const val DEFAULT_HOST = "http://localhost:8080"

    // No trailing slash: paths below start with one.
    private val host: String
        get() {
            val h: String? = SpUtil.get("host", DEFAULT_HOST)
            return if (h.isNullOrEmpty()) DEFAULT_HOST else h.trimEnd('/')
        }

    //发送验证码
    val GETCODE get() = "$host/api/sendcode"
    //验证码登录
    val LOGON get() = "$host/api/login"
    //一键登录
    val GETPHONE get() = "$host/api/phonelogin"
    //微信登录
    val GETWXLOGON get() = "$host/api/wxlogin"
    //用户信息，调用处拼接 ?token=
    val GETUSERINFO get() = "$host/api/userinfo"
    //首次启动上报设备
    val ONEADDDATE get() = "$host/api/device"
    //首页分类
    val GETHOMETYPE get() = "$host/api/hometype"
    //首页列表
    val GETHOMELIST get() = "$host/api/homelist"
    //特效列表
    val GETEFFECTSLIST get() = "$host/api/effects"
    //作品库
    val GETZPKLIST get() = "$host/api/works"
    //AI绘画任务
    val POSTAITASK get() = "$host/api/aitask"
    //AI视频任务
    val POSTVIDEO get() = "$host/api/video"
    //特效任务
    val POSTTX get() = "$host/api/effecttask"
    //积分明细
    val GETPOINTSLIST get() = "$host/api/points"
    //会员套餐，调用处拼接 ?test=1
    val GETWAINFO get() = "$host/api/plans"
    //支付参数
    val GETPAYCS get() = "$host/api/pay"
    //版本信息
    val GETVERSION get() = "$host/api/version"
    //注销账号
    val ZHUXIAO get() = "$host/api/deregister"
    //举报建议
    val POSTJUBAO get() = "$host/api/report"
    //用户协议
    val YHXY get() = "$host/page/user"
    //隐私协议
    val YSXY get() = "$host/page/privacy"
    //会员协议
    val HYXY get() = "$host/page/member"

    const val WXAPPID = "wxhbdigital0000"

    //安装包下载目录
    val baseFileName: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/hbdigital/"
}
