package com.bea.workshop.common.usagetrack;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 *  Wrap a ReentrantReadWriteLock, to address the fact that we need to do 
 * locking for both report and track threads. Report thread is the exclusive 
 * lock, and track thread is the multiple(or share)-accessable lock.
 * Hence a new class. Primarily what this does is make the code that uses it
 * look cleaner.
 * 
 */
class ReportDataLock extends ReentrantReadWriteLock
{
    /**
     * Report takes the write lock, which waits for and blocks all track holders. Many trackers can
     * hold the read lock together. Both locks are reentrant and must be released by the thread
     * that took them.
     */
    ReadLock multipleLock = readLock();
    WriteLock exclusiveLock = writeLock();

    public void reportLock()
    {
        exclusiveLock.lock();
    }

    public void reportUnlock()
    {
        exclusiveLock.unlock();
    }

    public void trackLock()
    {
        multipleLock.lock();
    }

    public void trackUnlock()
    {
        multipleLock.unlock();
    }

}
