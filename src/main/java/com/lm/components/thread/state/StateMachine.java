/*
 * Table-driven integer state machine: addTransition records that an event in state start leads to
 * state to. transition moves mState only when such an entry exists and otherwise leaves it
 * unchanged.
 */
package com.lm.components.thread.state;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public final class StateMachine {
   Map<Integer, Map<Integer, Integer>> transitions;
   public int mState;

   @SuppressLint("UseSparseArrays")
   public final void addTransition(int start, int event, int to) {
      if (this.transitions == null) {
         this.transitions = new HashMap<>();
      }

      Map<Integer, Integer> transition;
      if (!this.transitions.containsKey(start)) {
         transition = new HashMap<>();
         this.transitions.put(start, transition);
      } else {
         transition = this.transitions.get(start);
      }

      // A repeated start and event pair overwrites the earlier target.
      transition.put(event, to);
   }

   public final boolean hasTransition(int start, int event) {
      if (this.transitions != null && this.transitions.containsKey(start)) {
         return this.transitions.get(start).containsKey(event);
      } else {
         return false;
      }
   }

   public final void transition(int event) {
      if (this.hasTransition(this.mState, event)) {
         // After addTransition(0, 5, 2) with mState 0, transition(5) sets mState to 2, while
         // transition(7) leaves it at 0.
         this.mState = this.transitions.get(this.mState).get(event).intValue();
      }

   }
}
