package com.example.mylibrary.http;

/** The answer to one {@link HttpHelper} request. */
public interface HttpManagerListener {
    /** The server answered: its body and HTTP status code. */
    void onSuccess(String result, int code);

    /** No answer: the error's message, and -1. */
    void onFail(String result, int code);
}
