/*
 * Contract for reply parsers: fromJson turns raw response text into a BaseResp result.
 */
package com.g4b.shiminrenzheng.cau.model;

public interface BaseResp {
    BaseResp fromJson(String resp);
}
