/*
 * Empty class that declares no constants, fields or methods.
 */
package com.g4b.shiminrenzheng.openam.constant;

public class OpenamConstant {
}
