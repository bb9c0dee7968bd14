package com.ralvevan.im.bean;

import java.io.Serializable;

/**
 * Type of Global.userInfo2; nothing reads or fills it.
 */
public class UserInfo2 implements Serializable {
}
