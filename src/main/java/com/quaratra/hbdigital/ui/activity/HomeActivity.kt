/*
 * Hosts a bottom bar of four tabs that swap fragments inside one frame, plus an icon that opens
 * the works library or the login screen. onCreate takes back any fragments the manager restored,
 * then instantiation binds the views, registers with EventBus and simulates a tap on the home tab.
 * Each tab tap goes through onClick, which greys every tab with restartBotton, highlights the
 * tapped one and calls initFragment. initFragment hides every existing fragment and adds or shows
 * the chosen one in a single transaction, and a TiaozhuanEventBus event drives the same path to
 * the member tab.
 */
package com.quaratra.hbdigital.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.eventbus.TiaozhuanEventBus
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.ui.fragment.EffectsFragment
import com.quaratra.hbdigital.ui.fragment.HomeFragment
import com.quaratra.hbdigital.ui.fragment.MemberFragment
import com.quaratra.hbdigital.ui.fragment.MyFragment
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.quaratra.hbdigital.utils.WeChatPayInstance

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

/**
 * 主界面
 */
class HomeActivity : FragmentActivity(), View.OnClickListener {

    /**
     * Container the tab fragments are added into; its background is set again on every tab switch.
     */
    private lateinit var fl_content: FrameLayout
    private lateinit var linear_home: LinearLayout //主页布局
    private lateinit var linear_effects: LinearLayout//制作布局
    private lateinit var linear_my: LinearLayout //我的布局
    /**
     * The four icons and four labels below are all greyed by restartBotton before onClick
     * highlights one icon and label pair.
     */
    private lateinit var imag_home: ImageView  //主页图标
    private lateinit var imag_effects: ImageView  //制作图标
    private lateinit var imag_member: ImageView  //会员图标
    private lateinit var imag_my: ImageView  //我的图标
    private lateinit var text_home: TextView  //主页文字
    private lateinit var text_effects: TextView  //制作文字
    /**
     * Not a tab: clicking it opens another activity without touching the bottom bar or the
     * fragments.
     */
    private lateinit var imag_zpk: ImageView  //作品库标志
    private lateinit var text_member: TextView  //会员文字
    private lateinit var text_my: TextView     //我的文字
    /**
     * Clicks here, or a TiaozhuanEventBus event, open tab index 2.
     */
    private lateinit var linear_member: LinearLayout  //会员布局

