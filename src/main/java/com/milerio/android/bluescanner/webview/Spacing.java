/*
 * Holds four side distances that the button builder writes as padding and border widths in
 * millimetres. Every instance starts at 4 on each side, the fields are exposed only through
 * getters, and the package-private copy constructor gives the builder its own copy.
 */
package com.milerio.android.bluescanner.webview;

final public class Spacing
{

    private double left;

    private double top;

    private double right;

    private double bottom;

    public Spacing()
    {
        left = 4;
        top = 4;
        right = 4;
        bottom = 4;
    }

    Spacing(Spacing other)
    {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    /**
     * @return the left
     */
    public double getLeft()
    {
        return left;
    }

    /**
     * @return the top
     */
    public double getTop()
    {
        return top;
    }

    /**
     * @return the right
     */
    public double getRight()
    {
        return right;
    }

    /**
     * @return the bottom
     */
    public double getBottom()
    {
        return bottom;
    }

}
