/*
 * Holds an int together with a flag that says whether it has been set, so an unset value can be
 * told apart from zero. toString gives an empty string while the value is unset.
 */
package hms.gui.table;

public class NullableInt {
    private int value;
    private boolean isSet;

    public NullableInt() {
        value = 0;
        isSet = false;
    }

    public NullableInt(int n) {
        value = n;
        isSet = true;
    }

    public NullableInt(Integer n) {
        // Unboxing a null Integer here throws NullPointerException.
        value = n;
        isSet = true;
    }

    public NullableInt(NullableInt n) {
        value = n.get();
        isSet = n.isSet();
    }

    public boolean isSet() {
        return isSet;
    }

    public void clear() {
        // Only the flag is cleared; value keeps its old number, and get still returns it.
        isSet = false;
    }

    public void set(int n) {
        isSet = true;
        value = n;
    }
    public int get() {
        return value;
    }

    /*
     *  Two unset values are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;

        boolean is_equal = false;
        try {
            NullableInt other = (NullableInt)obj;
            if(this.isSet() && other.isSet() && this.get() == other.get())
                is_equal = true;
        }
        catch(ClassCastException ex) {
            // obj is not a NullableInt here, so it cannot be this object, and Object's identity
            // check always yields false.
            is_equal = super.equals(obj);
        }

        return is_equal;
    }

    @Override
    public String toString() {
        String s = "";
        if(this.isSet())
            s = Integer.toString(value);
        return s;
    }
}
