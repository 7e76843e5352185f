/*
 * Fixed-capacity circular queue. add never fails, and when the buffer is full it overwrites the
 * oldest element. head marks the oldest live slot, tail the newest, and count the live size. The
 * live elements are the count slots starting at head and wrapping at capacity. modCount lets an
 * iterator detect changes made outside it.
 */
package hybrid.cache;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

public class RingBuffer<E> implements Queue<E> {

    private int tail; // put into queue
    private int head; // take from queue
    private int capacity; // max items cache
    private int count; // current items cache size

    private Object[] elements;
    private int modCount = 0;

    public RingBuffer(int capacity) {
        // A negative capacity is rejected before the array is allocated.
        if (capacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }

        this.elements = new Object[capacity];
        this.capacity = capacity;
        this.head = 0;
        // tail starts at -1, so the first add lands in slot 0.
        this.tail = head - 1;
        this.count = 0;
    }

    @Override
    public boolean add(E e) {
        modCount++;
        // Example with capacity 3: after adding a, b and c, tail is 2, count is 3 and head is
        // (2+1+3-3)%3 = 0. Adding d sets tail to 0, keeps count at 3 and sets head to (0+1+3-3)%3
        // = 1, so d overwrites a and b becomes the oldest.
        tail = (tail + 1) % capacity;
        elements[tail] = e;
        count = (1 + count) > capacity ? capacity : count + 1;
        head = (tail + 1 + capacity - count) % capacity;
        return true;
    }

    @Override
    public E element() {
        if (count == 0) {
            throw new NoSuchElementException();
        }

        return (E) elements[head];
    }

    @Override
    public boolean offer(E e) {
        return add(e);
    }

    @Override
    public E peek() {
        if (count == 0) {
            return null;
        }

        return (E) elements[head];
    }

    @Override
    public E poll() {
        modCount++;

        // On an empty buffer poll returns null and leaves head alone, while remove throws.
        E rv = (count == 0) ? null : (E) elements[head];
        if (count != 0) {
            head = (head + 1) % capacity;
            count--;
        }

        return rv;
    }

    @Override
    public E remove() {
        modCount++;

        if (count == 0) {
            throw new NoSuchElementException();
        }

        E rv = (E) elements[head];
        head = (head + 1) % capacity;
        count--;
        return rv;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        for (E e : collection) {
            add(e);
        }
        return true;
    }

    @Override
    public void clear() {
        // Only count is reset. head and tail stay where they are, and the old references stay in
        // the array until they are overwritten.
        modCount++;
        count = 0;
    }

    @Override
    public boolean contains(Object o) {
        // Only the live slots, from head, are searched.
        for (int i = 0, t = head; i < count; i++, t = (t + 1) % capacity) {
            if (o == null ? elements[t] == null : o.equals(elements[t])) return true;
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!contains(o)) return false;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return (count == 0);
    }

    /**
     * index counts positions from head, not array slots. expectedModCount is captured when the
     * iterator is created.
     */
    private class RingBufferIterator implements Iterator<E> {
        int index = 0;
        int lastReturned = -1;
        int expectedModCount = modCount;

        @Override
        public boolean hasNext() {
            // Compared against the current size, so a removal through this iterator shortens the
            // walk.
            return index != size();
        }

        @Override
        public E next() {
            checkModCount();
            E rv = (E) elements[(head + index) % capacity];
            lastReturned = index++;
            return rv;
        }

        @Override
        public void remove() {
            if (lastReturned == -1) {
                throw new IllegalStateException();
            }

            checkModCount();

            // in-place element delete
            int _lr = (head + lastReturned) % capacity;
            // If the removed slot lies at or after head in the array, the earlier elements move
            // one slot right and head advances; otherwise the later elements move left and tail
            // steps back. Example with capacity 5, head 1 and count 3: removing position 1 (slot
            // 2) copies slot 1 into slot 2, and head becomes 2.
            if (_lr >= head) {
                // shift the elements before the removed slot one step right
                System.arraycopy(elements, head, elements, (1 + head) % capacity, lastReturned);
                head = (1 + head) % capacity;
                count--;
            } else {
                // shift the elements after the removed slot one step left
                System.arraycopy(elements, _lr + 1, elements, _lr, count - lastReturned - 1);
                tail = (tail - 1) % capacity;
                count--;
            }

            // After the shift, the next live element sits at the removed position, so index steps
            // back and next() returns that element instead of skipping it.
            if (lastReturned < index) index--;

            lastReturned = -1;
        }

        final void checkModCount() {
            if (expectedModCount != modCount) throw new ConcurrentModificationException();
        }
    }

    @Override
    public Iterator<E> iterator() {
        return new RingBufferIterator();
    }

    @Override
    public boolean remove(Object o) {
        modCount++;

        if (o == null) {
            for (int i = 0, t = head; i < count; i++, t = (t + 1) % capacity) {
                if (elements[t] == null) {
                    if (t >= head) {
                        // shift the elements before the removed slot one step right
                        System.arraycopy(elements, head, elements, (head + 1) % capacity, i);
                        head = (head + 1) % capacity;
                        count--;
                    } else {
                        // shift the elements after the removed slot one step left
                        System.arraycopy(elements, t + 1, elements, t, count - i - 1);
                        tail = (tail - 1) % capacity;
                        count--;
                    }
                    return true;
                }
            }
        } else {
            for (int i= 0, t = head; i < count; i++, t = (t + 1) % capacity) {
                if (o.equals(elements[t])) {
                    if (t >= head) {
                        // shift the elements before the removed slot one step right
                        System.arraycopy(elements, head, elements, (head + 1) % capacity, i);
                        head = (head + 1) % capacity;
                        count--;
                    } else {
                        // shift the elements after the removed slot one step left
                        System.arraycopy(elements, t + 1, elements, t, count - i - 1);
                        tail = (tail - 1) % capacity;
                        count--;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        int k = 0;
        Iterator<E> it = iterator();
        while (it.hasNext()) {
            if (collection.contains(it.next())) {
                it.remove();
                k++;
            }
        }
        // Removal through the iterator leaves modCount unchanged, so the number removed is added
        // here to invalidate other iterators.
        modCount += k;
        return (k != 0);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        int k = 0;
        Iterator<E> com = iterator();
        while (com.hasNext()) {
            if (!collection.contains(com.next())) {
                com.remove();
                k++;
            }
        }
        modCount += k;
        return (k != 0);
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public Object[] toArray() {
        Object[] elementData = new Object[count];
        for (int I = 0, i = head; I < count; I++, i = (i + 1) % capacity) {
            elementData[I] = elements[i];
        }
        return elementData;
    }

    @Override
    public <T> T[] toArray(T[] vector) {
        T[] rv;
        // A too-small array is replaced by a new one of the same component type. Otherwise the
        // given array is filled, and the slot after the last element is set to null.
        if (vector.length < count) {
            rv = (T[]) Array.newInstance(vector.getClass().getComponentType(), count);
            for (int I = 0, i = head; I < count; I++, i = (i + 1) % capacity) {
                rv[I] = (T) elements[i];
            }
        } else {
            rv = vector;
            for (int I = 0, i = head; I < count; I++, i = (i + 1) % capacity) {
                rv[I] = (T) elements[i];
            }
            if (vector.length > count) {
                vector[count] = null;
            }
        }
        return rv;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Walks the live slots from head, oldest first, separating elements with ", ".
        for (int I = 0, i = head; I < count; I++, i = (i + 1) % capacity) {
            if (I != 0) sb.append(',').append(' ');
            sb.append(elements[i]);
        }
        return sb.append(']').toString();
    }
}
