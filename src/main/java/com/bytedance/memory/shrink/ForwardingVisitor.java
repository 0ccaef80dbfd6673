/*
 * Base link of a visitor chain over hprof records. Each method passes its call unchanged to next
 * when one is set and otherwise does nothing, so a subclass overrides only the records it handles.
 * HprofShrinker ends the chain with an HprofWriter.
 */
package com.bytedance.memory.shrink;

public class ForwardingVisitor {

  protected ForwardingVisitor next = null;

  public ForwardingVisitor(ForwardingVisitor next) {
    this.next = next;
  }

  public void visitHeader(String head, int idSize, long timestamp) {
    if (this.next != null) {
      this.next.visitHeader(head, idSize, timestamp);
    }
  }

  public void visitStringRecord(HprofId hid, String tag, int size, long fp) {
    if (this.next != null) {
      this.next.visitStringRecord(hid, tag, size, fp);
    }
  }

  public void visitLoadClassRecord(int id, HprofId hid, int firstFrameId, HprofId stid, int maxStackFrames, long fp) {
    if (this.next != null) {
      this.next.visitLoadClassRecord(id, hid, firstFrameId, stid, maxStackFrames, fp);
    }
  }

  /**
   * At the end of the chain this returns null, meaning no visitor is offered for that heap dump
   * body.
   */
  public HprofVisitor visitHeapDumpRecord(int tag, int timeDelta, long bodyLen) {
    if (this.next != null) {
      return this.next.visitHeapDumpRecord(tag, timeDelta, bodyLen);
    }
    return null;
  }

  public void visitUnconsumedRecord(int subType, int size, long fp, byte[] bytes) {
    if (this.next != null) {
      this.next.visitUnconsumedRecord(subType, size, fp, bytes);
    }
  }

  public void finish() {
    if (this.next != null) {
      this.next.finish();
    }
  }
}
