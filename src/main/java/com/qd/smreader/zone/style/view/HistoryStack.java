package com.qd.smreader.zone.style.view;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The pages behind the current one: a stack for links followed inside a page, and one slot per
 * tab index for the page a tab showed when it was left.
 */
public class HistoryStack {
    private final ArrayList<HistoryState> stack = new ArrayList<HistoryState>();
    private final SparseArray<HistoryState> slots = new SparseArray<HistoryState>();

    public void push(HistoryState state) {
        if (state != null) {
            stack.add(state);
        }
    }

    /** The top of the stack, or null. */
    public HistoryState pop() {
        return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
    }

    public HistoryState peek() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public void pushAt(int slot, HistoryState state) {
        slots.put(slot, state);
    }

    /** Takes the state out of the slot, or null. */
    public HistoryState popAt(int slot) {
        HistoryState state = slots.get(slot);
        slots.remove(slot);
        return state;
    }

    public void clear() {
        stack.clear();
        slots.clear();
    }
}
