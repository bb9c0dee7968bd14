/*
 * Holds a list of family-member records plus three public lists of string maps: memRelation,
 * politics and situation.
 */
package wo;

import java.util.List;
import java.util.Map;

public class FamilyBean {
    private List<FamilyCell> data;
    public List<Map<String, String>> memRelation;
    public List<Map<String, String>> politics;
    public List<Map<String, String>> situation;

    public List<FamilyCell> getData() {
        return data;
    }

    public void setData(List<FamilyCell> data) {
        this.data = data;
    }
}
