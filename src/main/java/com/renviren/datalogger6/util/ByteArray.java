package com.renviren.datalogger6.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Resizable array of byte primitives. Roughly
 * speaking, this class is an analog of Vector, except that it omits
 * the synchronization protections. It represents byte primitives
 * internally, but otherwise behaves like an ArrayList.
 */
public class ByteArray implements Serializable {

	/**
	 * logical size of the list
	 */
	private int size;

	/**
	 * Array that contains ByteArray data
	 */
	private byte[] array;

	/**
	 * Creates a new ByteArray with a capacity of {@link #initialCapacity}.
	 */
	public ByteArray() {
		// Reads the public static initialCapacity at call time, so a change there affects every
		// later no-argument construction.
		this(initialCapacity); 
	}

	/**
	 * Creates a new ByteArray with the given capacity.
	 * 
	 * @param capacity the initial capacity of the list
	 * @throws IllegalArgumentException if capacity is negative
	 */
	public ByteArray(final int capacity) {
		if (capacity < 0)
			throw new IllegalArgumentException("Capacity can't be negative: "+capacity);
		array = new byte[capacity];
		size = 0;
	}

	/**
	 * Creates a new ByteArray and initializes the contents to the
	 * elements of the given array.
	 * 
	 * @param initialElements the elements to initially contain
	 */
	public ByteArray(final byte[] initialElements) {
		size = initialElements.length;
		// Leaves about 10% spare room: 20 elements give capacity 23, and an empty array gives 1.
		array = new byte[(int) (initialElements.length * 1.1) + 1];
		System.arraycopy(initialElements, 0, array, 0, size);
	}

	/**
	 * Creates a new ByteArray and initializes the contents to the
	 * first size elements of the given array.
	 * 
	 * @param initialElements the elements to initially contain
	 * @param size the number of elements to copy
	 */
	public ByteArray(final byte[] initialElements,final int size) {
		// size must not exceed initialElements.length, or arraycopy throws.
		this.size = size;
		array = new byte[(int) (size * 1.1) + 1];
		System.arraycopy(initialElements, 0, array, 0, size);
	}

	/**
	 * Returns a copy of the stored elements
	 * @return new array holding the elements
	 */
	public byte[] toArray() {
		byte[] returnArray = new byte[size];
		System.arraycopy(this.array, 0, returnArray, 0, size);//deep copy
		return returnArray;
	}

	/**
	 * Retrieves the element at the user-supplied index.
	 * 
	 * @param index the index of the element we are fetching
	 * @throws IndexOutOfBoundsException if index < 0 || index >= size
	 */
	public byte get(final int index) {
		checkRange(index);
		return array[index];
	}

	/**
	 * Returns the number of elements in this list.
	 * @return the list size
	 */
	public int size() {
		return size;
	}

	/**
	 * Remove the element at the user-supplied index.
	 *
	 * @param index the index of the element to be removed
	 * @return the removed object, as a byte primitive
	 * @throws IndexOutOfBoundsException if index < 0 || index >= size
	 */
	public byte remove(final int index) {
		checkRange(index);
		byte[] a = array;
		byte r = a[index];
		// size shrinks before the shift, so limit - index is the count of elements after the
		// removed one.
		int limit = --size;
		if (limit - index > 0)
			System.arraycopy(a, index + 1, a, index, limit - index);
		return r;
	}

	/**
	 * Remove a range of elements from this list.
	 * 
	 * @param from the index, inclusive, where elements get removed
	 * @param to the index, exclusive, where removing stops
	 * @throws IndexOutOfBoundsException if from or to is not
	 *         at least 0 and less than size
	 */
	public void removeRange(final int from, final int to) {
		checkRange(from);
		checkRange(to);
		final int change = to - from;
		// A reversed range is ignored without error; from equal to to changes nothing.
		if (change < 0)
			return;
		int limit = size - to;
		if (limit > 0)
			System.arraycopy(array, to, array, from, limit);
		size -= change;
	}

	/**
	 * Replaces the element at the given index.
	 * 
	 * @param index the index of the element to replace
	 * @param o the new element
	 * @return the element previously at that index
	 * @throws IndexOutOfBoundsException if index < 0 || index >= size
	 */
	public byte set(final int index, final byte o) {
		checkRange(index);
		byte[] a = array;
		byte r = a[index];
		a[index] = o;
		return r;
	}

	/**
	 * Add an element to the end of the List.
	 * 
	 * @param o the element to add
	 */
	public void add(final byte o) {
		ensureCapacity(size + 1);
		array[size++] = o;
	}

	/**
	 * Insert an element at the given index of the List, shifting
	 * later elements to the right.
	 * 
	 * @param index where to insert the element
	 * @param o the element to add
	 * @throws IndexOutOfBoundsException if index < 0 || index > size
	 */
	public void add(final int index, final byte o) {
		checkRangeIncludingEndpoint(index);
		ensureCapacity(size + 1);
		final int limit = size - index;
		byte[] a = array;
		// Shifts the tail right by one; when index equals size, limit is 0 and nothing moves.
		System.arraycopy(a, index, a, index + 1, limit);
		array[index] = o;
		size++;
	}

