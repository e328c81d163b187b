/*
 * Base class for handlers of one kind of incoming XMPP node. Each action keeps the node class it
 * accepts. The dispatcher first checks a node against that class and against checkActionType, and
 * later hands it to handleNode, which casts it and passes it to onRecvNode.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

//一种特定类型的xmpp协议的消息基类
public abstract class Action {

    /**
     * 这是一个错误消息的辨识器 ICheckErrorCode表示一个错误检查器，每一种xmpp类型都有一个
     * 下面都是对每一种消息的错误检查器
     */
    public static final Action$ICheckErrorCode iqErrorChecker = new Action$1();

    public static final Action$ICheckErrorCode messageErrorChecker = new Action$2();

    public static final Action$ICheckErrorCode presenceErrorChecker = new Action$3();

    /**
     * Class every handled node must be an instance of, used for both the dispatch test and the
     * cast.
     */
    private Class nodeClass;

    public Action(Class nodeClass) {
        this.nodeClass = nodeClass;
    }

    public final void handleNode(XMPPNode node) {
        // If the node is not of nodeClass, the cast throws ClassCastException before onRecvNode
        // runs.
        onRecvNode((XMPPNode) nodeClass.cast(node));
    }

    /**
     * 判断该节点是否由本action处理
     * 
     * @param node
     */
    public abstract boolean checkActionType(final XMPPNode node);

    /**
     * Base actions return false; ResponseActionHandler overrides this to return true.
     */
    public boolean isResponseAction() {
        return false;
    }

    /**
     * A one-shot action is unregistered once it has handled a node.
     */
    public boolean isOneShot() {
        return false;
    }

    public final Class getNodeClass() {
        return nodeClass;
    }

    /**
     * 是否需要考虑数据库事务
     * 
     * @return
     */
    public boolean needTransaction() {
        return false;
    };

    /**
     * @param node
     *            每种消息处理方式的具体逻辑，子类必须要有实现这个方法
     */
    public abstract void onRecvNode(XMPPNode node);
}
