/*
 * Holds an id and display name pair, with getters only and no setters.
 */
package app.backlog;

import java.io.Serializable;

/**
 * 指派对象或驳回节点：id 与名称。
 */
public class zipaiBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
