/*
 * A download task for one filter effect, ordered for the queue by ascending priority value and
 * then by the time setPriority was called. Lower numbers, and earlier-prioritized tasks of equal
 * priority, run first. Identity in list lookups is filterId alone.
 */
package com.sollanor.fuport.filter.data;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.effectstg.FilterInfo;

public final class PriorityFilter implements Comparable {
    //ID
    long filterId;
    //任务创建时间
    private long createTime;
    //任务优先级
    private long priority;

    //特效数据
    FilterInfo filterInfo;
    //下载模式
    int loadMode = 1;
    /**
     * For example, a priority-1 task created later still comes before a priority-2 task, while two
     * priority-1 tasks keep the order in which setPriority ran on them.
     */
    @Override
    public final int compareTo(@NonNull Object o) {
        PriorityFilter task = (PriorityFilter) o;
        //先按照优先级进行升序排列，然后按照创建时间升序排列
        if (priority < task.priority) {
            return -1;
        } else if (priority > task.priority) {
            return 1;
        } else {
            if (createTime < task.createTime) {
                return -1;
            } else if (createTime > task.createTime) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Stamps createTime with System.nanoTime, so calling setPriority again moves the task behind
     * others of equal priority.
     */
    public final void setPriority(long priority) {
        this.priority = priority;
        createTime = System.nanoTime();
    }

    @Override
    public final String toString() {
        return "PriorityFilter{" +
                "filterId=" + filterId +
                ", createTime=" + createTime +
                ", priority=" + priority +
                '}';
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PriorityFilter) {
            PriorityFilter ef = (PriorityFilter) obj;
            return filterId == ef.filterId;
        } else {
            return false;
        }
    }
}
