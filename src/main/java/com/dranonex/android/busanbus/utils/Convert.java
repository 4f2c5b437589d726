package com.dranonex.android.busanbus.utils;

/**
 * Type conversions by way of decimal text: each numeric overload formats the value with toString
 * and parses that text back. A float or double becomes an int or long by a cast instead, which
 * drops the fraction, since its text always has a decimal point.
 */
public class Convert {
    public static String ToString(int i){
        return Integer.toString(i);
    }
    public static String ToString(float f){
        return Float.toString(f);
    }
    public static String ToString(double d){
        return Double.toString(d);
    }
    public static String ToString(long l){
        return Long.toString(l);
    }
    /**
     * Throws NullPointerException for a null argument.
     */
    public static String ToString(Object o){
        return o.toString();
    }

    public static int ToInt(String s){
        return Integer.parseInt(s);
    }
    public static int ToInt(float f){
        return (int) f;
    }
    public static int ToInt(double d){
        return (int) d;
    }
    /**
     * Values outside the int range, such as 3000000000L, make parseInt throw
     * NumberFormatException.
     */
    public static int ToInt(long l){
        return Integer.parseInt(ToString(l));
    }

    public static float ToFloat(String s){
        return Float.parseFloat(s);
    }
    public static float ToFloat(int i){
        return Float.parseFloat(ToString(i));
    }
    public static float ToFloat(double d){
        return Float.parseFloat(ToString(d));
    }
    public static float ToFloat(long l){
        return Float.parseFloat(ToString(l));
    }

    public static double ToDouble(String s){
        return Double.parseDouble(s);
    }
    public static double ToDouble(int i){
        return Double.parseDouble(ToString(i));
    }
    /**
     * Going through text keeps the short form: 0.1f becomes "0.1" and then 0.1, not the
     * 0.10000000149011612 that a widening cast gives.
     */
    public static double ToDouble(float f){
        return Double.parseDouble(ToString(f));
    }
    public static double ToDouble(long l){
        return Double.parseDouble(ToString(l));
    }

    public static long ToLong(String s){
        return Long.parseLong(s);
    }
    public static long ToLong(int i){
        return Long.parseLong(ToString(i));
    }
    public static long ToLong(float f){
        return (long) f;
    }
    public static long ToLont(double d){
        return (long) d;
    }

}
