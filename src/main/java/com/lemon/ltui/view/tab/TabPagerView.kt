/*
 * Limits a RecyclerView to paging along one axis. On each intercepted move it compares the tracked
 * pointer's distance from its down point on both axes. It sets PagerLayoutManager's scrollLocked,
 * which blocks scrolling in both directions, unless movement along pageOrientation beats the
 * cross-axis movement by at least touchSlop. setLayoutManager rejects any other non-null layout
 * manager.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * 只允许上下或者左右分页
 */
class TabPagerView protected constructor(
  context: Context
) : RecyclerView(context) {
  private var touchSlop = 0
  private var pointerId = 0
  private var downX = 0
  private var downY = 0

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    val action = e.actionMasked
    val actionIndex = e.actionIndex
    when (action) {
      MotionEvent.ACTION_DOWN -> {
        // Adding 0.5 before truncating rounds non-negative coordinates to the nearest pixel, so
        // 12.6 becomes 13.
        downX = (e.x + 0.5).toInt()
        downY = (e.y + 0.5).toInt()
        pointerId = e.getPointerId(0)
      }

      MotionEvent.ACTION_POINTER_DOWN -> {
        downX = (e.getX(actionIndex) + 0.5).toInt()
        downY = (e.getY(actionIndex) + 0.5).toInt()
        pointerId = e.getPointerId(actionIndex)
      }

      MotionEvent.ACTION_MOVE -> {
        val index = e.findPointerIndex(pointerId)
        // If the tracked pointer is absent from this event, index -1 is invalid, so the first
        // pointer is read instead.
        val x = (e.getX(if (index == -1) 0 else index) + 0.5).toInt()
        val y = (e.getY(if (index == -1) 0 else index) + 0.5).toInt()
        val dx = abs(x - downX)
        val dy = abs(y - downY)
        (layoutManager as? PagerLayoutManager)?.apply {
          // For HORIZONTAL with touchSlop 0, dx 30 and dy 10 give 20, which is not below 0, so
          // scrolling stays unlocked; dx 10 and dy 30 lock it.
          scrollLocked = when (pageOrientation) {
            HORIZONTAL -> {
              dx - dy < touchSlop
            }
            else -> {
              dy - dx < touchSlop
            }
          }
        }

      }
    }
    return super.onInterceptTouchEvent(e)
  }

  override fun setLayoutManager(layout: LayoutManager?) {
    if (layout != null && layout !is PagerLayoutManager) {
      throw IllegalArgumentException("layout manager must extend PagerLayoutManager!!")
    }
    super.setLayoutManager(layout)
  }

  class PagerLayoutManager @JvmOverloads constructor(
    context: Context
  ) :
    LinearLayoutManager(context, HORIZONTAL, false) {
    var scrollLocked = false
    val pageOrientation = HORIZONTAL

    override fun canScrollVertically(): Boolean {
      return !scrollLocked && super.canScrollVertically()
    }


    override fun canScrollHorizontally(): Boolean {
      return !scrollLocked && super.canScrollHorizontally()
    }
  }


}
