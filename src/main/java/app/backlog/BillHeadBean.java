/*
 * Holds one field of a bill as a name and value pair, with getters only and no setters.
 */
package app.backlog;

import java.io.Serializable;

/**
 * 单据的一个字段：名称与值。
 */
public class BillHeadBean implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
