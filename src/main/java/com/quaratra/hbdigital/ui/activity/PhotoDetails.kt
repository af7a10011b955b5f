/*
 * Shows the details of one generated item, using only the extras of the launching Intent: image
 * types show a picture, and types "3" and "4" play the video at "source_url" with "imag" as its
 * poster. initView binds the views, chooses the image or video layout from "type" and registers
 * the activity as click listener, so every tap goes to onClick. There, the share button renders
 * relative_back to a bitmap with getViewBitmap and passes it to startSaveBitmap. The remake button
 * forwards the same extras to Painting or AiVideo and closes this screen, and the info button
 * opens ISWalletTC's dialog built from those extras.
 */
package com.quaratra.hbdigital.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PhotoDetails
    : BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var imag_back: ImageView
    private lateinit var text_sczp: TextView
    private lateinit var imag_fx: ImageView
    private lateinit var text_xhjf: TextView
    private lateinit var text_syjf: TextView
    private lateinit var imag_info: ImageView
    // Container that the share button captures, so whatever is drawn inside it at tap time ends up
    // in the shared JPEG.
    private lateinit var relative_back: RelativeLayout
    // Video player, only visible for types "3" and "4"; otherwise it stays GONE and is never set
    // up.
    private lateinit var jzvd: JzvdStd

    override fun getContentViewId(): Int {
        return R.layout.photodetails
    }

    override fun initView(savedInstanceState: Bundle?) {
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = "详情"
        imag_back = findViewById(R.id.imag_back)
        imag_info = findViewById(R.id.imag_info)
        imag_fx = findViewById(R.id.imag_fx)
        text_sczp = findViewById(R.id.text_sczp)
        text_xhjf = findViewById(R.id.text_xhjf)
        text_syjf = findViewById(R.id.text_syjf)
        // Fills the balance label from the stored "tokens" preference, with an empty string as the
        // fallback.
        text_syjf.text = SpUtil.get("tokens", "")
        jzvd = findViewById(R.id.jzvd)
        relative_back = findViewById(R.id.relative_back)
        // getStringExtra returns null for a missing extra, and Kotlin's toString on null gives
        // "null", so an absent "type" never matches and falls to the image branch.
        if (this.intent.getStringExtra("type").toString() == "3" || this.intent.getStringExtra("type").toString() == "4") {
            // The cost label is a fixed literal per branch: "10" for the video types here, "8" for
            // the image branch below.
            text_xhjf.text = "10"
            // Hiding imag_fx means the share path, and so getViewBitmap, is only reachable for the
            // image types.
            imag_fx.visibility = View.GONE
            imag_back.visibility = View.GONE
            jzvd.visibility = View.VISIBLE
            // The empty string is the player's title, and SCREEN_NORMAL starts it embedded rather
            // than fullscreen.
            jzvd.setUp(this.intent.getStringExtra("source_url").toString(), "", Jzvd.SCREEN_NORMAL)
            jzvd.fullscreenButton.visibility = View.GONE
            jzvd.posterImageView.scaleType= ImageView.ScaleType.FIT_XY
            // Glide's Activity overload ties the load to this activity's lifecycle. RoundedCorners
            // takes pixels.
            Glide.with(this@PhotoDetails)
                .load(this.intent.getStringExtra("imag").toString())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(jzvd.posterImageView)
        } else {
            // Image branch: the picture goes into imag_back, and the player stays GONE so it never
            // loads a source.
            text_xhjf.text = "8"
            imag_fx.visibility = View.VISIBLE
            imag_back.visibility = View.VISIBLE
            jzvd.visibility = View.GONE
            // If the "imag" URL fails to load (including the literal "null" from a missing extra),
            // Glide shows the ico_backzpt mipmap instead.
            Glide.with(this@PhotoDetails)
                .load(this.intent.getStringExtra("imag").toString())
                .error(R.mipmap.ico_backzpt)
                .into(imag_back)
        }
        // The same listener serves all four views; onClick tells them apart by view id, and ids
        // not matched there are ignored.
        imag_fh.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        imag_fx.setOnClickListener(this)
        imag_info.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> finish()
            R.id.imag_info -> ISWalletTC()
            // The bitmap is built synchronously on the UI thread from the current contents of
            // relative_back; a null result makes startSaveBitmap return without doing anything.
            R.id.imag_fx -> startSaveBitmap(getViewBitmap(relative_back),"1")
            R.id.text_sczp -> {
                // Types "1" and "2" open Painting and types "3" and "4" open AiVideo; each passes
                // on type, imag, prompt, style and image_ratio unchanged, and any extra that was
                // absent arrives there as the string "null".
                if (this.intent.getStringExtra("type").toString() == "1") {
                    startActivity(
                            Intent(this@PhotoDetails, Painting::class.java).putExtra(
                                "type",
                                this@PhotoDetails.intent.getStringExtra("type").toString()
                            )
                                .putExtra("imag", this@PhotoDetails.intent.getStringExtra("imag").toString())
                                .putExtra(
                                    "prompt",
                                    this@PhotoDetails.intent.getStringExtra("prompt").toString()
                                )
                                .putExtra(
                                    "style",
                                    this@PhotoDetails.intent.getStringExtra("style").toString()
                                ).putExtra("image_ratio", this@PhotoDetails.intent.getStringExtra("image_ratio").toString())
                        )
                    // Finishing after startActivity removes this details screen, so going back
                    // from the editor skips it.
                    finish()
                } else if (this.intent.getStringExtra("type").toString() == "2") {
                    startActivity(
                        Intent(this@PhotoDetails, Painting::class.java).putExtra(
                            "type",
                            this@PhotoDetails.intent.getStringExtra("type").toString()
                        )
                            .putExtra("imag", this@PhotoDetails.intent.getStringExtra("imag").toString())
                            .putExtra(
                                "prompt",
                                this@PhotoDetails.intent.getStringExtra("prompt").toString()
                            )
                            .putExtra(
                                "style",
                                this@PhotoDetails.intent.getStringExtra("style").toString()
                            ).putExtra("image_ratio", this@PhotoDetails.intent.getStringExtra("image_ratio").toString())
                    )
                    finish()
                }else if (this.intent.getStringExtra("type").toString() == "3") {
                    startActivity(
                        Intent(this@PhotoDetails, AiVideo::class.java).putExtra(
                            "type",
                            this@PhotoDetails.intent.getStringExtra("type").toString()
                        )
                            .putExtra("imag", this@PhotoDetails.intent.getStringExtra("imag").toString())
                            .putExtra(
                                "prompt",
                                this@PhotoDetails.intent.getStringExtra("prompt").toString()
                            )
                            .putExtra(
                                "style",
                                this@PhotoDetails.intent.getStringExtra("style").toString()
                            ).putExtra("image_ratio", this@PhotoDetails.intent.getStringExtra("image_ratio").toString())
                    )
                    finish()
                }else if (this.intent.getStringExtra("type").toString() == "4") {
                    startActivity(
                        Intent(this@PhotoDetails, AiVideo::class.java).putExtra(
                            "type",
                            this@PhotoDetails.intent.getStringExtra("type").toString()
                        )
                            .putExtra("imag", this@PhotoDetails.intent.getStringExtra("imag").toString())
                            .putExtra(
                                "prompt",
                                this@PhotoDetails.intent.getStringExtra("prompt").toString()
                            )
                            .putExtra(
                                "style",
                                this@PhotoDetails.intent.getStringExtra("style").toString()
                            ).putExtra("image_ratio", this@PhotoDetails.intent.getStringExtra("image_ratio").toString())
                    )
                    finish()
                }else{
                    // Any other type, including a missing one, only shows a toast and stays on
                    // this screen.
                    ToastUtils.showToast("特效相关不支持生成同款")
                }
            }
        }
    }
    /**
     * View转换成bitmap
     * @param view ：传入view参数
     */
    private fun getViewBitmap(view: View): Bitmap? {
        // Clearing focus and the pressed state keeps focus or press highlights out of the captured
        // image.
        view.clearFocus()
        view.isPressed = false
        // The view's caching flag and background colour are saved here and restored at the end, so
        // the view's own settings are unchanged after the capture.
        val willNotCache = view.willNotCacheDrawing()
        view.setWillNotCacheDrawing(false)
        val color = view.drawingCacheBackgroundColor
        // A zero colour keeps the cache transparent instead of filling it with a solid background.
        view.drawingCacheBackgroundColor = 0
        // A cache built earlier with a non-zero background colour would be reused by
        // buildDrawingCache, so it is destroyed first to force a rebuild with the transparent
        // background.
        if (color != 0) {
            view.destroyDrawingCache()
        }
        view.buildDrawingCache()
        // drawingCache is null when the cache could not be built, for example when the view has no
        // size yet; the method then returns null before restoring the saved flag and colour.
        val cacheBitmap = view.drawingCache ?: return null
        // The result is taken before destroyDrawingCache runs on the next line, which releases the
        // cache bitmap.
        val bitmap = Bitmap.createBitmap(cacheBitmap)
        view.destroyDrawingCache()
        view.setWillNotCacheDrawing(willNotCache)
        view.drawingCacheBackgroundColor = color
        return bitmap
    }

    /**
     * 保存bitmap为jpg；type为"1"时分享，否则写入相册
     * @param bitmap bitmap
     */
    private fun startSaveBitmap(bitmap: Bitmap?, type: String) {
        if (bitmap == null) {
            return
        }
        // Each call makes a new timestamped folder under the app's external files directory; the
        // !! throws if that directory is unavailable.
        val path: String = this.getExternalFilesDir(null)!!.path + "/" + System.currentTimeMillis() + "BarcodeBitmap"
        val path1 = File(path)
        if (!path1.exists()) {
            // mkdir creates only the last folder, which is enough because getExternalFilesDir has
            // already created its parent.
            path1.mkdir()
        }
        val name = System.currentTimeMillis().toString() + ".jpg"
        val file = File(path1, name)
        try {
            val fos = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (ex: IOException) {
            ex.printStackTrace()
            // On a write failure the error is only logged and nothing is shared or saved.
            return
        }
        if (type == "1") {
            val share = Intent(Intent.ACTION_SEND)
            share.setType("image/*")
            // The authority string must match a FileProvider declared in the manifest whose paths
            // cover the external files directory, or getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                this,
                "com.ruiying.aidraw.fileprovider",
                file
            )
            share.putExtra(Intent.EXTRA_STREAM, uri)
            // The chooser lets the user pick the receiving app; the content URI is what gets
            // shared, not a file path.
            startActivity(Intent.createChooser(share, "分享"))
        } else {
            try {
                // insertImage copies the JPEG into the system image collection under the given
                // name; if the file is missing, the exception is logged and the steps below still
                // run.
                MediaStore.Images.Media.insertImage(
                    contentResolver,
                    file.absolutePath, name, null
                )
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            val uri = Uri.fromFile(file)
            // 通知图库更新
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    uri
                )
            )
            // The success toast is shown even when insertImage has failed.
            ToastUtils.showToast("保存成功")
        }
    }
    // Shows a dialog describing the item from the same Intent extras; nothing entered here is read
    // back.
    private fun ISWalletTC() {
        val alertDialog = AlertDialog.Builder(this@PhotoDetails).create()
        // show() comes before setContentView so that the custom layout replaces the content
        // AlertDialog creates when it is shown.
        alertDialog.show()
        // With cancelling disabled, back presses and taps outside are ignored, so imag_gb is the
        // only way to close the dialog.
        alertDialog.setCancelable(false)
        val inflate: View = View.inflate(this@PhotoDetails, R.layout.myxxtk, null)
        val window = alertDialog.window
        // A transparent window background lets the myxxtk layout's own background and shape show.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setContentView(inflate)
        val text_type = inflate.findViewById<TextView>(R.id.text_type)
        val text_cc = inflate.findViewById<TextView>(R.id.text_cc)
        val text_fg = inflate.findViewById<TextView>(R.id.text_fg)
        val text_ms = inflate.findViewById<TextView>(R.id.text_ms)
        val imag_gb = inflate.findViewById<ImageView>(R.id.imag_gb)

        // Mapping of type to label: "1" and "2" get the image labels, "3" the text-to-video label,
        // and any other value, including a missing type, falls to the last label.
        if (this.intent.getStringExtra("type").toString() == "1") {
            text_type.text = "文生图"
        }else if (this.intent.getStringExtra("type").toString() == "2") {
            text_type.text = "图生图"
        }else if (this.intent.getStringExtra("type").toString() == "3") {
            text_type.text = "文生视频"
        }else {
            text_type.text = "图生视频"
        }

        text_cc.text = this.intent.getStringExtra("image_ratio").toString()

        // Only an empty style shows the default label; a missing style becomes the string "null"
        // and is displayed as is.
        if (this.intent.getStringExtra("style").toString() == "") {
            text_fg.text = "默认"
        } else {
            text_fg.text = this.intent.getStringExtra("style").toString()
        }

        text_ms.text = this.intent.getStringExtra("prompt").toString()

        imag_gb.setOnClickListener { alertDialog.dismiss() }
    }
}
