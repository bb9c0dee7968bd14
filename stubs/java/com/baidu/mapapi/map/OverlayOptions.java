package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's overlay options (base of MarkerOptions). */
public abstract class OverlayOptions {
}
