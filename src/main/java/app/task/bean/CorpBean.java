/*
 * Holds one company option as a name and a code, with the code field and its accessors spelled
 * codde.
 */
package app.task.bean;

/** 新增项目里的公司选项。 */
public class CorpBean {
    private String name;
    private String codde;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCodde() {
        return codde;
    }

    public void setCodde(String codde) {
        this.codde = codde;
    }
}
