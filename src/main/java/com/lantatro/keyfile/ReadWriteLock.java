package com.lantatro.keyfile;

/**
 * 여러 읽기 또는 하나의 쓰기를 허용하는 잠금
 */
public class ReadWriteLock {

	private int readers = 0;
	private boolean writer = false;

	public synchronized void readLock() {
		boolean interrupted = false;
		while (writer) {
			interrupted |= waitUninterruptibly();
		}
		readers++;
		if (interrupted) Thread.currentThread().interrupt();
	}

	public synchronized void readUnlock() {
		readers--;
		notifyAll();
	}

	public synchronized void writeLock() {
		boolean interrupted = false;
		while (writer || readers > 0) {
			interrupted |= waitUninterruptibly();
		}
		writer = true;
		if (interrupted) Thread.currentThread().interrupt();
	}

	public synchronized void writeUnlock() {
		writer = false;
		notifyAll();
	}

	/** @return true when the wait was interrupted: the caller sets the flag again once it holds the lock */
	private boolean waitUninterruptibly() {
		try {
			wait();
		} catch (InterruptedException e) {
			return true;
		}
		return false;
	}
}
