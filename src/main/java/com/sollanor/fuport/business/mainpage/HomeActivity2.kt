/*
 * Drives the second home page layout for the base main-page activity. initViews finds the shutter,
 * the top click area, the four middle item images and the camera type view, and sends their clicks
 * here. It also fills three parallel arrays of images, texts and default items, where index 0 is
 * the banner and 1 to 4 are the middle items. onClick turns a clicked view into that index for
 * onItemClick. The shutter and the camera type choices go to the picture, video or emoji handlers.
 * The lateinit fields behind the overridden getters hold values only once initViews has run.
 */
package com.sollanor.fuport.business.mainpage

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sollanor.fuport.core.camera.view.CameraTypeView
import com.sollanor.fuport.facade.R

class HomeActivity2 : BaseMainPageActivity(), View.OnClickListener {
    override val layoutId: Int
        get() = R.layout.activity_home2

    override val defaultItems: Array<MainPageItem>
        get() = defaultData

    override val containerView: View
        get() = container

    override val textViews: Array<TextView?>
        get() = itemTexts

    override val imageViews: Array<ImageView>
        get() = itemImages

    /**
     * Looks an id up once and keeps the result in a map created on first use; a missing view
     * stores null, which reads the same as a miss, so that id is searched again on every call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var cacheView = viewCache!!.get(viewId)
        if (cacheView == null) {
            cacheView = findViewById(viewId)
            viewCache!!.put(viewId, cacheView)
        }
        return cacheView
    }

    override fun setMargin(height: Int) {
        // Half the button's current height; before the button is laid out this is 0.
        val shutterHeight = mShutterBtn!!.getHeight() / 2
        val ivShutterParams = mShutterBtn!!.getLayoutParams() as ConstraintLayout.LayoutParams
        // The ratio checks run in order: at or below ratio16x9 uses 0.8389f, else at or below
        // ratio2x1 uses 0.8449f, else ratio13x6 with 0.81837f, the same split that picks the
        // banner background. For example, a 200 px button adds 100 to the banner height, and that
        // sum is subtracted from height.
        ivShutterParams.bottomMargin =
            height - (if (screenWidthRatio <= ratio16x9) shutterHeight + computeBannerHeight(
                height,
                0.8389f,
                ratio16x9
            )
            else if (screenWidthRatio <= ratio2x1) shutterHeight + computeBannerHeight(
                height,
                0.8449f,
                ratio2x1
            )
            else shutterHeight + computeBannerHeight(height, 0.81837f, ratio13x6))
        // Setting the params back makes the view request a new layout, so the new margin takes
        // effect.
        mShutterBtn!!.setLayoutParams(ivShutterParams)
    }


    lateinit var container: View
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Index 0 is null because the banner has no text view; indices 1 to 4 line up with itemImages.
     */
    lateinit var itemTexts: Array<TextView?>

    private lateinit var mShutterBtn: ImageView
    lateinit var itemImages: Array<ImageView>

    lateinit var defaultData: Array<MainPageItem>

    override fun initViews() {
        container = findViewById(R.id.container2)

        mShutterBtn = findViewById<ImageView>(R.id.iv_shutter_btn_home2)

        // 处理阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mShutterBtn.setOutlineProvider(CircleOutlineProvider())
        }
        mShutterBtn.setOnClickListener(this)

        //clickArea 提供额外的扩展点击
        val clickArea = findViewById<View>(R.id.top_click_area2)
        clickArea.setOnClickListener(this)

        val imageView1 = findViewById<ImageView>(R.id.middle_item0_image)
        imageView1.setOnClickListener(this)

        val imageView2 = findViewById<ImageView>(R.id.middle_item1_image)
        imageView2.setOnClickListener(this)

        val imageView3 = findViewById<ImageView>(R.id.middle_item2_image)
        imageView3.setOnClickListener(this)

        val imageView4 = findViewById<ImageView>(R.id.middle_item3_image)
        imageView4.setOnClickListener(this)


        mCameraTypeView = findViewById(R.id.view_camera_type)
        mCameraTypeView.setFollowShotEnable(false)
        mCameraTypeView.setLightBackground(false)
        // Mode 1 opens video, 3 opens emoji and every other mode opens picture; curPage is not
        // used.
        mCameraTypeView.setChooseCameraTypeLsn(object : CameraTypeView.CameraTypeListener {
            override fun onCameraTypeChanged(cameraMode: Int, curPage: Int) {
                when (cameraMode) {
                    1 -> {
                        onVideoClick()
                    }

                    3 -> {
                        onEmojiClick()
                    }

                    else -> {
                        onPictureClick()
                    }
                }
                // Hidden after every choice and shown again in onResume.
                mCameraTypeView.setVisibility(View.GONE)
                mCameraTypeView.scrollToShot()
            }
        })


        itemImages = arrayOf<ImageView>(
            findViewById(R.id.banner2),
            imageView1,
            imageView2,
            imageView3,
            imageView4
        )

        itemTexts = arrayOf<TextView?>(
            null,
            findViewById(R.id.middle_item0_text),
            findViewById(R.id.middle_item1_text),
            findViewById(R.id.middle_item2_text),
            findViewById(R.id.middle_item3_text)
        )

        // The banner entry picks its background with the same ratio checks as setMargin; the
        // banner and the first middle item have an empty second argument, and only the middle
        // items get a title string.
        defaultData = arrayOf<MainPageItem>(
            MainPageItem(
                "",
                "",
                null,
                null, null, null,
                if (screenWidthRatio <= ratio16x9) R.drawable.home_edition_second_bg_9_16
                else if (screenWidthRatio <= ratio2x1) R.drawable.home_edition_second_bg_9_18
                else R.drawable.home_edition_second_bg_9_19half
            ), MainPageItem(
                "",
                "",
                resources.getString(R.string.new_home_h5),
                null, null, null,
                R.drawable.home_edition_second_h5
            ), MainPageItem(
                "",
                "faceu://main/effect?mode=normal&group_id=2",
                resources.getString(R.string.new_home_sticker),
                null, null, null,
                R.drawable.home_edition_second_sticker
            ), MainPageItem(
                "",
                "faceu://main/filter?mode=norma&group_id=1&category=filter",
                resources.getString(R.string.new_home_filter),
                null, null, null,
                R.drawable.home_edition_second_filter
            ), MainPageItem(
                "",
                "faceu://editor",
                resources.getString(R.string.new_home_editor),
                null, null, null,
                R.drawable.home_edition_second_editor
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Brings back the camera type view that the listener hides after a choice; initViews must
        // have run first or the lateinit field throws.
        mCameraTypeView.setVisibility(View.VISIBLE)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch, so the click is ignored.
        val id = v?.getId()
        if (id == R.id.top_click_area2 || id == R.id.middle_item1_image || id == R.id.middle_item2_image
            || id == R.id.middle_item3_image || id == R.id.middle_item0_image
        ) {
            onItemClick(
                when (v!!.getId()) {
                    // The click area maps to 0, the banner's index in the arrays.
                    R.id.top_click_area2 -> 0
                    R.id.middle_item0_image -> 1
                    R.id.middle_item1_image -> 2
                    R.id.middle_item2_image -> 3
                    R.id.middle_item3_image -> 4
                    else -> -1
                }
            )
            return
        }
        // Only the shutter is left to handle here; any other id does nothing.
        when (v?.getId()) {
            R.id.iv_shutter_btn_home2 -> onPictureClick()
            else -> {}
        }
    }

    private lateinit var mCameraTypeView: CameraTypeView
}
