package com.lantatro.keyfile;

/**
 * 여러 읽기 또는 하나의 쓰기를 허용하는 잠금
 */
public class ReadWriteLock {

	private int readers = 0;
	private boolean writer = false;

	public synchronized void readLock() {
		while (writer) {
			waitUninterruptibly();
		}
		readers++;
	}

	public synchronized void readUnlock() {
		readers--;
		notifyAll();
	}

	public synchronized void writeLock() {
		while (writer || readers > 0) {
			waitUninterruptibly();
		}
		writer = true;
	}

	public synchronized void writeUnlock() {
		writer = false;
		notifyAll();
	}

	private void waitUninterruptibly() {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
