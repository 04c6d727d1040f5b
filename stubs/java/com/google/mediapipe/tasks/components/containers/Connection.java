// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.components.containers;

/**
 * An edge of the skeleton: two landmark indices.
 */
public class Connection {
    private final int start;
    private final int end;

    private Connection(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Connection create(int start, int end) {
        return new Connection(start, end);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }
}
