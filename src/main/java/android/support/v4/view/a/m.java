/*
 * Holds one object, given at construction, in a final field.
 */
package android.support.v4.view.a;

public class m {
    private final Object a;

    public m(Object obj) {
        this.a = obj;
    }
}
