/*
 * Each node carries its own previous, next and owning-list links, so removing a known node takes
 * constant time. size counts the linked nodes, and the single shared cursor serves one sweep at a
 * time.
 */
package cn.rongcloud.rtc.engine.binstack.util;

/**
 * Doubly linked list of BinLinkedNode with a read cursor: moveToHead() then get() until null.
 * Removing the node get() just returned is safe while iterating.
 */
public class BinLinkedList<K> {
    private BinLinkedNode<K> head;
    private BinLinkedNode<K> tail;
    private BinLinkedNode<K> cursor;
    private int size;

    public synchronized void addLast(BinLinkedNode<K> node) {
        node.list = this;
        node.previous = tail;
        node.next = null;
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
        size++;
    }

    public synchronized void remove(BinLinkedNode<K> node) {
        // A null node, or one not linked into this list, is ignored. BinHashMap relies on this
        // when it removes an absent key.
        if (node == null || node.list != this) {
            return;
        }
        // The cursor moves past the node before its links are cleared, so a running sweep
        // continues at the next live node.
        if (cursor == node) {
            cursor = node.next;
        }
        if (node.previous == null) {
            head = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            tail = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        node.previous = null;
        node.next = null;
        node.list = null;
        size--;
    }

    public synchronized void moveToHead() {
        cursor = head;
    }

    public synchronized K get() {
        if (cursor == null) {
            return null;
        }
        K object = cursor.object();
        cursor = cursor.next;
        return object;
    }

    public synchronized int size() {
        return size;
    }
}
