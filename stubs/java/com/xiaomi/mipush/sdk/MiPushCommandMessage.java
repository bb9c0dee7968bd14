package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for the MiPush answer to a command (register, set alias...); none arrive without the Xiaomi service. */
public class MiPushCommandMessage implements Serializable {
}
