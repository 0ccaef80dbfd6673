/*
 * A ViewPager that, while it has items, takes every touch and sends it through a GestureHandler,
 * splitting horizontal scrolling between panning the current zoomed image and fake-dragging the
 * pager. The owner must set the three supplier fields before the adapter runs, and the adapter
 * sets currentView and currentItemView in setPrimaryItem. A down event starts a fake drag and an
 * up event ends it. The dragging flag sends events to the stock ViewPager while a page is
 * settling. With zero items it behaves as a plain ViewPager.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

class ScrollScaleViewPager(context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {
    companion object {}

    /**
     * Item count, read by the adapter's getCount and by both touch methods, where zero switches to
     * plain ViewPager behavior.
     */
    lateinit var sizeSupplier: () -> Int
    /**
     * Builds the holder for a position; the adapter adds its itemView to the container and fills
     * in scrollScaleView.
     */
    lateinit var itemHolderSupplier: ((parent: ViewGroup, position: Int) -> ItemHolder)
    lateinit var scrollScaleViewFinder: ((v: View) -> ScrollScaleView) // 那个itemView(或者其中的)是ScrollScaleView

    lateinit var currentView: ScrollScaleView // 当前正在显示的ScrollScaleView, 滑动viewPager, 会改变
        internal set
    internal lateinit var currentItemView: View // 就是currentView的itemView

    /**
     * Set true on SETTLING and false on IDLE; a DRAGGING state change leaves it as it was.
     */
    internal var dragging = false // viewPager在滑动中
    private val touchHelper = GestureHandler(this)

    init {
        touchHelper.onScroll = { distanceX, distanceY ->
            // 图片比控件宽时, 先移动图片, 到达边界后再拖动viewpager
            if(currentView.hasInit && currentView.dstRect.width() > currentView.width) {
                val visibleRect = Rect()
                currentView.getLocalVisibleRect(visibleRect)
                if (distanceX > 0) {
                    if (visibleRect.right < currentView.width) {
                        // The page is partly off screen, so the pager is moved back first.
                        // Example: width 1000, visible right 900, distanceX 150: the pager takes
                        // 100 and the image pans the remaining 50.
                        if (distanceX <= currentView.width - visibleRect.right) {
                            fakeDragBy(-distanceX) // viewPager fakedrag
                            currentView.drag(0f, distanceY)
                        } else {
                            fakeDragBy(-(currentView.width - visibleRect.right).toFloat())
                            currentView.drag(distanceX - (currentView.width - visibleRect.right), distanceY)
                        }
                    } else if (visibleRect.left > 0) {
                        fakeDragBy(-distanceX)
                        currentView.drag(0f, distanceY)
                    } else {

                        // The page is at rest, so the image pans up to its right edge and any
                        // surplus drags the pager. Example: dstRect.right 1200, width 1000,
                        // distanceX 300: the image drags 200 and the pager gets -100.
                        if (distanceX <= (currentView.dstRect.right - currentView.width) ) {
                            currentView.drag(distanceX, distanceY)

                        } else {
                            currentView.drag((currentView.dstRect.right - currentView.width).toFloat(), distanceY)
                            fakeDragBy(-(distanceX - (currentView.dstRect.right - currentView.width)))
                        }
                    }
                } else {
                    if (visibleRect.right  < currentView.width) {
                        fakeDragBy(-distanceX)
                        currentView.drag(0f, distanceY)

                    } else if (visibleRect.left > 0) {
                        // Mirror case. Example: visible left 80, distanceX -100: the pager takes
                        // 80 and the image gets -20.
                        if (-distanceX <= visibleRect.left) {
                            fakeDragBy(-distanceX)
                            currentView.drag(0f, distanceY)
                        } else {
                            fakeDragBy(((visibleRect.left).toFloat()))
                            currentView.drag(- (-distanceX - visibleRect.left), distanceY)
                        }

                    } else {
                        // Example: dstRect.left -150, distanceX -200: the image drags -150 and
                        // fakeDragBy receives 50.
                        if (-distanceX <= (-currentView.dstRect.left) ) {
                            currentView.drag(distanceX, distanceY)
                        } else {
                            currentView.drag((currentView.dstRect.left).toFloat(), distanceY)
                            fakeDragBy(-distanceX - (-currentView.dstRect.left))
                        }
                    }
                }
            } else {
                // When the image is not wider than the view, all horizontal motion goes to the
                // pager and only vertical motion goes to the image.
                fakeDragBy(-distanceX)
                currentView.drag(0f, distanceY)
            }

        }

        touchHelper.onScale = { scaleFactor, center ->
            currentView.zoomAt(scaleFactor, center)
        }

        touchHelper.onScaleEnd = {
            currentView.resetScale()
        }

        touchHelper.onDoubleTap = {
            currentView.zoomToNextLevel(it)
        }

        touchHelper.onDown = {
            beginFakeDrag()
        }

        touchHelper.onUp = {
            if (isFakeDragging)
                endFakeDrag()
            if (touchHelper.flingRunnable == null) {
                currentView.onFinish()
            }
        }
        touchHelper.onFling = { velocityX, velocityY ->
            currentView.drag(velocityX, velocityY)
        }
        touchHelper.onFlingEnd = {
            currentView.onFinish()
        }

        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    dragging = false
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    dragging = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

    }

    /**
     * ViewPager.fakeDragBy throws when no fake drag is in progress, so calls outside a down-to-up
     * gesture are dropped.
     */
    override fun fakeDragBy(xOffset: Float) {
        if (isFakeDragging)
            super.fakeDragBy(xOffset)
    }

    /**
     * 有数据时,拦截全部事件自己处理。没数据,完全按照普通viewpager操作
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null)
            return false
        if (sizeSupplier() == 0)
            return super.onInterceptTouchEvent(ev)
        if (dragging)
            // super still sees the event to keep its settling state current, but its result is
            // ignored; returning true keeps all events away from the children.
            super.onInterceptTouchEvent(ev)
        return true
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null)
            return false
        if (sizeSupplier() == 0)  // 无数据, 按普通viewpager处理
            return super.onTouchEvent(ev)
        if (dragging) // 在拖动,交给viewpager
            super.onTouchEvent(ev)
        else { // 不是在拖动,自己接手
            touchHelper.onTouchEvent(ev)
            // After gesture handling, the same event is passed to the current page's view so its
            // own children still receive it.
            currentItemView.dispatchTouchEvent(ev)
        }
        return true
    }

    /**
     * A zero width or height means the size is unknown. A null or missing path gives an empty
     * page, and imageOrVideo gates region decoding.
     */
    class ItemHolder(val path: String?, val width: Int, val height: Int, val imageOrVideo: Boolean, val itemView: View) {
        lateinit var scrollScaleView: ScrollScaleView
    }
}
