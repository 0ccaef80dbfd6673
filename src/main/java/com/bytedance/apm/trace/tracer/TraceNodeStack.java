/*
 * Keeps the nodes of one trace as a stack. On each push it sets the new node's parent ID to the
 * current top and its previous-sibling ID to the last child already pushed under that parent.
 * startTrace() must run before resetTrace() or pushNode(), since it creates the collections they
 * use.
 */
package com.bytedance.apm.trace.tracer;

import com.bytedance.apm.trace.api.TraceNode;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 节点栈对象，用于管理跟踪节点，主要是为了获取parentTraceId
 * <p>
 * traceStack 方案
 */
public final class TraceNodeStack {
    Deque<TraceNode> nodeQueue;
    /**
     * Maps a parent's ID to the most recent child pushed under it.
     */
    private Map<Long, TraceNode> nodeMap;
    TraceNode rootNode;


    public final void startTrace() {
        nodeQueue = new LinkedList<>();
        nodeMap = new LinkedHashMap<>();
    }

    public final void resetTrace() {
        nodeQueue.clear();
        nodeMap.clear();
        rootNode = null;
    }

    /**
     * 往堆栈推入新的trace节点
     */
    public final void pushNode(TraceNode traceNode) {
        /**
         * root为这棵树的总root，没有parent
         */
        if (rootNode == null) {
            rootNode = traceNode;
        }
        else if (!nodeQueue.isEmpty()) {
            long peekId = nodeQueue.peek().getId();

            // 作为栈顶node的子节点
            traceNode.setParentId(peekId);

            TraceNode parentNode = nodeMap.get(peekId);
            if (parentNode != null) {
                traceNode.setPrevSiblingId(parentNode.getId());
            }
            // Example: push A (becomes root), then B (parent A, map A→B), then C. C gets parent B,
            // not A, because B is now on top.
            nodeMap.put(peekId, traceNode);  // 记录该父节点最近加入的子节点
        }
        else {
            traceNode.setPrevSiblingId(rootNode.getId());
        }
        nodeQueue.push(traceNode);
    }
}
