package app.galtador;

import java.util.List;

import bean.Colleagues;

/**
 * One page of the people search: rows of the page and total matches.
 */
public class GaltaDorBean {
	private List<Colleagues> rows;
	private int total;

	public List<Colleagues> getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}
}
