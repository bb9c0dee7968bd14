package com.baidu.mapapi.map;

/** Stand-in for a Baidu map point of interest; the plain stand-in map has none to tap. */
public class MapPoi {
}
