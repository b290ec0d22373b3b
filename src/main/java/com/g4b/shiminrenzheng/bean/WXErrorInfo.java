/*
 * Empty class; it declares no fields or methods and holds no data.
 */
package com.g4b.shiminrenzheng.bean;

public class WXErrorInfo {

}
