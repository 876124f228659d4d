/*
 * Bounded, thread-safe FIFO of points. Once it holds capacity elements, each add evicts the oldest
 * before appending. A null element is rejected with false rather than an exception. The default
 * capacity is 1000.
 */
package com.jalteren.sdk.phs;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PhsQueue extends ConcurrentLinkedQueue<Phs> {

    private static final long serialVersionUID = 1L;

    private int capacity;

    public PhsQueue(int capacity) {
        super();
        this.capacity = capacity;
    }

    public PhsQueue() {
        this(1000);
    }

    @Override
    public synchronized boolean add(Phs element) {

        if (element == null) {
            return false;
        }

        if (size() >= capacity) {
            poll();
        }

        return super.add(element);
    }
}
