/*
 * Holds a search reply: the BaseJsonBean fields plus a data payload whose rows and total the
 * activity reads.
 */
package app.galtador;

import com.ralvevan.comm.bean.BaseJsonBean;

public class WrapGaltaDorBean extends BaseJsonBean {
	private GaltaDorBean data;

	public GaltaDorBean getData() {
		return data;
	}

	public void setData(GaltaDorBean data) {
		this.data = data;
	}

}
