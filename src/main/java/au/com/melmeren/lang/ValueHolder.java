/*
 * A mutable single-value box that may hold null. Its toString passes through to the held value and
 * returns null, not the text "null", when the box is empty.
 */
package au.com.melmeren.lang;

public final class ValueHolder
{
    // --------------------------------------------------
    //  Fields
    // --------------------------------------------------

    private Object value;


    public ValueHolder()
    {
        value = null;
    }

    public ValueHolder(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        return value != null ? value.toString() : null;
    }
}
