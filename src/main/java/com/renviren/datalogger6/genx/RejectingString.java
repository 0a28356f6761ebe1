/*
 * Keeps the ten newest byte arrays added and counts how often an all-zero array arrives while a
 * non-zero one is still among them; toString returns the newest non-zero entry as text. Every
 * public method synchronizes on the instance, so the window and fault count are read and changed
 * under one lock.
 */
package com.renviren.datalogger6.genx;

import java.util.Iterator;
import java.util.LinkedList;

public class RejectingString
{	
	LinkedList<byte[]> stack = new LinkedList<byte[]>();
	int faults = 0;
	
	public synchronized void add(byte[] value)
	{
		this.stack.add(value);
		
		if (this.stack.size() > 10)
		{
			// Trimming comes before the check, so only the ten newest entries, the new one
			// included, are examined.
			this.stack.removeFirst();
		}
		
		// an all-zero value following a non-zero one counts as a fault
		if (checkZero(value))
		{
			boolean nonZeroFound = false;
			
			Iterator<byte[]> iter = this.stack.descendingIterator();
			// Any non-zero entry in the window counts, not just the previous one: after A, 0, 0
			// each zero has added a fault.
			while (iter.hasNext())
			{
				if (!checkZero(iter.next()))
				{
					nonZeroFound = true;
					break;
				}
			}
			
			if (nonZeroFound)
			{
				this.faults++;
			}
		}
	}
	
	/**
	 * An empty array counts as all-zero.
	 */
	private boolean checkZero(byte[] value)
	{
		boolean zero = false;
		int sum = 0;
		for (byte b : value)
		{
			if (b != 0)
			{
				sum++;
			}
		}

		if (sum == 0)
		{
			zero = true;
		}
		
		return zero;
	}
	
	@Override
	public synchronized String toString()
	{
		byte[] value = null;
		
		// Walks newest first, skipping all-zero entries while older ones remain; if every entry is
		// zero the oldest is kept and yields an empty string.
		Iterator<byte[]> iter = this.stack.descendingIterator();
		while (iter.hasNext())
		{
			value = iter.next();
			if (checkZero(value) && iter.hasNext())
			{
				value = null;
				continue;
			}
			else
			{
				break;
			}
		}
		
		if (value != null)
		{
			StringBuilder sb = new StringBuilder();
			// Takes at most the first eight bytes and drops zero bytes; each byte is cast straight
			// to char, so negative bytes become chars from U+FF80 upward.
			for (int i = 0; i < 8 && i < value.length; i++)
			{
				if (value[i] != 0)
				{
					sb.append((char)value[i]);
				}
			}
			
			return sb.toString();
		}
		
		return "";
	}
	
	public synchronized int getFaults()
	{
		return this.faults;
	}
}
