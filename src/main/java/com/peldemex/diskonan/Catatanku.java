/*
 * Declares an empty public class with no fields or methods.
 */
package com.peldemex.diskonan;

public class Catatanku {
}
