/*
 * Wraps an ArrayList so several threads can read it at once while each write gets exclusive
 * access, using one read-write lock. Every accessor takes the matching lock and releases it in
 * finally, so an exception from the list still frees the lock. Single calls are atomic, but
 * getSize followed by get is not, because another thread may write between them.
 */
package com.cydetec.common.vr.base;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 由读写锁保护的列表
 */
public class ReentrantLockList<T> {

    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * Only the starting capacity for the no-argument constructor; the list still grows past 20
     * elements.
     */
    private static final int DEFAULT_CAPACITY = 20;

    private final List<T> array ;


    public ReentrantLockList() {
        super();
        array = new ArrayList<>(DEFAULT_CAPACITY);
    }

    /**
     * Constructor
     * @param initialCapacity the initial capacity of the list
     * @exception IllegalArgumentException if the specified initial capacity
     *            is not positive
     */
    public ReentrantLockList(int initialCapacity) {
        super();
        if (initialCapacity <= 0)
            throw new IllegalArgumentException("Illegal Capacity: "+
                    initialCapacity);
        array = new ArrayList<>(initialCapacity);
    }

    /**
     * Copies the array's elements in order, so later changes to the array do not reach the list; a
     * null array gives an empty list.
     */
    public ReentrantLockList(T[] arrayT) {
        List<T> tmpList = new ArrayList<>();
        if(arrayT != null){
            for(int i = 0;i < arrayT.length; i++){
                tmpList.add(arrayT[i]);
            }
        }
        array =tmpList;
    }

    public void add(T object){
        writeLock.lock();
        try {
            array.add(object);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes only the first element that equals object; an absent element leaves the list
     * unchanged.
     */
    public void remove(T object){
        writeLock.lock();
        try {
            array.remove(object);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * An index outside 0 to size minus one throws IndexOutOfBoundsException, and the read lock is
     * still released.
     */
    public T get(int index){
        readLock.lock();
        try {
            return array.get(index);
        } finally {
            readLock.unlock();
        }
    }

    public int getSize(){
        readLock.lock();
        try {
            return array.size();
        } finally {
            readLock.unlock();
        }
    }

    public void clear(){
        writeLock.lock();
        try {
            array.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A copy taken under the read lock, so it can be iterated while other threads write.
     */
    public List getList(){
        readLock.lock();
        try {
            return new ArrayList<>(array);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Copies the elements into a new array whose runtime element type is type, so callers get a
     * real T[]; an element that is not an instance of type fails with ArrayStoreException.
     */
    @SuppressWarnings("unchecked")
    public T[] toGenericsArray(Class<T> type){
        readLock.lock();
        T[] t = null;
        try {
            T[] result = (T[]) array.toArray();
            if(result != null){
                t = (T[]) Array.newInstance(type, result.length);
                for (int i = 0; i < result.length; i++) {
                    t[i] = result[i];
                }
            }
            return t;
        } finally {
            readLock.unlock();
        }

    }




}