    /**
     * These stay null until their tab is first opened (or its fragment is restored on recreation),
     * and the null check is what decides between add and show.
     */
    private var homeFragment: HomeFragment? = null//主页
    private var effectsFragment: EffectsFragment? = null //效果
    private var memberFragment: MemberFragment? = null //会员
    private var myFragment: MyFragment? = null //我的


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout-fullscreen and layout-stable flags let the content draw behind the status
        // bar, whose color is then set on the next lines.
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.statusBarColor = Color.parseColor("#00000000");
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager has already restored the tabs' fragments; they are
        // taken back into the fields so they are hidden and shown rather than added again.
        for (f in supportFragmentManager.fragments) when (f) {
            is HomeFragment -> homeFragment = f
            is EffectsFragment -> effectsFragment = f
            is MemberFragment -> memberFragment = f
            is MyFragment -> myFragment = f
        }
        // Must run after the loop above: its simulated home tap calls initFragment, which would
        // add a second HomeFragment if the restored one were not already stored in homeFragment.
        instantiation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in instantiation; without it EventBus would keep a
        // reference to this destroyed activity and go on delivering events to it.
        EventBus.getDefault().unregister(this)
    }


    /**
     * 初始化
     */
    fun instantiation() {

        //注册eventbus
        EventBus.getDefault().register(this)

        //微信
        WeChatPayInstance.getInstance().init(this, NetConst.WXAPPID)

        // findViewById needs the layout from setContentView, which onCreate sets before calling
        // this method.
        fl_content = findViewById(R.id.fl_content)

        linear_home = findViewById(R.id.linear_home)
        linear_effects = findViewById(R.id.linear_effects)
        linear_my = findViewById(R.id.linear_my)

        imag_home = findViewById(R.id.imag_home)
        imag_effects = findViewById(R.id.imag_effects)
        imag_member = findViewById(R.id.imag_member)
        imag_my = findViewById(R.id.imag_my)
        text_home = findViewById(R.id.text_home)
        text_effects = findViewById(R.id.text_effects)
        imag_zpk = findViewById(R.id.imag_zpk)
        text_member = findViewById(R.id.text_member)
        text_my = findViewById(R.id.text_my)

        linear_member = findViewById(R.id.linear_member)
        // One listener, this activity, serves all five clickable views, and onClick tells them
        // apart by id.
        linear_home.setOnClickListener(this)
        linear_my.setOnClickListener(this)
        linear_member.setOnClickListener(this)
        linear_effects.setOnClickListener(this)
        imag_zpk.setOnClickListener(this)

        //模拟点击主页
        linear_home.performClick()
    }

    /**
     * 跳转到会员页
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: TiaozhuanEventBus) {
        // PostThread delivers on the thread that posted the event, so this click and the view and
        // fragment changes it causes run on that thread.
        linear_member.performClick()
    }

    /**
     * Back is consumed here: instead of finishing, the activity starts the home screen, so it
     * stays alive with its current tab. Every other key falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * When v is null, v?.id is null and no branch runs; an id that matches none of the branches is
     * ignored as well.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //主页布局
            R.id.linear_home -> {
                //重置底部
                restartBotton()
                //重置点击的布局
                imag_home.setImageResource(R.mipmap.ico_home)
                // The tapped tab's icon and label are set after restartBotton so they override the
                // grey defaults it just applied.
                fl_content.setBackgroundColor(Color.parseColor("#ffffff"))
                text_home.setTextColor(Color.parseColor("#ffffff"))
                //切换内容
                initFragment(0)
            }
            // Same steps as the home tab, passing index 1 to initFragment.
            R.id.linear_effects -> {
                //重置底部
                restartBotton()
                //重置点击的布局
                imag_effects.setImageResource(R.mipmap.ico_tx)
                fl_content.setBackgroundColor(Color.parseColor("#ffffff"))
                text_effects.setTextColor(Color.parseColor("#ffffff"))
                //切换内容
                initFragment(1)
            }
            //作品库
            R.id.imag_zpk -> {

                // If the stored token equals the default passed to SpUtil.get, a toast asks the
                // user to log in and PhoneLogon opens; any other value opens WorksLibrary.
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    startActivity(Intent(this, PhoneLogon::class.java))
                } else {
                    startActivity(Intent(this, WorksLibrary::class.java))
                }
            }
            //会员
            R.id.linear_member -> {
                //重置底部
                restartBotton()
                //重置点击的布局
                imag_member.setImageResource(R.mipmap.ico_hy)
                // Same steps as the other tabs, passing index 2 to initFragment.
                fl_content.setBackgroundColor(Color.parseColor("#ffffff"))
                text_member.setTextColor(Color.parseColor("#ffffff"))
                //切换内容
                initFragment(2)
            }
            //我的
            R.id.linear_my -> {
                //重置底部
                restartBotton()
                //重置点击的布局
                imag_my.setImageResource(R.mipmap.ico_my)
                // Same steps as the other tabs, passing index 3 to initFragment.
                fl_content.setBackgroundColor(Color.parseColor("#ffffff"))
                text_my.setTextColor(Color.parseColor("#ffffff"))
                //切换内容
                initFragment(3)
            }
        }
    }


    /**
     * 切换界面
     */
    private fun initFragment(i: Int) {
        //获取Fragment的管理者
        val fragmentManager = supportFragmentManager
        //开启一个事务
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        //先隐藏所有的碎片
        hideFragment(transaction)
        // Example: at start, index 0 adds HomeFragment. Tapping index 2 hides home, and because
        // memberFragment is null it is added. Tapping 0 again hides home and member, then shows
        // home, all in one commit. An index outside 0 to 3 leaves every fragment hidden.
        when (i) {
            // The field is set before add, so later calls to hideFragment and to this method find
            // the fragment and show it rather than adding a duplicate.
            0 -> if (homeFragment == null) {
                //如果Fragment为空，就重新new一个新的Fragment
                homeFragment = HomeFragment().newInstance(null)
                //添加这个事务
                transaction.add(R.id.fl_content, homeFragment as HomeFragment)
            } else {
                //否则，显示这个Fragment
                transaction.show(homeFragment as HomeFragment)
            }
            1 -> if (effectsFragment == null) {
                //如果Fragment为空，就重新new一个新的Fragment
                effectsFragment = EffectsFragment().newInstance(null)
                //添加这个事务
                transaction.add(R.id.fl_content, effectsFragment as EffectsFragment)
            } else {
                //否则，显示这个Fragment
                transaction.show(effectsFragment as EffectsFragment)
            }
            2 -> if (memberFragment == null) {
                //如果Fragment为空，就重新new一个新的Fragment
                memberFragment = MemberFragment().newInstance(null);
                //添加这个事务
                transaction.add(R.id.fl_content, memberFragment as MemberFragment)
            } else {
                //否则，显示这个Fragment
                transaction.show(memberFragment as MemberFragment)
            }
            3 -> if (myFragment == null) {
                //如果Fragment为空，就重新new一个新的Fragment
                myFragment = MyFragment().newInstance(null)
                //添加这个事务
                transaction.add(R.id.fl_content, myFragment as MyFragment)
            } else {
                //否则，显示这个Fragment
                transaction.show(myFragment as MyFragment)
            }
        }
        //最后将这个事务提交
        transaction.commit()
    }

    /**
     * 隐藏所有碎片
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        // The null checks skip tabs that were never opened. Hiding the fragment about to be shown
        // does no harm, because its show is queued after the hide in the same transaction.
        if (homeFragment != null) {
            transaction.hide(homeFragment as HomeFragment)
        }
        if (effectsFragment != null) {
            transaction.hide(effectsFragment as EffectsFragment)
        }
        if (memberFragment != null) {
            transaction.hide(memberFragment as MemberFragment)
        }
        if (myFragment != null) {
            transaction.hide(myFragment as MyFragment)
        }

    }

    /**
     * 重置底部布局
     */
    private fun restartBotton() {
        //图片都替换成浅色的
        //文字都替换成灰色
        imag_home.setImageResource(R.mipmap.ico_homeh)
        // Resets all four tabs so that only the one onClick highlights next looks selected; the
        // grey label color set below marks the unselected state.
        imag_effects.setImageResource(R.mipmap.ico_txh)
        imag_member.setImageResource(R.mipmap.ico_hyh)
        imag_my.setImageResource(R.mipmap.ico_myh)
        text_home.setTextColor(Color.parseColor("#BEBEBE"))
        text_effects.setTextColor(Color.parseColor("#BEBEBE"))
        text_member.setTextColor(Color.parseColor("#BEBEBE"))
        text_my.setTextColor(Color.parseColor("#BEBEBE"))
    }


}
