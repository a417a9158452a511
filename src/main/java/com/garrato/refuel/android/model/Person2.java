/*
 * Declares an empty class with no fields or methods.
 */
package com.garrato.refuel.android.model;

public class Person2 {
}
