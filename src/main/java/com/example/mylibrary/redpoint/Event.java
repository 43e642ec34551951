package com.example.mylibrary.redpoint;

/** An EventBus message; 1000: the red point was tapped (end the recording?). */
public class Event {
    private final int message;

    public Event(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
