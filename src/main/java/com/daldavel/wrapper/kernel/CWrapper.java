package com.daldavel.wrapper.kernel;

/**
 * Base of the object that receives the native game's calls into Java.
 */
public class CWrapper {
}
