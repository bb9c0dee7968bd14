package root_menu;

import com.ralvevan.comm.bean.BaseJsonBean;

/**
 * getSfsr.do response: data.img is the greeting picture; data.sfsr is "0" unless it is the
 * user's birthday.
 */
public class BirthInfo extends BaseJsonBean {
	private Sfsr data;

	public Sfsr getData() {
		return data;
	}

	public static class Sfsr {
		private String img;
		private String sfsr;

		public String getImg() {
			return img;
		}

		public String getSfsr() {
			return sfsr;
		}
	}
}
