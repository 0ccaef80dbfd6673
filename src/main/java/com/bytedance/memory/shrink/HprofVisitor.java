/*
 * Callback surface for the contents of one heap dump record, as returned by
 * ForwardingVisitor.visitHeapDumpRecord. Every method forwards to next when it is non-null.
 * Because next stays null, each method here is a no-op, and subclasses override the callbacks they
 * need.
 */
package com.bytedance.memory.shrink;

public class HprofVisitor {

  // Delegate; never assigned, so each visit does nothing unless overridden.
  protected final HprofVisitor next = null;

  public void visitRecord(HprofId id, int tag, int timeDelta, HprofId domInstance, byte[] data) {
    if (next != null) {
      next.visitRecord(id, tag, timeDelta, domInstance, data);
    }
  }

  public void visitSubRecord(int subType, HprofId instance, int stackTrace, int realTag, int size, byte[] data) {
    if (next != null) {
      next.visitSubRecord(subType, instance, stackTrace, realTag, size, data);
    }
  }

  public void visitPrimitiveArray(HprofId domInstance, int size, int type) {
    if (next != null) {
      next.visitPrimitiveArray(domInstance, size, type);
    }
  }

  public void visitInstance(HprofId id, int stackTrace, HprofId domClass, byte[] data) {
    if (next != null) {
      next.visitInstance(id, stackTrace, domClass, data);
    }
  }

  /**
   * Constants and fields arrive already split into RecordKey entries, each pairing a tag and id
   * with an optional payload.
   */
  public void visitClassDump(HprofId classId, int stackSerial, HprofId superId, HprofId classLoaderId, int size,
                             RecordKey[] constants, RecordKey[] fields) {
    if (next != null) {
      next.visitClassDump(classId, stackSerial, superId, classLoaderId, size, constants, fields);
    }
  }

  public void visitObjectArray(HprofId arrayId, int stackSerial, int size) {
    if (next != null) {
      next.visitObjectArray(arrayId, stackSerial, size);
    }
  }

  public void visitFieldEnd(HprofId id, int type) {
    if (next != null) {
      next.visitFieldEnd(id, type);
    }
  }

  /**
   * Argument order differs between families. visitField, visitFieldEnd, visitArrayHeader and
   * visitArrayEnd take the id first, while visitId and visitIdEnd take the type first, so an
   * override must match each signature exactly or it will only overload.
   */
  public void visitField(HprofId id, int type) {
    if (next != null) {
      next.visitField(id, type);
    }
  }

  public void visitArrayEnd(HprofId id, int size, int type) {
    if (next != null) {
      next.visitArrayEnd(id, size, type);
    }
  }

  public void visitArrayHeader(HprofId id, int size, int type) {
    if (next != null) {
      next.visitArrayHeader(id, size, type);
    }
  }

  public void visitIdEnd(int type, HprofId id) {
    if (next != null) {
      next.visitIdEnd(type, id);
    }
  }

  public void visitId(int type, HprofId id) {
    if (next != null) {
      next.visitId(type, id);
    }
  }

  public void finish() {
    if (next != null) {
      next.finish();
    }
  }
}
