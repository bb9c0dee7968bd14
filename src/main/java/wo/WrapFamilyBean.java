/*
 * Response wrapper that adds a single FamilyBean payload to BaseJsonBean's inherited fields.
 */
package wo;

import com.ralvevan.comm.bean.BaseJsonBean;

public class WrapFamilyBean extends BaseJsonBean {
   private FamilyBean data;

    public FamilyBean getData() {
        return data;
    }

    public void setData(FamilyBean data) {
        this.data = data;
    }
}
