/*
 * Holds one value as a node of a doubly linked list, with links to its neighbours and its owning
 * list.
 */
package cn.rongcloud.rtc.engine.binstack.util;

public class BinLinkedNode<K> {
    BinLinkedNode<K> previous;
    BinLinkedNode<K> next;
    BinLinkedList<K> list;
    private K _object;

    public BinLinkedNode(K node) {
        this._object = node;
    }

    public K object()
    {
        return this._object;
    }
}
