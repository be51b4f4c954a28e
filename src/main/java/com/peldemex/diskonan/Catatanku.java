package com.peldemex.diskonan;

/**
 * An empty class with no fields or methods.
 */
public class Catatanku {
}
