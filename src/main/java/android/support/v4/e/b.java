/*
 * Shared empty arrays and a helper that sizes int storage to a fixed set of byte amounts.
 */
package android.support.v4.e;

class b {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /**
     * Rounds i ints up to (2^n−12)/4; e.g. 6 ints is 24 bytes, which becomes 52 bytes, or 13.
     */
    static int a(int i) {
        int bytes = i * 4;
        for (int n = 4; n < 32; n++) {
            if (bytes <= (1 << n) - 12) {
                bytes = (1 << n) - 12;
                break;
            }
        }
        return bytes / 4;
    }
}
