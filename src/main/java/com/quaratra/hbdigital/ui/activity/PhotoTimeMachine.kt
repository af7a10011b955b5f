/*
 * Screen that looks up its header and option views in initView and sends every tap to the single
 * onClick. There, the back icon closes the activity, and text_blq and text_bl work as a pair.
 * Tapping one gives it the ico_blxz background and resets the other to huise10.
 */
package com.quaratra.hbdigital.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.ui.activity.base.BaseActivity

/****
 * 照片时光机
 */

class PhotoTimeMachine : BaseActivity() , View.OnClickListener{

    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var linear_add: LinearLayout
    private lateinit var text_blq: TextView
    private lateinit var text_bl: TextView
    private lateinit var  text_sczp: TextView
    private lateinit var text_xhjf: TextView
    private lateinit var   text_syjf: TextView
    override fun getContentViewId(): Int {return R.layout.phototimemachine}

    /**
     * findViewById only finds these ids once phototimemachine is the content view. Listeners are
     * attached after every lookup because onClick reads the lateinit fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        imag_fh = findViewById<ImageView>(R.id.imag_fh)
        text_title = findViewById<TextView>(R.id.text_title)
         text_title .setText("照片时光机")
        linear_add = findViewById<LinearLayout>(R.id.linear_add)
        text_blq = findViewById<TextView>(R.id.text_blq)
        text_bl= findViewById<TextView>(R.id.text_bl)
        text_sczp = findViewById<TextView>(R.id.text_sczp)
        text_xhjf = findViewById<TextView>(R.id.text_xhjf)
        text_syjf = findViewById<TextView>(R.id.text_syjf)

        imag_fh.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        text_bl.setOnClickListener(this)
        text_blq.setOnClickListener(this)
        linear_add.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.imag_fh -> {finish()}
            // Each branch sets both backgrounds, so only the tapped option of the pair shows as
            // selected.
            R.id.text_blq -> {
                text_blq.setBackgroundResource(R.mipmap.ico_blxz)
                text_bl.setBackgroundResource(R.drawable.huise10)
            }
            R.id.text_bl -> {
                text_blq.setBackgroundResource(R.drawable.huise10)
                text_bl.setBackgroundResource(R.mipmap.ico_blxz)
            }
            R.id.text_sczp -> {}
            R.id.linear_add ->{}


        }
    }





}