	/**
	 * Append the elements of the array to the end of this list.
	 * 
	 * @param c the array to append
	 * @throws NullPointerException if c is null
	 */
	public void addAll(final byte[] c) {
		int increment = c.length;
		if (increment==0)
			return;
		// Reserves about 10% beyond the appended bytes to reduce regrowth on repeated appends.
		ensureCapacity(size + (int) (increment * 1.1) + 1);
		System
				.arraycopy(c, 0, array, size, increment);
		size += increment;
	}

	/**
	 * Insert the elements of the array at the given index of this list.
	 * 
	 * @param index where to insert the first element of c
	 * @param c the array to insert
	 * @throws NullPointerException if c is null
	 */
	public void addAll(final int index, final byte[] c) {
		int increment = c.length;
		if (increment==0)
			return;
		ensureCapacity(size + (int) (increment * 1.1) + 1);
		byte[] a = array;
		System.arraycopy(a, index, a, index + increment, size - index);
		System.arraycopy(c, 0, array, index, increment);
		size += increment;
	}

	/**
	 * Clears the list so it has a size of 0. Note that the the list capacity
	 * is unchanged; to reduce this, call {@link #trimToSize()}.
	 */
	public void clear() {
		// Old bytes stay in the backing array until they are overwritten.
		size = 0;
	}

	/**
	 * Test whether this list contains the given object. Equivalent to
	 * <code>indexOf(o) != -1</code>.
	 * 
	 * @param o the object to test for inclusion
	 * @return true if o is contained in this ByteArray
	 */
	public boolean contains(final byte o) {
		return indexOf(o) != -1;
	}

	/**
	 * Returns the lowest index at which the given object can be found in this
	 * ByteArray, or -1 if it is not present.
	 * 
	 * @param o the object to search for
	 * @return the least integer n such that o ==get(n)
	 *         , or -1 if there is no such index
	 */
	public int indexOf(final byte o) {
		// Compares with ==, so searching for (byte) 0xFF matches a stored -1.
		for (int i = 0; i < size; i++)
			if (array[i] == o)
				return i;
		return -1;
	}

	/**
	 * Returns the greatest index at which the given object can be found in
	 * this ByteArray, or -1 if it is not present.
	 * 
	 * @param o the object to search for
	 * @return the greatest integer n such that o == get(n)
	 *         , or -1 if there is no such index
	 */
	public int lastIndexOf(final byte o) {
		for (int i = size - 1; i >= 0; i--)
			if (array[i] == o)
				return i;
		return -1;
	}

	/**
	 * Checks if this ByteArray is empty.
	 * @return true if the ByteArray is empty
	 */
	public boolean isEmpty() {
		return size==0;
	}

	/**
	 * Ensures that this list can hold the specified number of elements
	 * without growing.
	 * 
	 * @param minCapacity the new minimum capacity
	 */
	public void ensureCapacity(final int minCapacity) {
		byte[] a = array;
		if (minCapacity > a.length) {
			// Grows to 1.5 times plus one, or to minCapacity if that is larger: 10 becomes 16, and
			// 16 becomes 25.
			byte[] newArray = new byte[
					(a.length * 3 >> 1) + 1 >= minCapacity ? (a.length * 3 >> 1) + 1
							: minCapacity];
			System.arraycopy(a, 0, newArray, 0, size);
			array = newArray;
		}
	}

	/**
	 * Trims the capacity of the list to its current size.
	 */
	public void trimToSize() {
		int len = size;
		byte[] a = array;
		if (len < a.length) {
			byte[] newArray = new byte[len];
			System.arraycopy(a, 0, newArray, 0, len);
			array = newArray;
		}
	}

	/**
	 * Serializes this object to the given stream.
	 * 
	 * @param out the stream to write to
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Serialize both the size and capacity.
		out.defaultWriteObject();
		// The stream holds size (from defaultWriteObject), then capacity, then only the first size
		// bytes; readObject must read them in the same order.
		out.writeInt(array.length);
		for (int i = 0; i < size; i++)
			out.writeByte(array[i]);
	}

	/**
	 * Deserializes the contents of the stream to this object.
	 * 
	 * @param in the stream to read from
	 */
	private void readObject(ObjectInputStream in) throws IOException,
	ClassNotFoundException {
		in.defaultReadObject();
		int capacity = in.readInt();
		// Bytes past size stay zero, because only size bytes were written.
		array = new byte[capacity];
		for (int i = 0; i < size; i++)
			array[i] = in.readByte();
	}

	/**
	 * Throws an exception for an invalid index.
	 * 
	 * @param i the invalid index
	 * @throws IndexOutOfBoundsException with a descriptive message
	 */
	private void checkRange(final int i) {
		if (i < 0 || i >= size)
			throw new IndexOutOfBoundsException(
					"Index should be at least 0 and less than "+size+", found "+i);
	}

	/**
	 * Throws an exception for an invalid index.
	 * 
	 * @param i the invalid index
	 * @throws IndexOutOfBoundsException  with a descriptive message
	 */
	private void checkRangeIncludingEndpoint(final int i) {
		if (i < 0 || i > size)
			throw new IndexOutOfBoundsException(
					"Index should be at least 0 and at most "+size+", found "+i);
	}

	/**
	 * the initial capacity, defaults to 10
	 */
	public static int initialCapacity = 10;
} // class ByteArray
