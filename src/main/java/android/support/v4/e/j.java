/*
 * Maps int keys to values of type E through two parallel arrays, with the first mSize slots in
 * use. An entry whose value slot holds the DELETED sentinel counts as removed, and mGarbage flags
 * that such holes may exist. size, keyAt, valueAt and toString compact the arrays through gc
 * before they read, so their indexes refer to live entries only. clone copies both arrays, so the
 * copy's storage is independent of this one's, though the values themselves are shared.
 */
package android.support.v4.e;

public class j<E> implements Cloneable {
    private static final Object DELETED = new Object();
    private boolean mGarbage = false;
    private int[] mKeys;
    private int mSize;
    private Object[] mValues;

    public Object clone() {
        return a();
    }

    /**
     * Zero capacity reuses the arrays from b instead of allocating; any other capacity is passed
     * through b.a before both arrays are sized equally.
     */
    public j(int i) {
        if (i == 0) {
            this.mKeys = b.a;
            this.mValues = b.c;
        } else {
            i = b.a(i);
            this.mKeys = new int[i];
            this.mValues = new Object[i];
        }
        this.mSize = 0;
    }

    public j() {
        this(10);
    }

    public j<E> a() {
        j jVar = null;
        try {
            jVar = (j) super.clone();
            jVar.mKeys = (int[]) this.mKeys.clone();
            jVar.mValues = (Object[]) this.mValues.clone();
        } catch (CloneNotSupportedException e) {
        }
        return jVar;
    }

    /**
     * Slides live entries left over DELETED slots in one pass, keeping their order and clearing
     * the value slots they leave. Example: values [A, DELETED, C] with size 3 become [A, C, null]
     * with size 2, and keys 3, 5, 7 become 3, 7 in the first two slots.
     */
    private void gc() {
        int i = this.mSize;
        int[] iArr = this.mKeys;
        Object[] objArr = this.mValues;
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != DELETED) {
                if (i3 != i2) {
                    iArr[i2] = iArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.mGarbage = false;
        this.mSize = i2;
    }

    public int size() {
        if (this.mGarbage) {
            gc();
        }
        return this.mSize;
    }

    public int keyAt(int i) {
        if (this.mGarbage) {
            gc();
        }
        return this.mKeys[i];
    }

    public E valueAt(int i) {
        if (this.mGarbage) {
            gc();
        }
        return (E) this.mValues[i];
    }

    public void clear() {
        int i = this.mSize;
        Object[] objArr = this.mValues;
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }

    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder stringBuilder = new StringBuilder(this.mSize * 28);
        stringBuilder.append('{');
        int i = 0;
        while (i < this.mSize) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(keyAt(i));
            stringBuilder.append('=');
            Object valueAt = valueAt(i);
            // A self-reference is printed as text so that the entry does not recurse back into
            // this toString.
            if (valueAt != this) {
                stringBuilder.append(valueAt);
            } else {
                stringBuilder.append("(this Map)");
            }
            i++;
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
