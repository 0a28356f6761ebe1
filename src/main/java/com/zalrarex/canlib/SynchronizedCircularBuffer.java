/*
 * Thread-safe fixed-capacity FIFO of bytes, where add and pop share head and tail under the
 * instance lock, and pop returns null when empty.
 */
package com.zalrarex.canlib;

public class SynchronizedCircularBuffer {
	private Byte[] buffer;
	private int bufferSize;
	private int head;
	private int tail;
	private boolean overwriteOnFull;

	public SynchronizedCircularBuffer(int bufferSize, boolean overwriteOnFull) {
		// One slot always stays unused so that head equal to tail means empty, which lets the
		// buffer hold bufferSize items.
		buffer = new Byte[bufferSize+1];
		this.bufferSize = bufferSize+1;
		head = 0;
		tail = 0;
		this.overwriteOnFull = overwriteOnFull;
	}
	
	public synchronized void add(Byte o) {
		if(((head+1)%bufferSize)==tail) {
			if(overwriteOnFull) {
				buffer[head++]=o;
				head%=bufferSize;
				
				tail++;
				tail%=bufferSize;
			}
		} else {
			buffer[head++]=o;
			head%=bufferSize;
		}
	}

	public synchronized Byte pop() {
		if(head!=tail) {
			Byte tmp = buffer[tail++];
			tail%=bufferSize;
			return tmp;
		} else {
			return null;
		}
	}
}
