/*
 * Each key maps to its list node, so remove unlinks the value from the ordered list without a
 * search. Because add removes any old entry first, a re-added key moves to the tail.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import java.util.HashMap;

/**
 * Map whose values are also kept in insertion order, for a sweep with linkedListMoveToHead() and
 * linkedListGet().
 */
public class BinHashMap<K, V> {
    private final HashMap<K, BinLinkedNode<V>> map = new HashMap<>();
    private final BinLinkedList<V> list = new BinLinkedList<>();

    public synchronized void add(K key, V value) {
        // Removing an absent key yields null, and the list ignores a null node, so add works the
        // same for new and existing keys.
        remove(key);
        BinLinkedNode<V> node = new BinLinkedNode<>(value);
        map.put(key, node);
        list.addLast(node);
    }

    public synchronized V get(K key) {
        BinLinkedNode<V> node = map.get(key);
        return node == null ? null : node.object();
    }

    public synchronized BinLinkedNode<V> remove(K key) {
        BinLinkedNode<V> node = map.remove(key);
        list.remove(node);
        return node;
    }

    public synchronized int length() {
        return map.size();
    }

    public void linkedListMoveToHead() {
        list.moveToHead();
    }

    public V linkedListGet() {
        return list.get();
    }
}
