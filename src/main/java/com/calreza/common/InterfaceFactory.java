/*
 * Groups small single-method interfaces under one holder class, so callers can pass lambdas for
 * actions, value producers, mappings, data loads and callbacks.
 */
package com.calreza.common;

public class InterfaceFactory {
    //Func
    public interface Operation<T> {
        void execute(T t);
    }
    public interface SimpleOperation {
        void execute();
    }
    public interface Func0<T> {
        T execute();
    }
    public interface Func<T, R> {
        R execute(T t);
    }
    //DataExtractor
    public interface DataExtractor<T, D> {
        D getData(T t);
    }
    //DataLoader & Callback
    public interface Callback<T> {
        void onCallback(T t);
    }
    public interface SimpleDataLoader {
        void getData();
    }
    public interface DataLoader<T> {
        void getData(T param);
    }
    public interface Callback2<T> {
        /**
         * Hands the callee a value and a Throwable together in one call.
         */
        void onCallback(T t, Throwable throwable);
    }
    public interface SimpleCallback {
        void onCallback();
    }
}
