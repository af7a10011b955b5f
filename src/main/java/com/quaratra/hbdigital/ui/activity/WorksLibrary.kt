/*
 * Shows a library of works in five tabs, with one WorkslFragment per title, paged by a ViewPager
 * that the TabLayout is bound to. initView builds the title list and the fragment list in the same
 * order, so tab position i matches titlelist[i] and fragments[i]. Selecting a tab bolds its label,
 * un-bolds the previous one, and posts an EventBusOrder carrying that tab's title on the default
 * EventBus. The tab indicator is wrapped so that it is drawn at a fixed width, centred under the
 * tab, and the back image finishes the activity.
 */
package com.quaratra.hbdigital.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.DrawableWrapper
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.TabFragmentShouYeAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.EventBusOrder
import com.quaratra.hbdigital.ui.fragment.WorkslFragment
import de.greenrobot.event.EventBus

/**
 * Every lateinit field is assigned in initView, so none of them may be read before onCreate has
 * run it.
 */
class WorksLibrary : FragmentActivity(), View.OnClickListener {
 private lateinit var  tablayout:TabLayout
 private lateinit var  viewpager:ViewPager
    private lateinit var text_title:TextView
    private lateinit var imag_ss:ImageView
    private lateinit var imag_fh:ImageView
    private lateinit  var  fragments : MutableList<Fragment>
    private lateinit var adapter:TabFragmentShouYeAdapter
    private lateinit var titlelist:List<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // These flags let the layout extend under the status bar, and the fully transparent colour
        // set next lets the page background show through it.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.setStatusBarColor(Color.parseColor("#00000000"))
        // 设置页面显示内容
        setContentView(R.layout.workslibrary)

        // This must follow setContentView, because initView looks up views in that layout.
        initView()

    }
    // 初始化视图方法
    fun initView() {
        MyApplication.canString()

        imag_fh = findViewById(R.id.imag_fh)
        text_title =  findViewById(R.id.text_title)
        text_title.text  = "作品库"
        imag_ss = findViewById(R.id.imag_ss)
        imag_ss.visibility = (View.GONE)
        // The adapter relies on position i in fragments and in titlelist referring to the same
        // page.
        fragments = ArrayList()
        tablayout = findViewById(R.id.tablayout)
        viewpager = findViewById(R.id.viewpager)
        titlelist = listOf("全部","文生图","图生图","文生视频","图生视频")
        // 循环创建碎片
        for (i in 0 until titlelist.size) {
            val titlename  = titlelist[i]
            // Each fragment receives its own title at construction.
            val fragment = WorkslFragment(titlename)
            fragments.add(fragment)
        }

        // 实例化适配器
        adapter = TabFragmentShouYeAdapter(fragments,titlelist,this.supportFragmentManager,this)
        // 设置页面获取适配器
        viewpager.setAdapter(adapter)
        // 标签绑定分页
        tablayout.setupWithViewPager(viewpager)
        // The 60f is applied in setBounds as the indicator width in pixels.
        tablayout.setSelectedTabIndicatorFixWidth(60f)
        // 设置固定宽
        tablayout.setSelectedTabIndicatorFixWidth(60f)
        // Adding the listener does not fire it for the tab that is already selected, so tab 0 gets
        // no event and no bold label until the selection changes.
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                handlerTabLayoutBold(tab, true)
                // The position maps straight into titlelist, so position 2 posts the third title
                // to subscribers.
                val panliname = titlelist[tab!!.position]
                val encentban = EventBusOrder(panliname)
                EventBus.getDefault().post(encentban)

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                handlerTabLayoutBold(tab, false)

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // 禁用标签长按及提示
        for (i in 0 until tablayout.tabCount) {

            //根据下标获取tab标签item
            val tabAt: TabLayout.Tab? = tablayout.getTabAt(i)
            tabAt?.let {

                //禁用当前tab标签item的长按
                it.view.isLongClickable = false
                // tooltipText exists only from API 26, which is why the version is checked;
                // clearing it keeps the title from showing as a tooltip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //执行设置tooltip方法
                    it.view.tooltipText = null
                }
            }
        }
        imag_fh.setOnClickListener(this)
        imag_ss.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch.
        when(v?.id){
            R.id.imag_fh ->{
                this.finish()
            }
            R.id.imag_ss ->{



            }
        }
    }

    /**
     * 设置 TabLayout 指示器宽度
     */
    fun TabLayout.setSelectedTabIndicatorFixWidth(width: Float) {
        // Only the bounds are altered; drawing is delegated to the wrapped indicator drawable.
        setSelectedTabIndicator(object : DrawableWrapper(tabSelectedIndicator) {
            override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
                val fixedWidth = width

                // 宽度与固定宽不同时，以中心点重新计算左右边界
                if ((right - left).toFloat() != fixedWidth) {
                    val exactlyCentreX = left + (right - left) / 2f
                    val newLeft = (exactlyCentreX - (fixedWidth / 2)).toInt()
                    val newRight = (exactlyCentreX + (fixedWidth / 2)).toInt()
                    super.setBounds(newLeft, top, newRight, bottom)
                } else {
                    super.setBounds(left, top, right, bottom)
                }
            }
        })
    }


    /**
     * 设置 TabLayout 标签加粗
     * @param tab             所在的 Tab
     * @param isBold          是否加粗
     */
    fun handlerTabLayoutBold(tab: TabLayout.Tab?, isBold: Boolean) {
        val tabLayoutChild: View? = tab?.view
        // A null tab, or a tab view that is not a ViewGroup, is ignored, and only direct TextView
        // children change typeface.
        if (tabLayoutChild != null && tabLayoutChild is ViewGroup) {
            for (i in 0 until tabLayoutChild.childCount) {
                val child: View = tabLayoutChild.getChildAt(i)
                if (child is TextView) {
                    if (isBold) {
                        child.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        child.typeface = Typeface.DEFAULT
                    }
                }
            }
        }
    }

}
